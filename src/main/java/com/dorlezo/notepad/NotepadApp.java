/*
 * Holds process-wide state for the app: the application context and a shared Bundle of saved
 * states, both set in onCreate, where the image loader is also set up. fillDatabaseDefaultValues
 * builds one insert per entry of the content_types string array and hands the batch to
 * applyOperations, which runs it against the notepad content provider. The static helpers read
 * sContext, so they must be called only after onCreate has run.
 */
package com.dorlezo.notepad;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dorlezo.notepad.provider.NotepadContract;

import java.util.ArrayList;

public class NotepadApp extends Application {

    private static final String TAG = "NotepadApp";
    private static final boolean LOG = true;

    private static Context sContext;

    /**
     * Stays null until onCreate runs, and a new empty Bundle is made on each onCreate.
     */
    private static Bundle sSavedStates = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        sSavedStates = new Bundle();

        initImageLoader(getAppContext());
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Bundle getSavedStates() {
        return sSavedStates;
    }

    public static void fillDatabaseDefaultValues() {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        String[] contentTypes = sContext.getResources().getStringArray(R.array.content_types);
        for (String contentType : contentTypes) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotepadContract.ContentTypes.CONTENT_URI);
            // Each row gets only its name column, so a three-entry array yields three inserts in
            // one batch.
            builder.withValue("name", contentType);
            batch.add(builder.build());
        }
        applyOperations(batch);
    }

    /**
     * Returns the number of results the provider reports. A remote or operation failure is logged
     * rather than thrown, and 0 is returned.
     */
    public static int applyOperations(ArrayList<ContentProviderOperation> operations) {
        int result = 0;
        try {
            ContentProviderResult[] r = sContext.getContentResolver().applyBatch(NotepadContract.CONTENT_AUTHORITY, operations);
            result = r.length;
        } catch (RemoteException e) {
            Log.e(TAG, "Cant apply content operations: " + e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Cant apply content operations: " + e);
        }
        return result;
    }

    public static void initImageLoader(Context context) {
        // Sets thread priority two below normal, one cached size per image in memory, MD5-named
        // disc files, and newest tasks first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(2 * 1024 * 1024) // 2 Mb
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
