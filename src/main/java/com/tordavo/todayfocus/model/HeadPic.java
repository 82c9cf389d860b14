package com.tordavo.todayfocus.model;

/**
 * A banner item of a news category (category/listArticle {@code headPic}).
 * Cached in the database (DbUtils): primary key {@code id}, rows of a category marked by {@code fromIndex}.
 */
public class HeadPic {
    private String id;
    private String title;
    private String type;
    private String bigThumb;
    private int adIo;
    private String adUrl;
    private int fromIndex;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public int getAdIo() {
        return adIo;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }
}
