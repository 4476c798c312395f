package com.dorlezo.notepad.io;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorlezo.notepad.io.request.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpManager {

    /**
     * Always sends a POST. Line breaks are dropped from the result, because readLine strips them
     * and the lines are joined with nothing between them.
     */
    public static String executeHttp(Request request) throws URISyntaxException, ClientProtocolException, IOException {
        URI uri = new URI(request.getEndpoint());
        ArrayList<NameValuePair> mPostParametersList = new ArrayList<NameValuePair>();
        String httpBoby = request.getHttpBody();
       

        HttpPost post = new HttpPost(uri);
        Bundle mHttpHeaders = request.getHttpHendlers();
        Bundle mPostParameters = request.getPostParametrs();
        Bundle mStringArrayParameters = request.getmStringArrayParams();

        for (String key : mHttpHeaders.keySet()) {
            post.addHeader(key, mHttpHeaders.getString(key));
        }

        // A string-array parameter is sent as one pair per value, all under its key.
        for (String key : mPostParameters.keySet()) {
            mPostParametersList.add(new BasicNameValuePair(key, mPostParameters.getString(key)));
        }
        for (String key : mStringArrayParameters.keySet()) {
            for (String value : mStringArrayParameters.getStringArray(key)) {
                mPostParametersList.add(new BasicNameValuePair(key, value));
            }
        }

        if (mPostParametersList.size() != 0) {
            try {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(mPostParametersList, HTTP.UTF_8);
                post.setEntity(formEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A non-empty body replaces the form entity set above, so the body wins over the post
        // parameters.
        if (httpBoby != null&& !TextUtils.isEmpty(httpBoby)) {
            // getBytes and the reader below both use the platform default charset.
            ByteArrayEntity bodyEntity = new ByteArrayEntity(httpBoby.getBytes());
            post.setEntity(bodyEntity);
        }

        // Shutting the client's connection manager down releases the connection and its stream,
        // also when reading fails.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(post);
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder str = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
            in.close();
            return str.toString();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
