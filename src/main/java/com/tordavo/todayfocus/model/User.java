/*
 * Holds the signed-in user. LoginActivity builds it with JsonUtil.toBean from the login data and
 * accepts it only when token is non-empty. token, jifen and files are the only fields with
 * setters, so those three can change in place while the rest are read-only.
 */
package com.tordavo.todayfocus.model;

/**
 * The logged-in user; kept as JSON in the preferences (key "userInfo").
 */
public class User {
    private String token;
    private int jifen;
    /**
     * noReadxiaoxi and change are read-only ints that stay 0 when unfilled.
     */
    private int noReadxiaoxi;
    private String nickname;
    private String files;
    private int change;
    private String sex;
    private String xingzuo;
    private String gongsi;
    private String xuexiao;
    private String dizhi;
    private String description;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public int getNoReadxiaoxi() {
        return noReadxiaoxi;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public int getChange() {
        return change;
    }

    public String getSex() {
        return sex;
    }

    public String getXingzuo() {
        return xingzuo;
    }

    public String getGongsi() {
        return gongsi;
    }

    public String getXuexiao() {
        return xuexiao;
    }

    public String getDizhi() {
        return dizhi;
    }

    public String getDescription() {
        return description;
    }
}
