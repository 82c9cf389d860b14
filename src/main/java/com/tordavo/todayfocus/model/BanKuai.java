/*
 * Holds one post row of a group list: the author with author_dengji, the group name, title, a
 * single pic plus a pics array, text, time and two counters. count_click and count_comment are
 * strings, so any arithmetic on them needs parsing first. is_guanzhu is the only field with a
 * setter, so a list can flip it in place without reloading the row.
 */
package com.tordavo.todayfocus.model;

/**
 * A post row of a group (post/list).
 */
public class BanKuai {
    private String id;
    private String author;
    private String author_name;
    private String author_dengji;
    private String group_name;
    private String name;
    private String pic;
    /**
     * pics sits beside the single pic, and neither is initialized here, so either can be null.
     */
    private String[] pics;
    private String description;
    private String time;
    private String count_click;
    private String count_comment;
    private boolean is_guanzhu;

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_dengji() {
        return author_dengji;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String[] getPics() {
        return pics;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getCount_click() {
        return count_click;
    }

    public String getCount_comment() {
        return count_comment;
    }

    public boolean isIs_guanzhu() {
        return is_guanzhu;
    }

    public void setIs_guanzhu(boolean is_guanzhu) {
        this.is_guanzhu = is_guanzhu;
    }
}
