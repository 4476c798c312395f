package com.dorlezo.notepad;

import android.database.Cursor;
import android.net.Uri;

import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.provider.NotepadProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.Robolectric;

/**
 * The app's own provider, put in place of the one the manifest starts, noting each cursor it hands
 * out and each thread that queries or deletes through it.
 */
public class WatchedProvider extends NotepadProvider {
    public static final List<Cursor> CURSORS = new CopyOnWriteArrayList<Cursor>();
    public static final Set<Thread> THREADS = new CopyOnWriteArraySet<Thread>();

    public static void install() {
        CURSORS.clear();
        THREADS.clear();
        Robolectric.setupContentProvider(WatchedProvider.class, NotepadContract.CONTENT_AUTHORITY);
    }

    /** The cursors handed out and not closed since. */
    public static List<Cursor> open() {
        List<Cursor> open = new ArrayList<Cursor>();
        for (Cursor c : CURSORS) {
            if (!c.isClosed()) {
                open.add(c);
            }
        }
        return open;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        THREADS.add(Thread.currentThread());
        Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
        CURSORS.add(c);
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        THREADS.add(Thread.currentThread());
        return super.delete(uri, selection, selectionArgs);
    }
}
