package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * A row of the "method" list (category/categorys), passed on to its detail page.
 */
public class Method implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String thumb;
    private String description;
    private String contents;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public String getContents() {
        return contents;
    }
}
