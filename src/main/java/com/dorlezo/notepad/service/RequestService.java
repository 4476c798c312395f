/*
 * Runs one HTTP request per started Intent on the IntentService worker thread and reports progress
 * to the caller's ResultReceiver. It sends STATUS_RUNNING, then either STATUS_OK with the parsed
 * Response under EXTRA_RESPONSE or STATUS_ERROR with a message under EXTRA_RESPONSE_ERROR_MESSAGE.
 * When there is no usable network only the error is sent.
 */
package com.dorlezo.notepad.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.io.HttpManager;
import com.dorlezo.notepad.io.request.Request;
import com.dorlezo.notepad.io.response.Response;
import com.dorlezo.notepad.io.response.ResponseHandler;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class RequestService extends IntentService {

	private static final boolean LOG = true;
	private static final String TAG = "RequestService";

	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_OK = 3;

	public static final String EXTRA_REQUEST = "com.dorlezo.mobilewallpapers.EXTRA_REQUEST";
	public static final String EXTRA_RESPONSE = "com.dorlezo.mobilewallpapers.EXTRA_RESPONSE";
	public static final String EXTRA_RESPONSE_ERROR_MESSAGE = "com.dorlezo.mobilewallpapers.EXTRA_ERROR";
	public static final String EXTRA_STATUS_RECEIVER = "com.dorlezo.mobilewallpapers.EXTRA_RECEIVER";

	/**
	 * Set from each Intent before any reply; intents are handled one at a time, so it belongs to
	 * the current request.
	 */
	private ResultReceiver mReceiver;

	public RequestService() {
		super("RequestService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mReceiver = intent
				.getParcelableExtra(EXTRA_STATUS_RECEIVER);

		if (!internetAvailable()) {
			sendError(getString(R.string.error_connection));
		} else {
			sendResult(STATUS_RUNNING, null);
			try {
				Request request = intent
						.getParcelableExtra(EXTRA_REQUEST);
				String serverAnswer = HttpManager.executeHttp(request);

				if (LOG) {
					Log.d(TAG, "Server response: " + serverAnswer);
				}

				ResponseHandler handler = request.getResponseHandler();
				// With no handler the answer can't be read, so ERROR is sent.
				if (handler != null) {
					Response response = handler.handleResponse(this,
							serverAnswer);

					// A handled response that reports failure sends its own error message instead
					// of the Response.
					if (response.isSuccessed()) {
						Bundle bundleResult = new Bundle();
						bundleResult.putParcelable(EXTRA_RESPONSE, response);
						sendResult(STATUS_OK, bundleResult);
					} else {
						sendError(response.getErrorMessage());
					}

				} else {
					sendError(getString(R.string.error_json));
				}
			} catch (ClientProtocolException e) {
				sendError(e.getMessage());
			} catch (URISyntaxException e) {
				sendError(e.getMessage());
			} catch (IOException e) {
				sendError(e.getMessage());
			}
		}
	}

	private void sendResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.send(resultCode, resultData);
		}
	}

	private void sendError(String error) {
		// Errors are logged even when LOG is false.
		Log.e(TAG, "Error occured: " + error);
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_RESPONSE_ERROR_MESSAGE, error);
		sendResult(STATUS_ERROR, bundle);
	}

	private boolean internetAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A roaming connection counts as unavailable, so requests are refused while roaming.
		return (info != null && info.isConnected() && !info.isRoaming());
	}

}
