package com.dorlezo.notepad;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Plays the system media store, another app: the scan Android asks for a file Uri an intent
 * carries (the Uri is echoed), and the lookup of a picked or shared item (DATA maps each content
 * Uri to the file behind it).
 */
public class MediaStoreProvider extends ContentProvider {
    public static final Map<Uri, String> DATA = new HashMap<Uri, String>();

    public static void install() {
        DATA.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override public boolean onCreate() { return true; }
    @Override public Bundle call(String method, String arg, Bundle extras) {
        Bundle b = new Bundle();
        b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return b;
    }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        c.addRow(new Object[] {DATA.get(uri)});
        return c;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
