/*
 * Starts RequestService with a Request and, when a receiver was given, a DetachableResultReceiver
 * that passes replies back on the thread that built the helper, which must have a Looper for the
 * Handler.
 */
package com.dorlezo.notepad.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorlezo.notepad.io.request.Request;
import com.dorlezo.notepad.utils.DetachableResultReceiver;

public class ApiHelper {

	protected Context mContext;
	protected DetachableResultReceiver mResultReceiver;
	
	public ApiHelper(Context context, DetachableResultReceiver.Receiver receiver) {
		mContext = context;
		if (receiver != null) {
			mResultReceiver = new DetachableResultReceiver(new Handler());
			mResultReceiver.setReceiver(receiver);
		}
	}
	
	public void sendRequest(Request request) {
		Intent intent = new Intent(mContext, RequestService.class);
		intent.putExtra(RequestService.EXTRA_REQUEST, request);
		// Without a receiver this extra is null, and RequestService then sends no status at all.
		intent.putExtra(RequestService.EXTRA_STATUS_RECEIVER,
				mResultReceiver);
		mContext.startService(intent);
	}
}
