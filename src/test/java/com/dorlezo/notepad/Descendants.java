package com.dorlezo.notepad;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android also tells the observers of uris below the changed one (folders/notes when folders
 * change); Robolectric doesn't. Set for every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class Descendants extends ShadowContentResolver {
    @Implementation @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        for (Object e : ReflectionHelpers.<List<Object>>getStaticField(ShadowContentResolver.class, "contentObservers")) {
            Uri u = ReflectionHelpers.getField(e, "uri");
            if (u.toString().startsWith(uri + "/")) ((ContentObserver) ReflectionHelpers.getField(e, "observer")).dispatchChange(false, u);
        }
    }
}
