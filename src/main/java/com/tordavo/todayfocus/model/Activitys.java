package com.tordavo.todayfocus.model;

/**
 * An event row of the circle list.
 */
public class Activitys {
    private String id;
    private String act_pic;
    private String act_name;
    private String act_address;
    private String realname;
    private String act_time;

    public String getId() {
        return id;
    }

    public String getAct_pic() {
        return act_pic;
    }

    public String getAct_name() {
        return act_name;
    }

    public String getAct_address() {
        return act_address;
    }

    public String getRealname() {
        return realname;
    }

    public String getAct_time() {
        return act_time;
    }
}
