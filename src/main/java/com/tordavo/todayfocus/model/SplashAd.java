package com.tordavo.todayfocus.model;

/**
 * The splash ad (ad/startad), kept in the preferences (key "ad").
 */
public class SplashAd {
    private String title;
    private String bigThumb;
    private String adUrl;
    private int adIo;

    public String getTitle() {
        return title;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getAdIo() {
        return adIo;
    }
}
