/*
 * Holds one group with id, name, picture and description, all read-only; CircleGridView shows its
 * pic and name in each grid cell.
 */
package com.tordavo.todayfocus.model;

/**
 * A group of the circle (post/list {@code group_data}).
 */
public class Group {
    private String id;
    private String name;
    private String pic;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getDescription() {
        return description;
    }
}
