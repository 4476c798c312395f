/*
 * Describes one POST call: its endpoint, headers, single and string-array parameters, an optional
 * raw body, and the ResponseHandler class that will parse the reply. It is Parcelable so it can be
 * passed between components. The handler travels as its class name and is instantiated fresh on
 * each getResponseHandler call.
 */
package com.dorlezo.notepad.io.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dorlezo.notepad.io.response.EmptyResponseHandler;
import com.dorlezo.notepad.io.response.ResponseHandler;

public class Request implements Parcelable {

    private static final String TAG = "Request";
    private static final boolean LOG = true;

    private final String mEndpoint;
    private final Bundle mHttpHeaders;
    private final Bundle mPostParams;
    private final Bundle mStringArrayParams;
    private Class<? extends ResponseHandler> mResponseHandlerClass;
    private String mHttpBody;

    public Request(String endpoint, Class<? extends ResponseHandler> responseHandlerClass) {
        super();
        this.mEndpoint = endpoint;
        this.mHttpHeaders = new Bundle();
        this.mPostParams = new Bundle();
        this.mStringArrayParams = new Bundle();
        // A null handler class falls back to EmptyResponseHandler, so the class is never null
        // after this constructor.
        this.mResponseHandlerClass = responseHandlerClass == null ? EmptyResponseHandler.class : responseHandlerClass;
    }

    public void addHttpBody(String body) {
        mHttpBody = body;
    }

    public void addHttpHeader(String key, String value) {
        mHttpHeaders.putString(key, value);
    }

    public void addParam(String key, String value) {
        mPostParams.putString(key, value);
    }

    /**
     * Array values are kept apart from single values so HttpManager can send one pair per element.
     * A key used with both overloads ends up in both bundles and is sent twice.
     */
    public void addParam(String key, String[] value) {
        mStringArrayParams.putStringArray(key, value);
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public String getHttpBody() {
        return mHttpBody;
    }

    public Bundle getHttpHeaders() {
        return mHttpHeaders;
    }

    public Bundle getPostParams() {
        return mPostParams;
    }

    public Bundle getStringArrayParams() {
        return mStringArrayParams;
    }

    /**
     * The handler class needs an accessible no-argument constructor; otherwise the error is logged
     * and null is returned.
     */
    public ResponseHandler getResponseHandler() {
        try {
            return mResponseHandlerClass.newInstance();
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Fields are read in the exact order writeToParcel wrote them, so a change on one side needs
     * the same change on the other. A class name that cannot be found leaves the handler class
     * null.
     */
    private Request(Parcel source) {
        mEndpoint = source.readString();
        mHttpHeaders = source.readBundle();
        mPostParams = source.readBundle();
        mStringArrayParams = source.readBundle();
        String className = source.readString();
        try {
            mResponseHandlerClass = (Class<? extends ResponseHandler>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEndpoint);
        dest.writeBundle(mHttpHeaders);
        dest.writeBundle(mPostParams);
        dest.writeBundle(mStringArrayParams);
        // Only the class name is written; the reading constructor resolves it with Class.forName.
        dest.writeString(mResponseHandlerClass.getName());
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
