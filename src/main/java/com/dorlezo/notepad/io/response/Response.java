/*
 * Carries the outcome of a handled reply: a success flag fixed at construction, an optional error
 * message, and a Bundle of typed values added by handlers. It is Parcelable so results can be
 * passed between components.
 */
package com.dorlezo.notepad.io.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Response implements Parcelable {

    private final boolean mIsSuccessed;
    private String mErrorMessage;
    private final Bundle mParams;

    public Response(boolean isSuccessed) {
        super();
        mIsSuccessed = isSuccessed;
        mParams = new Bundle();
    }

    public boolean isSuccessed() {
        return mIsSuccessed;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

    public void addParam(String key, String value) {
        mParams.putString(key, value);
    }

    public void addParam(String key, int value) {
        mParams.putInt(key, value);
    }

    public void addParceableArrayList(String key, ArrayList<? extends Parcelable> value) {
        mParams.putParcelableArrayList(key, value);
    }

    public void addArrayList(String key, ArrayList<String> value) {
        mParams.putStringArrayList(key, value);
    }

    public void addParceableObject(String key, Parcelable value) {
        mParams.putParcelable(key, value);
    }

    /**
     * Returns the bundle itself, so changes made through it alter this response.
     */
    public Bundle getAllBundleParams() {
        return mParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as text and is read back with Boolean.parseBoolean, which maps anything
        // but true, ignoring case, to false.
        dest.writeString(mIsSuccessed ? "true" : "false");
        dest.writeString(mErrorMessage);
        dest.writeBundle(mParams);
    }

    private Response(Parcel source) {
        mIsSuccessed = Boolean.parseBoolean(source.readString());
        mErrorMessage = source.readString();
        // The class loader is passed so Parcelable values stored in the bundle can be rebuilt. The
        // read order matches writeToParcel.
        mParams = source.readBundle(getClass().getClassLoader());
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
}
