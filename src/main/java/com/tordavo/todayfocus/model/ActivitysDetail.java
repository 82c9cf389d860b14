/*
 * Holds one event page as parsed from the response: text fields for the event and its organizer,
 * three int counters, and arrays of participants and comments. Only count_good has a setter, so it
 * is the one value callers can change after the object is filled; everything else is read back
 * through getters.
 */
package com.tordavo.todayfocus.model;

/**
 * An event page (activity/detail).
 */
public class ActivitysDetail {
    private String id;
    private String act_name;
    private String act_pic;
    private String act_time;
    private String act_time_end;
    private String act_address;
    private String act_fee;
    private String realname;
    private String mobil;
    private String act_content;
    /**
     * The counters are ints, unlike the string counters in BanKuai, so they stay 0 when nothing
     * fills them.
     */
    private int count_join;
    private int count_comment;
    private int count_good;
    /**
     * Neither array is initialized here, so each stays null unless filled; check before iterating.
     */
    private Join_List[] join_list;
    private Comment[] comment_list;

    public String getId() {
        return id;
    }

    public String getAct_name() {
        return act_name;
    }

    public String getAct_pic() {
        return act_pic;
    }

    public String getAct_time() {
        return act_time;
    }

    public String getAct_time_end() {
        return act_time_end;
    }

    public String getAct_address() {
        return act_address;
    }

    public String getAct_fee() {
        return act_fee;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobil() {
        return mobil;
    }

    public String getAct_content() {
        return act_content;
    }

    public int getCount_join() {
        return count_join;
    }

    public int getCount_comment() {
        return count_comment;
    }

    public int getCount_good() {
        return count_good;
    }

    public void setCount_good(int count_good) {
        this.count_good = count_good;
    }

    public Join_List[] getJoin_list() {
        return join_list;
    }

    public Comment[] getComment_list() {
        return comment_list;
    }
}
