package com.tordavo.todayfocus.model;

/**
 * A row of the featured list (category/choice). Cached in the database (DbUtils), primary key {@code id}.
 */
public class Choice {
    private String id;
    private String title;
    private String categoryName;
    private String bigThumb;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getBigThumb() {
        return bigThumb;
    }
}
