package com.tordavo.todayfocus.model;

/**
 * A circle tab (bundled string "circle").
 */
public class CircleTap {
    private String name;

    public String getName() {
        return name;
    }
}
