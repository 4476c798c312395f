/*
 * Base for reply parsers: handleResponse keeps the context, checks that the text parses as a JSON
 * object, then calls the subclass's handleSuccess. Any exception, whether from parsing or from the
 * subclass, becomes an unsuccessful Response whose error message is the error_json string, and is
 * logged at info level.
 */
package com.dorlezo.notepad.io.response;

import android.content.Context;
import android.util.Log;

import com.dorlezo.notepad.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler {

    private static final String TAG = "ResponseHandler";
    private static final boolean LOG = true;

    private Context mContext;

    /**
     * Does not throw for a bad reply. The context must not be null, since the failure path reads a
     * string from it.
     */
    public final Response handleResponse(Context context, String json) {
        Response response;
        mContext = context;
        try {
            // Throws if the response is not valid JSON
            new JSONObject(json);
            response = handleSuccess(context, json);
        } catch (Exception e) {
            response = new Response(false);
            response.setErrorMessage(mContext.getString(R.string.error_json));
            if (LOG) {
                Log.i(TAG, e.toString());
            }
        }
        return response;
    }

    protected abstract Response handleSuccess(Context context, String json) throws IOException, JSONException;

    private boolean isErroroccurred(JSONObject jsonObj) throws JSONException {
        final int errorValue = jsonObj.getJSONObject(JsonTags.STATUS).getInt(JsonTags.CODE);
        return errorValue <= 0;
    }

    private String getStatusMssage(JSONObject jsonObj) throws JSONException {
        return jsonObj.getJSONObject(JsonTags.STATUS).getString(JsonTags.MESSAGE);
    }

    /**
     * Holds the context from the latest handleResponse call and is null before the first call.
     */
    public final Context getContext() {
        return mContext;
    }

    private interface JsonTags {
        String CODE = "code";
        String MESSAGE = "message";
        String STATUS = "status";
    }
}
