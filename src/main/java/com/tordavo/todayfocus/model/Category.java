package com.tordavo.todayfocus.model;

/**
 * A home tab (bundled string "column"); the id is a decimal integer string.
 */
public class Category {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
