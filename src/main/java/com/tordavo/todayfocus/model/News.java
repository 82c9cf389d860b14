/*
 * Holds one article row for search, tag and related lists, and also serves as the ad object handed
 * to the ad page. Being Serializable lets it travel as an Intent extra. Article fields are
 * read-only, and only the four ad fields have setters, so code can assemble an ad News by hand
 * before passing it on.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * An article row (article/search, tags/tagsArticleList, related news) or an ad passed to the ad page.
 */
public class News implements Serializable {
    /**
     * An explicit serialVersionUID, so Java serialization does not compute one from the shape of
     * the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String type;
    private String thumb;
    private String big_thumb;
    private String categoryName;
    private String bgcolor;
    private String otherInfo;
    private String time;
    private int click;
    private int comment;
    private int hot;
    /**
     * adtitle, adUrl, adImg and adIo are the only fields with setters; the article fields above
     * can only be read.
     */
    private String adtitle;
    private String adUrl;
    private String adImg;
    private int adIo;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBig_thumb() {
        return big_thumb;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getTime() {
        return time;
    }

    public int getClick() {
        return click;
    }

    public int getComment() {
        return comment;
    }

    public int getHot() {
        return hot;
    }

    public String getAdtitle() {
        return adtitle;
    }

    public void setAdtitle(String adtitle) {
        this.adtitle = adtitle;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdImg() {
        return adImg;
    }

    public void setAdImg(String adImg) {
        this.adImg = adImg;
    }

    public int getAdIo() {
        return adIo;
    }

    public void setAdIo(int adIo) {
        this.adIo = adIo;
    }
}
