package com.tordavo.todayfocus.model;

/**
 * A row of a news category list (category/listArticle, category/ArticleList2).
 * Cached in the database (DbUtils): primary key {@code id}, rows of a category marked by {@code fromIndex}.
 */
public class NewsList {
    private String id;
    private String title;
    private String type;
    private String name;
    private String categoryName;
    private String thumb;
    private String bigThumb;
    private int click;
    private int isBig;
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

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public int getClick() {
        return click;
    }

    public int getIsBig() {
        return isBig;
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
