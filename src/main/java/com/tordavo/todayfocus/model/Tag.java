package com.tordavo.todayfocus.model;

/**
 * A tag of the discover page (tags/tags). Stored in the database (DbUtils), primary key {@code id};
 * {@code selected} is the user's own choice, kept with it. Id -1 marks the "more" tile, never saved.
 */
public class Tag {
    private int id;
    private String name;
    private String description;
    private String files;
    private int initialize;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFiles() {
        return files;
    }

    public int getInitialize() {
        return initialize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
