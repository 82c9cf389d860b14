/*
 * Holds one circle topic with a read-only name, picture and description; unlike Group it has no
 * id.
 */
package com.tordavo.todayfocus.model;

/**
 * A topic of the circle (group/list).
 */
public class Circle {
    private String name;
    private String pic;
    private String description;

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
