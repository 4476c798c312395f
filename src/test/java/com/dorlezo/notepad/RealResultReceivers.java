package com.dorlezo.notepad;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's send calls onReceiveResult at once, on the sender's thread; Android posts it to
 * the receiver's Handler when it has one, so Android's own send runs. Set for every test in
 * robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class RealResultReceivers extends ShadowResultReceiver {
    @RealObject ResultReceiver real;

    @ForType(ResultReceiver.class)
    interface Real {
        @Direct void send(int resultCode, Bundle resultData);
    }

    @Implementation @Override
    protected void send(int resultCode, Bundle resultData) { reflector(Real.class, real).send(resultCode, resultData); }
}
