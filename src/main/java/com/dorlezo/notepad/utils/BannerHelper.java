/*
 * Keeps the current banner's link, image, text, text color, id and image URL in one process-wide
 * instance, so one part of the app can set them and another can read them back later. The class
 * only stores and returns values and does no loading or checking of its own.
 */
package com.dorlezo.notepad.utils;

import android.graphics.Bitmap;

public class BannerHelper {

    private static BannerHelper instance;

    private String mBannerUrl;
    private Bitmap mBannerImage;
    private String mBannerText;
    private String mBannerTextColor;
    private int mBannerId;
    private String mBannerImageUrl;

    private BannerHelper() {}

    /**
     * Creates the instance on the first call and returns that same one on later calls. Each field
     * reads as null, or 0 for the id, until its setter runs.
     */
    public static BannerHelper getInstance() {
        if (instance == null) {
            instance = new BannerHelper();
        }
        return instance;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.mBannerUrl = bannerUrl;
    }

    public void setBanner(Bitmap bitmap){
        mBannerImage = bitmap;
    }

    public Bitmap getBanner(){
        return mBannerImage;
    }

    public void setBannerText(String bannerText){
        mBannerText = bannerText;
    }

    public String getBannerText(){
        return  mBannerText;
    }

    public String getBannerTextColor() {
        return mBannerTextColor;
    }

    public void setBannerTextColor(String bannerTextColor) {
        this.mBannerTextColor = bannerTextColor;
    }

    public int getBannerId() {
        return mBannerId;
    }

    public void setBannerId(int bannerId) {
        mBannerId = bannerId;
    }

    public void setBannerImageUrl(String url){
        mBannerImageUrl = url;
    }

    public String getBannerImageUrl(){
        return mBannerImageUrl;
    }
}
