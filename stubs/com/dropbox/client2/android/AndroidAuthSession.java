// Stand-in for the Dropbox SDK v1 AndroidAuthSession. There is no Dropbox server to sign in to:
// startAuthentication links at once with a made-up token pair, and the caller's usual
// authenticationSuccessful / finishAuthentication / getAccessTokenPair steps then pick it up.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

    private AppKeyPair mAppKeyPair;
    private AccessTokenPair mAccessTokenPair;
    private boolean mAuthenticated = false;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        mAppKeyPair = appKeyPair;
        mAccessTokenPair = accessTokenPair;
    }

    @Override
    public boolean isLinked() {
        return mAccessTokenPair != null;
    }

    public void startAuthentication(Context context) {
        mAccessTokenPair = new AccessTokenPair("local-" + mAppKeyPair.key,
                Long.toHexString(System.currentTimeMillis()));
        mAuthenticated = true;
    }

    public boolean authenticationSuccessful() {
        return mAuthenticated;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!mAuthenticated) {
            throw new IllegalStateException("No authentication to finish");
        }
        mAuthenticated = false;
    }

    public AccessTokenPair getAccessTokenPair() {
        return mAccessTokenPair;
    }
}
