package com.tordavo.todayfocus.model;

/**
 * A circle tab (bundled string "circle").
 */
public class CircleTap {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
