package com.tordavo.todayfocus.model;

/**
 * A picture gallery row (category/media, type "picture", older screen).
 */
public class Pic {
    private String id;
    private String title;
    private Thumb[] thumb;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Thumb[] getThumb() {
        return thumb;
    }

    /**
     * One picture of a gallery.
     */
    public static class Thumb {
        private String img;
        private String title;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }
    }
}
