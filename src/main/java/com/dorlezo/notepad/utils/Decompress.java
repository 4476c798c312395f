/*
 * Reads the archive entry by entry with ZipInputStream and writes each one under mLocation at its
 * stored name, creating folders as needed; both public methods run this same extraction.
 */
package com.dorlezo.notepad.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts an archive made by Compress into a folder. A missing or unreadable archive throws an
 * unchecked exception, so a restore stops before it has cleared anything.
 */
public class Decompress {
    /**
     * Copy buffer in bytes, the same size Compress uses.
     */
    private static final int BUFFER = 2048;
    private String mZipFile;
    private String mLocation;

    public Decompress(String zipFile, String location) {
        mZipFile = zipFile;
        mLocation = location;
    }

    public void unzipBackup() {
        unzip();
    }

    public void unzipAttachments() {
        unzip();
    }

    private void unzip() {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(mZipFile));
            byte data[] = new byte[BUFFER];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping: " + entry.getName());
                // The entry name is taken relative to mLocation, so an entry "a.txt" lands in
                // mLocation as "a.txt".
                File file = new File(mLocation, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives from Compress hold no directory entries, so each file's parent is made
                // here; an existing file at that path is overwritten.
                file.getParentFile().mkdirs();

                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), BUFFER);
                int count;
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry.
                while ((count = in.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                out.close();
            }
            in.close();
        } catch (IOException e) {
            // The IOException is kept as the cause so the original error still shows.
            throw new RuntimeException("Cant unzip " + mZipFile, e);
        }
    }
}
