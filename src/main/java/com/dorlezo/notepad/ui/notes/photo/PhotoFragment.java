package com.dorlezo.notepad.ui.notes.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.utils.Extras;

public class PhotoFragment extends Fragment {
    /**
     * These argument keys are used only within this class, while the URL is stored under the
     * shared Extras.PHOTO_URL key.
     */
    private static final String POSITION = "com.notepadpro.ui.notes.photo.PhotoFragment.POSITION";
    private static final String FRAGMENT_SIZE = "com.notepadpro.ui.notes.photo.PhotoFragment.FRAGMENT_SIZE";
    private static final String PHOTO_ID = "com.notepadpro.ui.notes.photo.PhotoFragment.PHOTO_ID";
    private ImageView mImagePhoto;
    private ProgressBar mProgressLoading;
    private ImageButton mButtonDelete;
    private String mImageUrl;
    private int mFragmentSize;

    /**
     * Values for fragmentSize: onCreateView inflates fragment_photo_small for SIZE_SMALL and
     * fragment_photo_big for SIZE_BIG.
     */
    public static final int SIZE_SMALL = 0x1;
    public static final int SIZE_BIG = 0x2;

    /**
     * Given by newInstance, and by the adapter again when the page was restored with a re-created host.
     */
    PhotoActionListener mPhotoActionListener;

    static PhotoFragment newInstance(String photoUrl, String photoId, int position, int fragmentSize, PhotoActionListener photoActionListener) {
        PhotoFragment f = new PhotoFragment();

        Bundle args = new Bundle();
        args.putString(Extras.PHOTO_URL, photoUrl);
        args.putString(PHOTO_ID, photoId);
        args.putInt(FRAGMENT_SIZE,fragmentSize);
        args.putInt(POSITION, position);
        f.mPhotoActionListener = photoActionListener;

        f.setArguments(args);

        return f;
    }
    private String mPhotoId;
    DisplayImageOptions options;
    private int mPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The launcher icon is the placeholder while loading and when the URI is empty, and
        // decoded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        mImageUrl = getArguments().getString(Extras.PHOTO_URL).replace("mnt/", "");
        mFragmentSize = getArguments().getInt(FRAGMENT_SIZE);
        mPhotoId = getArguments().getString(PHOTO_ID);
        mPosition = getArguments().getInt(POSITION);
        if (!mImageUrl.startsWith("file://")) {
            mImageUrl = "file://" + mImageUrl;
        }

        View v = null;
        // Only SIZE_SMALL and SIZE_BIG yield a view. Any other value leaves v null, and the
        // progress bar lookup below then throws.
        switch (mFragmentSize) {
            case SIZE_SMALL:
                v = inflater.inflate(R.layout.fragment_photo_small, container, false);
                mImagePhoto = (ImageView) v.findViewById(R.id.img_photo);
                mImagePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPhotoActionListener.onPhotoSelect(mPosition);
                    }
                });
                break;
            case SIZE_BIG:
                v = inflater.inflate(R.layout.fragment_photo_big, container, false);
                mImagePhoto = (ImageView) v.findViewById(R.id.img_photo);
                break;
        }

        mProgressLoading = (ProgressBar) v.findViewById(R.id.progress_loading);
        // The callbacks run after this method has returned. Completion and failure both hide the
        // progress bar and show the image view, and failure first puts in the launcher icon.
        ImageLoader.getInstance().displayImage(mImageUrl, mImagePhoto, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mImagePhoto.setImageResource(R.drawable.ic_launcher);
                mImagePhoto.setVisibility(View.VISIBLE);
                mProgressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressLoading.setVisibility(View.GONE);
                mImagePhoto.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }


    public String getImageId() {
        return mPhotoId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public interface PhotoActionListener {
        void onPhotoDelete(String photoUrl, String photoId);
        void onPhotoSelect(int selectedPhotoNum);
    }

}
