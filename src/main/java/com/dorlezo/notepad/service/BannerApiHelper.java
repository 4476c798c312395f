/*
 * Builds banner API requests and hands them to ApiHelper.sendRequest for RequestService to run,
 * with each reply parsed by BannerResponseHandler.
 */
package com.dorlezo.notepad.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorlezo.notepad.io.request.Request;
import com.dorlezo.notepad.io.response.BannerResponseHandler;
import com.dorlezo.notepad.utils.BannerHelper;
import com.dorlezo.notepad.utils.DetachableResultReceiver;

public class BannerApiHelper extends ApiHelper {
	
	private final String urlBanner = "http://banners.example/api_banner/api/GetData?guid=YOUR_BANNER_GUID&bannertype=1&type=json&iso="; 
	private final String mBannerStatisticsUrl = "http://banners.example/api_banner/api/RegisterClick?guid=YOUR_BANNER_GUID&iso=";
	
	private String mCountryCode;
	
	public BannerApiHelper(Context context, DetachableResultReceiver.Receiver receiver) {
		super(context, receiver);
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The network's country ISO code is read once and appended as the iso parameter of both
		// URLs.
		mCountryCode = tm.getNetworkCountryIso();
	}

	public void getBanner() {
		Request request = new Request(urlBanner + mCountryCode, BannerResponseHandler.class);
		sendRequest(request);
	}
	
	public void sendBannerClickStatistic() {
		// Adds the banner id from BannerHelper's shared instance as the banner parameter.
		Request request = new Request(mBannerStatisticsUrl + mCountryCode + "&banner=" + String.valueOf(BannerHelper.getInstance().getBannerId()),
				BannerResponseHandler.class);
		sendRequest(request);
	}
}
