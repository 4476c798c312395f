/*
 * Creates a file under the given name in the app's external cache, passes the file list and that
 * path to Compress.zip, then hands the file to DbxAccountManager for upload.
 */
package com.dorlezo.notepad.utils;

import android.content.Context;

import java.io.File;

public class DropboxCompress {
    private String _files[];
    private String mFileName;
    private Context mContext;

    public DropboxCompress(Context context, String[] files, String filename) {
        _files = files;
        this.mFileName = filename;
        this.mContext = context;
    }

    /**
     * Any exception is printed and swallowed; if it is thrown before uploadFile, no upload is
     * started.
     */
    public void zip() {
        try  {
            File tempZipFile = new File(mContext.getExternalCacheDir() + "/" + mFileName);
            tempZipFile.createNewFile();

            new Compress(_files, tempZipFile.getPath()).zip();
            DbxAccountManager.getInstance(mContext).uploadFile(tempZipFile);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
