// Stand-in for the Dropbox SDK v1 DropboxAPI. The Dropbox server can't be reached here, so the app
// folder is kept in the local folder Dropbox/ on external storage: paths such as "/All notes/1"
// map to files under it, revisions come from the files' modification times, and server errors are
// DropboxServerExceptions with the status codes Dropbox would answer (404 missing, 403 exists).
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.os.Environment;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

public class DropboxAPI<SESS_T extends Session> {

    private final SESS_T mSession;
    private final File mRoot = new File(Environment.getExternalStorageDirectory(), "Dropbox");

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    public static class Entry {
        public String path;
        public String rev;
        /** The folder's children; null unless metadata was asked to list a folder. */
        public List<Entry> contents;
    }

    public interface UploadRequest {
        Entry upload() throws DropboxException;
    }

    /** Copies the file to the stream, then closes the stream (also when the call fails). */
    public Entry getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        // rev is not used here and the current local file is always copied, whereas Dropbox
        // returns the revision that was asked for.
        try {
            File file = existing(path);
            if (file.isDirectory()) {
                throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path is a folder: " + path);
            }
            FileInputStream in = new FileInputStream(file);
            try {
                copy(in, os, file.length(), listener);
            } finally {
                in.close();
            }
            return entry(file, false);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        } finally {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Without a parentRev equal to the current revision, an existing file is kept and the upload
     * is stored as a conflict copy "name (1).ext".
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener)
            throws DropboxException {
        checkLinked();
        File file = local(path);
        if (file.exists() && (parentRev == null || !parentRev.equals(rev(file)))) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; file.exists(); i++) {
                file = new File(file.getParentFile(), base + " (" + i + ")" + ext);
            }
        }
        return write(file, is, length, listener);
    }

    public UploadRequest putFileOverwriteRequest(String path, final InputStream is, final long length,
            final ProgressListener listener) throws DropboxException {
        checkLinked();
        final File file = local(path);
        return new UploadRequest() {
            @Override
            public Entry upload() throws DropboxException {
                return write(file, is, length, listener);
            }
        };
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        // fileLimit, hash and rev are ignored here, so the current entry is always returned.
        // Dropbox answers 304 when hash shows nothing changed and can return an older revision.
        return entry(existing(path), list);
    }

    /** Files and folders below path whose names contain query, ignoring case. */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
        // fileLimit and includeDeleted are ignored here, so every match is returned, whereas
        // Dropbox returns at most fileLimit results.
        ArrayList<Entry> result = new ArrayList<Entry>();
        collect(existing(path), query.toLowerCase(), result);
        return result;
    }

    public Entry createFolder(String path) throws DropboxException {
        checkLinked();
        File dir = local(path);
        if (dir.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Already exists: " + path);
        }
        dir.mkdirs();
        return entry(dir, false);
    }

    public void delete(String path) throws DropboxException {
        deleteAll(existing(path));
    }

    public Entry move(String fromPath, String toPath) throws DropboxException {
        File from = existing(fromPath);
        File to = local(toPath);
        if (to.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Already exists: " + toPath);
        }
        to.getParentFile().mkdirs();
        if (!from.renameTo(to)) {
            throw new DropboxIOException(new IOException("Cannot move " + fromPath + " to " + toPath));
        }
        return entry(to, false);
    }

    private void checkLinked() throws DropboxUnlinkedException {
        if (!mSession.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    private File local(String path) {
        return new File(mRoot, path.startsWith("/") ? path.substring(1) : path);
    }

    private File existing(String path) throws DropboxException {
        checkLinked();
        mRoot.mkdirs(); // a linked app's folder is there on Dropbox from the start
        File file = local(path);
        if (!file.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not found: " + path);
        }
        return file;
    }

    private String rev(File file) {
        // Dropbox gives every upload a new rev, but here two writes within the file system's time
        // resolution share one rev.
        return Long.toHexString(file.lastModified());
    }

    private Entry entry(File file, boolean list) {
        Entry entry = new Entry();
        entry.path = "/" + file.getAbsolutePath().substring(mRoot.getAbsolutePath().length()).replaceFirst("^/", "");
        entry.rev = rev(file);
        if (list && file.isDirectory()) {
            entry.contents = new ArrayList<Entry>();
            for (File child : file.listFiles()) {
                entry.contents.add(entry(child, false));
            }
        }
        return entry;
    }

    private Entry write(File file, InputStream is, long length, ProgressListener listener) throws DropboxException {
        file.getParentFile().mkdirs();
        try {
            copy(is, new FileOutputStream(file), length, listener);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        return entry(file, false);
    }

    /** Copies in to out and closes out. */
    private void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        long lastReport = 0;
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (listener != null && now - lastReport >= listener.progressInterval()) {
                    listener.onProgress(done, total);
                    lastReport = now;
                }
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    private void collect(File dir, String query, List<Entry> result) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().toLowerCase().contains(query)) {
                result.add(entry(child, false));
            }
            collect(child, query, result);
        }
    }

    private void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
