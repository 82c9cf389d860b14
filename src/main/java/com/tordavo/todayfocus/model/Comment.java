/*
 * Holds one comment with its id, pid, uid, nickname, text, time and files, plus the good count and
 * the praised flag. good and praised are the only fields with setters, so a screen can update both
 * in place on the same object while the rest stay as loaded.
 */
package com.tordavo.todayfocus.model;

/**
 * A comment of an article, post or event.
 */
public class Comment {
    private String id;
    private String pid;
    private String uid;
    private String nickname;
    private String contents;
    private String time;
    private String files;
    /**
     * good is an int and stays 0 when nothing fills it.
     */
    private int good;
    private boolean praised;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContents() {
        return contents;
    }

    public String getTime() {
        return time;
    }

    public String getFiles() {
        return files;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }
}
