package com.dorlezo.notepad.utils;

import android.content.Context;

/**
 * Extracts an archive that DbxAccountManager downloaded into the external cache dir, the place
 * DropboxCompress builds its archives.
 */
public class DropboxDecompress {
    private String mFileName;
    private String mLocation;
    private Context mContext;

    public DropboxDecompress(Context context, String fileName, String location) {
        this.mFileName = fileName;
        this.mLocation = location;
        this.mContext = context;
    }

    /**
     * Throws an unchecked exception when the archive is missing or cannot be read.
     */
    public void unzipAttachments() {
        new Decompress(mContext.getExternalCacheDir() + "/" + mFileName, mLocation).unzipAttachments();
    }
}
