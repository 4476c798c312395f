package com.dorlezo.notepad.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorlezo.notepad.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies params[0] to params[1] on a background thread while dialog 20 is shown. The activity must
 * be able to create that dialog id.
 */
public class CopyFileTask extends AsyncTask<String, Void, Void> {

    private Activity mActivity;
    /**
     * Protected and assigned in doInBackground so subclasses can read the destination after the
     * copy; null when the copy failed.
     */
    protected String mDestUrl;
    private String mPathColumn;

    public CopyFileTask(Activity activity, String pathColumn) {
        mActivity = activity;
        mPathColumn = pathColumn;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        mActivity.showDialog(DialogUtils.DIALOG_PROGRESS);
    }

    @Override
    public  Void doInBackground(String... params) {
        // At least two params are required: source first, then destination.
        String sourceUrl = params[0];
        mDestUrl = params[1];
        if (!copyFile(sourceUrl, mDestUrl)) {
            mDestUrl = null;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        mActivity.dismissDialog(DialogUtils.DIALOG_PROGRESS);
        if (mDestUrl == null) {
            Toast.makeText(mActivity, R.string.error_file_not_saved, Toast.LENGTH_LONG).show();
        }
        super.onPostExecute(aVoid);
    }

    /** Returns false when the file was not copied; a partial destination is deleted. */
    public boolean copyFile(String sourceUrl, String destUrl) {
        if (sourceUrl.startsWith("content:/")) {
            Uri mediaUri = Uri.parse(sourceUrl);
            sourceUrl = getRealPathFromURI(mediaUri);
        } else if (sourceUrl.startsWith("file:/")) {
            sourceUrl = sourceUrl.replace("file://", "");
        }
        File src = new File(sourceUrl);
        File dest = new File(destUrl);
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        dest.delete();
        return false;
    }

    /**
     * mPathColumn is both the single projected column and the one read, taken from the first row.
     * managedQuery ties the cursor to the activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {mPathColumn};
        Cursor cursor = mActivity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(mPathColumn);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
