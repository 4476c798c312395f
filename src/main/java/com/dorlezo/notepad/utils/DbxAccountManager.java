/*
 * Keeps one process-wide Dropbox client with app-folder access and runs file transfers on it. The
 * constructor reads the app key and secret from resources, then builds the session. If both parts
 * of an access token pair are stored in Prefs, the session is built with them, and that step also
 * sets the connected flag. uploadFile and downloadFile each start a new AsyncTask that does the
 * network work in the background and reports on the UI thread: uploads show a toast only on
 * failure, and downloads always call a listener. storeKeys only writes Prefs, so saved tokens
 * shape a session only when the manager is next constructed.
 */
package com.dorlezo.notepad.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dorlezo.notepad.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DbxAccountManager {
    /**
     * Prefs keys under which storeKeys saves the token pair and getKeys reads it back.
     */
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

    /**
     * Created by the first getInstance call and then reused for the rest of the process.
     */
    private static DbxAccountManager sInstance;

    private Context mContext;
    private DropboxAPI<AndroidAuthSession> mApi;
    private String mAppKey;
    private String mAppSecret;
    /**
     * Set from whether stored tokens existed when the session was built, and afterwards only
     * through setConnected; it is not read from the session's own link state, which
     * hasLinkedAccount reports.
     */
    private boolean mIsConnected = false;

    private DbxAccountManager(Context context) {
        this.mContext = context;

        mAppKey = this.mContext.getString(R.string.dropbox_app_key);
        mAppSecret = this.mContext.getString(R.string.dropbox_app_secret);

        // mAppKey and mAppSecret must be assigned before this call, because buildSession builds
        // the AppKeyPair from them.
        AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<>(session);
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static DbxAccountManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbxAccountManager(context);
        }
        return sInstance;
    }

    /**
     * Returns {key, secret} only when both stored values are non-null, so one value without the
     * other counts as no stored token.
     */
    private String[] getKeys() {
        String key = Prefs.getString(mContext, ACCESS_KEY_NAME);
        String secret = Prefs.getString(mContext, ACCESS_SECRET_NAME);

        return (key != null && secret != null) ? new String[] {key, secret} : null;
    }

    /**
     * Writes to Prefs only; the live session in mApi and mIsConnected stay as they are.
     */
    public void storeKeys(String key, String secret) {
        Prefs.putString(mContext, ACCESS_KEY_NAME, key);
        Prefs.putString(mContext, ACCESS_SECRET_NAME, secret);
    }

    /**
     * Asks the session itself, so the answer can differ from isConnected.
     */
    public boolean hasLinkedAccount() {
        return mApi.getSession().isLinked();
    }

    /**
     * Hands mContext to the session to begin authentication; nothing here waits for or stores the
     * outcome.
     */
    public void startLink() {
        mApi.getSession().startAuthentication(mContext);
    }

    /**
     * Example: if both Prefs values are present, the session starts out holding that token pair
     * and mIsConnected becomes true. If either is missing, the session has only the app key pair
     * and the flag is false.
     */
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(mAppKey, mAppSecret);
        AndroidAuthSession session;

        String[] stored = getKeys();
        if (stored != null) {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
            mIsConnected = true;
        } else {
            session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
            mIsConnected = false;
        }

        return session;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * After construction, this is the only way the flag changes.
     */
    public void setConnected(boolean isConnected) {
        mIsConnected = isConnected;
    }

    public AndroidAuthSession getSession() {
        return mApi.getSession();
    }

    /**
     * The empty path means the file is stored under its bare name, so notes.zip goes to the
     * Dropbox path notes.zip. The call returns at once.
     */
    public void uploadFile(File file) {
        new UploadFile(mContext, mApi, "", file).execute();
    }

    /**
     * Returns at once; the listener runs on the UI thread when the task ends, whether the download
     * succeeded or not.
     */
    public void downloadFile(String fileName, DropboxDownloadFinishListener finishListener) {
        new DownloadFile(mContext, mApi, "", fileName, finishListener).execute();
    }

    public DropboxAPI<AndroidAuthSession> getApi() {
        return mApi;
    }

    /**
     * Fetches one Dropbox file into the external cache directory under the same name. Failures set
     * mErrorMsg and make doInBackground return false.
     */
    public class DownloadFile extends AsyncTask<Void, Long, Boolean> {

        private Context mContext;
        private DropboxAPI<?> mApi;
        private String mPath;
        private String mFileName;

        private FileOutputStream mFos;
        private DropboxDownloadFinishListener mFinishListener;

        private String mErrorMsg;

        public DownloadFile(Context context, DropboxAPI<AndroidAuthSession> api,
                            String dropboxPath, String fileName, DropboxDownloadFinishListener finishListener) {
            // Keeps the application context rather than the context passed in.
            mContext = context.getApplicationContext();

            mApi = api;
            mPath = dropboxPath;
            mFileName = fileName;
            mFinishListener = finishListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The local file is created before the request, so a failed transfer can leave an
                // empty or partial file; onPostExecute deletes it when the result is false.
                File file = new File(mContext.getExternalCacheDir() + "/" + mFileName);
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    // The file name is also used as the Dropbox path, with no folder prefix; mPath
                    // is not applied here.
                    mApi.getFile(mFileName, null, outputStream, null);
                } finally {
                    // Closing in finally releases the cache file even when getFile throws; a
                    // failing close becomes an IOException caught below.
                    outputStream.close();
                }
                // Reached only when getFile returned and the stream closed without error.
                return true;
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked.
            } catch (DropboxPartialFileException e) {
                // We canceled the operation
                mErrorMsg = "Download canceled";
            } catch (DropboxServerException e) {
                // Server-side exception.  These are examples of what could happen,
                // but we don't do anything special with them here.
                if (e.error == DropboxServerException._304_NOT_MODIFIED) {
                    // won't happen since we don't pass in revision with metadata
                } else if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                    // Unauthorized, so we should unlink them.  You may want to
                    // automatically log the user out in this case.
                } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                    // Not allowed to access this
                } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                    // path not found (or if it was the thumbnail, can't be
                    // thumbnailed)
                } else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE) {
                    // too many entries to return
                } else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA) {
                    // can't be thumbnailed
                } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
                    // user is over quota
                }
                // Prefers the server's user-facing message and falls back to its raw error text.
                mErrorMsg = e.body.userError;
                if (mErrorMsg == null) {
                    mErrorMsg = e.body.error;
                }
            } catch (DropboxIOException e) {
                // Happens all the time, probably want to retry automatically.
                mErrorMsg = "Network error.  Try again.";
            } catch (DropboxParseException e) {
                // Probably due to Dropbox server restarting, should retry
                mErrorMsg = "Dropbox error.  Try again.";
            } catch (DropboxException e) {
                // Unknown error
                mErrorMsg = "Unknown error.  Try again.";
            } catch (IOException e) {
                // Covers a cache file that cannot be created or closed. The task then returns
                // false.
                e.printStackTrace();
            }
            // Every caught exception falls through to here.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread for both outcomes. mErrorMsg is not passed on, so the listener
            // has to check the file itself: a failed download leaves no file behind.
            if (!result) {
                new File(mContext.getExternalCacheDir() + "/" + mFileName).delete();
            }
            mFinishListener.onDropboxDownloadFinished(mFileName);
        }
    }

    public interface DropboxDownloadFinishListener {
            public void onDropboxDownloadFinished(String fileName);
    }

    /**
     * Sends mFile to mPath plus its name and overwrites any Dropbox file already there. Failures
     * set mErrorMsg, return false and show it in a toast.
     */
    private class UploadFile extends AsyncTask<Void, Long, Boolean> {

        private Context mContext;
        private DropboxAPI.UploadRequest mRequest;
        private File mFile;
        private long mFileLen;
        private String mPath;

        private String mErrorMsg;

        private UploadFile(Context context, DropboxAPI<AndroidAuthSession> api,
                          String dropboxPath, File file) {
            mContext = context.getApplicationContext();

            // UploadFile declares no mApi field of its own, so this assigns the enclosing
            // manager's mApi, which doInBackground then uses.
            mApi = api;
            mPath = dropboxPath;
            mFile = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FileInputStream fis = new FileInputStream(mFile);
                try {
                    // With the empty path that uploadFile passes, this is just the file name.
                    String path = mPath + mFile.getName();
                    // Builds an overwrite request sized by the file's current length; the listener
                    // passes the bytes sent so far to publishProgress about every 500 ms.
                    mRequest = mApi.putFileOverwriteRequest(path, fis,
                            mFile.length(), new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            // Update the progress bar every half-second or so
                            return 500;
                        }

                        @Override
                        public void onProgress(long bytes, long total) {
                            publishProgress(bytes);
                        }
                    });

                    // If no request came back, the upload is skipped and the method returns false.
                    if (mRequest != null) {
                        mRequest.upload();
                        return true;
                    }
                } finally {
                    // Closes the stream after the upload or on any exception; a failing close is
                    // caught below as an IOException.
                    fis.close();
                }
            } catch (DropboxUnlinkedException e) {
                mErrorMsg = "This app wasn't authenticated properly.";
            } catch (DropboxFileSizeException e) {
                mErrorMsg = "This file is too big to upload";
            } catch (DropboxPartialFileException e) {
                mErrorMsg = "Upload canceled";
            } catch (DropboxServerException e) {
                if (e.error == DropboxServerException._401_UNAUTHORIZED) {

                } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
                }
                // Uses the same order as the download task: the user-facing message first, then
                // the raw error.
                mErrorMsg = e.body.userError;
                if (mErrorMsg == null) {
                    mErrorMsg = e.body.error;
                }
            } catch (DropboxIOException e) {
                mErrorMsg = "Network error.  Try again.";
            } catch (DropboxParseException e) {
                mErrorMsg = "Dropbox error.  Try again.";
            } catch (DropboxException e) {
                mErrorMsg = "Unknown error.  Try again.";
            } catch (IOException e) {
                // A local file that is missing or cannot be read.
                mErrorMsg = mContext.getString(R.string.text_backup_export_error);
            }
            // Every failure path ends here with false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread; a failed upload is shown with its reason.
            if (!result) {
                Toast.makeText(mContext, mErrorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
