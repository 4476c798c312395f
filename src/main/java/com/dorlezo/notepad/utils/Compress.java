/*
 * Copies each listed file, 2048 bytes at a time, into one zip archive as a flat entry named by its
 * file name, so folders are dropped.
 */
package com.dorlezo.notepad.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given local files into zipFile; DropboxCompress uploads such an archive.
 */
public class Compress {
    private static final int BUFFER = 2048;
    private String _files[];
    private String mZipFile;

    public Compress(String[] files, String zipFile) {
        _files = files;
        mZipFile = zipFile;
    }

    /**
     * An existing archive is replaced. Errors are printed, not thrown.
     */
    public void zip() {
        try  {
            FileOutputStream dest = new FileOutputStream(mZipFile);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                Log.v("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);

                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                // The entry name is the text after the last "/", so "/sdcard/notes/a.jpg" gives
                // "a.jpg"; a path with no slash gives -1 + 1 = 0 and keeps the whole string.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);

                int count;
                while((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                origin.close();
            }

            // Closing writes the zip's central directory and closes dest; without it the archive
            // cannot be read.
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
