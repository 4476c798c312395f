package com.dorlezo.notepad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Loads images through the ImageLoader that NotepadApp initialises.
 */
public class BitmapUtils {

    public interface OnFetchCompleteListener {
        void onFetchComplete(Object cookie, Bitmap result);
    }

    /**
     * Must be called on the UI thread. Downloads and decodes in the background, then calls the
     * listener on the UI thread with the bitmap, or with null when loading failed. The cookie is
     * handed back as given.
     */
    public static void fetchImage(Context context, String url, BitmapFactory.Options decodeOptions,
            final Object cookie, final OnFetchCompleteListener callback) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        if (decodeOptions != null) {
            options.decodingOptions(decodeOptions);
        }
        ImageLoader.getInstance().loadImage(url, options.build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onFetchComplete(cookie, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onFetchComplete(cookie, null);
            }
        });
    }
}
