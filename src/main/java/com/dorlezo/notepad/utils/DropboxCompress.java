package com.dorlezo.notepad.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given local files into the external cache dir and hands the archive to
 * DbxAccountManager for upload.
 */
public class DropboxCompress {
    private static final int BUFFER = 2048;
    private String _files[];
    private String mFileName;
    private Context mContext;

    public DropboxCompress(Context context, String[] files, String filename) {
        _files = files;
        this.mFileName = filename;
        this.mContext = context;
    }

    public void zip() {
        try  {
            File tempZipFile = new File(mContext.getExternalCacheDir() + "/" + mFileName);
            // createNewFile does nothing if the file exists. FileOutputStream then truncates it,
            // so a rerun replaces the old archive.
            tempZipFile.createNewFile();

            FileOutputStream dest = new FileOutputStream(tempZipFile);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                Log.v("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);

                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                // The entry name is the part after the last "/", so "/data/notes/a.txt" becomes
                // "a.txt". Two inputs with the same base name make ZipOutputStream throw
                // ZipException.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);

                int count;
                while((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                origin.close();
            }

            // Closing writes the zip directory, and it must happen before the upload reads the
            // file.
            out.close();
            DbxAccountManager.getInstance(mContext).uploadFile(tempZipFile);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
