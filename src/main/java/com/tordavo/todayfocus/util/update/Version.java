/*
 * Three read-only values, a version number, a description and a path, exposed through getters with
 * no setters.
 */
package com.tordavo.todayfocus.util.update;

/**
 * The newest app version (sys/appVersion).
 */
public class Version {
    private int version;
    private String description;
    private String path;

    public int getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }
}
