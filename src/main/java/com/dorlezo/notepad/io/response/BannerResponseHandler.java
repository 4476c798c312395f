/*
 * Parses a banner reply and stores its image URL, text color, text, link and numeric id in the
 * BannerHelper singleton. A false success flag yields an unsuccessful Response without touching
 * the helper. A missing or mistyped field throws JSONException, which handleResponse turns into a
 * failed Response.
 */
package com.dorlezo.notepad.io.response;

import android.content.Context;

import com.dorlezo.notepad.utils.BannerHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerResponseHandler extends ResponseHandler {

    public static final String KEY_ACTIONS = "com.dorlezo.kopibox.io.response.ActionsListResponseHandler.KEY_ACTIONS";

    @Override
    protected Response handleSuccess(Context context, String response) throws IOException, JSONException {
        final Response r = new Response(true);
        final JSONObject jObject = new JSONObject(response);
        boolean success = jObject.getBoolean(Tags.SUCCESS);
        if (!success) {
            return new Response(false);
        }

        // Fields are stored one at a time, so if a later key is missing, the earlier values are
        // already set on the helper.
        final JSONObject data = jObject.getJSONObject(Tags.DATA);
        String image = data.getString(Tags.IMAGE);
        BannerHelper.getInstance().setBannerImageUrl(image);
        String color = data.getString(Tags.COLOR);
        BannerHelper.getInstance().setBannerTextColor(color);
        String text = data.getString(Tags.TEXT);
        BannerHelper.getInstance().setBannerText(text);
        String link = data.getString(Tags.LINK);
        BannerHelper.getInstance().setBannerUrl(link);
        int banner = data.getInt(Tags.BANNER);
        BannerHelper.getInstance().setBannerId(banner);

        return r;
    }

    private interface Tags {
        String SUCCESS = "success";
        String DATA = "data";
        String IMAGE = "image";
        String COLOR = "color";
        String TEXT = "text";
        String LINK = "link";
        String BANNER = "banner";
    }
}
