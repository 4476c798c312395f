package com.dorlezo.notepad;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's showDialog calls only onCreateDialog(int) and caches on its own; the app uses
 * onCreateDialog(int, Bundle), so Android's own dialog code runs. Set for every test in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class RealDialogs extends ShadowActivity {
    @RealObject Activity real;

    @ForType(Activity.class)
    interface Real {
        @Direct boolean showDialog(int id, Bundle args);
        @Direct void dismissDialog(int id);
        @Direct void removeDialog(int id);
    }

    @Implementation protected void showDialog(int id) { showDialog(id, null); }
    @Implementation protected boolean showDialog(int id, Bundle a) { return reflector(Real.class, real).showDialog(id, a); }
    @Implementation protected void dismissDialog(int id) { reflector(Real.class, real).dismissDialog(id); }
    @Implementation protected void removeDialog(int id) { reflector(Real.class, real).removeDialog(id); }
}
