/*
 * Holds one row of the left menu lists, and the same object can describe an article (title, thumb,
 * click, from) or an author (files, name, description, guanzhu). It is Serializable, and so is its
 * nested From, so a whole row can be written out. guanzhu is the only field with a setter, so a
 * list can change it in place.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * A row of the left menu lists (category/otherAritcle): an article or an author.
 */
public class OtherAritcle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String thumb;
    private String files;
    private String name;
    private String description;
    private int click;
    private int guanzhu;
    private From from;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getClick() {
        return click;
    }

    public int getGuanzhu() {
        return guanzhu;
    }

    public void setGuanzhu(int guanzhu) {
        this.guanzhu = guanzhu;
    }

    public From getFrom() {
        return from;
    }

    /**
     * Where an article comes from.
     */
    public static class From implements Serializable {
        private static final long serialVersionUID = 1L;

        private String author;

        public String getAuthor() {
            return author;
        }
    }
}
