/*
 * Holds one row of the video and picture lists: id, title, thumb and time as strings and click as
 * an int, all read-only.
 */
package com.tordavo.todayfocus.model;

/**
 * A row of the video and picture lists (category/media).
 */
public class Video {
    private String id;
    private String title;
    private String thumb;
    private String time;
    private int click;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime() {
        return time;
    }

    public int getClick() {
        return click;
    }
}
