/*
 * Holds one row of the user's post list with id, name, description, time and count_comment, all
 * read-only strings, so count_comment needs parsing before any arithmetic.
 */
package com.tordavo.todayfocus.model;

/**
 * A post row of "my posts" (post/list).
 */
public class Post {
    private String id;
    private String name;
    private String description;
    private String time;
    private String count_comment;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getCount_comment() {
        return count_comment;
    }
}
