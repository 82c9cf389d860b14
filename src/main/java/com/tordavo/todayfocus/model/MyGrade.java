/*
 * Holds the user's level page: files, nickname, dengji, the int pair jifen and maxjifen, a list of
 * Article texts and a table string. All fields are read-only, and the nested Article type holds
 * only a title and contents for each block of text.
 */
package com.tordavo.todayfocus.model;

import java.util.List;

/**
 * The user's level page (user/myDengji).
 */
public class MyGrade {
    private String files;
    private String nickname;
    private String dengji;
    private int jifen;
    private int maxjifen;
    /**
     * article is a List rather than an array like the other models here, and it stays null unless
     * filled.
     */
    private List<Article> article;
    private String table;

    public String getFiles() {
        return files;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDengji() {
        return dengji;
    }

    public int getJifen() {
        return jifen;
    }

    public int getMaxjifen() {
        return maxjifen;
    }

    public List<Article> getArticle() {
        return article;
    }

    public String getTable() {
        return table;
    }

    /**
     * A text of the level page.
     */
    public static class Article {
        private String title;
        private String contents;

        public String getTitle() {
            return title;
        }

        public String getContents() {
            return contents;
        }
    }
}
