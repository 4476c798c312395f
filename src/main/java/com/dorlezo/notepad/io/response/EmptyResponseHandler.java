/*
 * Reads the status object of a reply and returns a successful Response carrying its code and
 * message under KEY_CODE and KEY_MESSAGE; the data part is not read.
 */
package com.dorlezo.notepad.io.response;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyResponseHandler extends ResponseHandler {

    public static final String KEY_CODE = "com.dorlezo.kopibox.io.response.EmptyResponseHandler.KEY_CODE";
    public static final String KEY_MESSAGE = "com.dorlezo.kopibox.io.response.EmptyResponseHandler.KEY_MESSAGE";

    @Override
    protected Response handleSuccess(Context context, String response) throws JSONException, IOException {
        
        final Response r = new Response(true);
        final JSONObject jObject = new JSONObject(response);
        // A reply without a status object, or with a code that is not an integer, throws
        // JSONException here, and the base class then reports failure.
        final JSONObject status = jObject.getJSONObject(Tags.STATUS);        
        final int code = status.getInt(Tags.CODE);
        final String message = status.getString(Tags.MESSAGE);

        r.addParam(KEY_CODE, code);
        r.addParam(KEY_MESSAGE, message);
        return r;
    }

    private interface Tags {
        String STATUS = "status";
        String CODE = "code";
        String MESSAGE = "message";
        String DATA = "data";
    }
}
