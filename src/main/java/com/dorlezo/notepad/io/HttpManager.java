/*
 * Sends a Request as an HTTP POST and returns the whole response body as one string. Headers are
 * copied from the request, and single and string-array parameters become a UTF-8 form body. A
 * non-empty raw body, if set, replaces that form body. Each call makes its own client and shuts it
 * down afterwards.
 */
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
     * Throws URISyntaxException for a bad endpoint and IOException, including
     * ClientProtocolException, when sending or reading fails; only the encoding error is caught
     * here.
     */
    public static String executeHttp(Request request) throws URISyntaxException, ClientProtocolException, IOException {
        URI uri = new URI(request.getEndpoint());
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        String httpBody = request.getHttpBody();
       

        HttpPost post = new HttpPost(uri);
        Bundle headers = request.getHttpHeaders();
        Bundle params = request.getPostParams();
        Bundle arrayParams = request.getStringArrayParams();

        for (String key : headers.keySet()) {
            post.addHeader(key, headers.getString(key));
        }

        // A string-array parameter is sent as one pair per value, all under its key.
        for (String key : params.keySet()) {
            postParameters.add(new BasicNameValuePair(key, params.getString(key)));
        }
        for (String key : arrayParams.keySet()) {
            for (String value : arrayParams.getStringArray(key)) {
                postParameters.add(new BasicNameValuePair(key, value));
            }
        }

        // With no parameters no form entity is set, so the post carries no body unless a raw body
        // follows.
        if (postParameters.size() != 0) {
            try {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
                post.setEntity(formEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // This is set after the form entity, so when both exist the raw body is sent and the
        // parameters are not. getBytes uses the platform default charset.
        if (httpBody != null&& !TextUtils.isEmpty(httpBody)) {
            ByteArrayEntity bodyEntity = new ByteArrayEntity(httpBody.getBytes());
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
            // readLine drops line breaks, so a multi-line body comes back joined: lines a and b
            // give ab.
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
