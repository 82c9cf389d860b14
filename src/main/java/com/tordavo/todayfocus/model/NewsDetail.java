/*
 * Holds one article page: its text and images, author, time, click count, category, counters,
 * keywords, related News rows, hot comments, and the nested Head, Ad and Vote parts. Most values
 * are read-only; good, Vote.voted and Option.count have setters, so a poll or the good count can
 * change in place. The outer class is not Serializable, but Head is, so Head can be serialized on
 * its own while the page as a whole cannot.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * An article page (article/articleDetail).
 */
public class NewsDetail {
    private String id;
    private String title;
    private String shortTitle;
    private String description;
    private String thumb;
    private String bigThumb;
    private String url;
    private String author;
    private String time;
    /**
     * click is a String here, while News keeps click as an int, so the two cannot be compared
     * without parsing.
     */
    private String click;
    private String contents;
    private String category_id;
    private String category_name;
    /**
     * commets and good are ints that stay 0 when unfilled; good is the only top-level field with a
     * setter.
     */
    private int commets;
    private int good;
    /**
     * keywords, relativeNews and hotComment are never initialized here, so each is null unless
     * filled; check before iterating.
     */
    private String[] keywords;
    private News[] relativeNews;
    private Comment[] hotComment;
    /**
     * head, ad and vote are nested objects that also stay null when unfilled, so the page must
     * check each one before reading its fields.
     */
    private Head head;
    private Ad ad;
    private Vote vote;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getTime() {
        return time;
    }

    public String getClick() {
        return click;
    }

    public String getContents() {
        return contents;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getCommets() {
        return commets;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public News[] getRelativeNews() {
        return relativeNews;
    }

    public Comment[] getHotComment() {
        return hotComment;
    }

    public Head getHead() {
        return head;
    }

    public Ad getAd() {
        return ad;
    }

    public Vote getVote() {
        return vote;
    }

    /** The article's poll (user/userVote); voted is 1 once the signed-in user has voted. */
    public static class Vote {
        private String title;
        /**
         * voted is an int flag. With setVoted a screen can set it to 1 locally and read it back
         * through getVoted without reloading the page.
         */
        private int voted;
        private Option[] options;

        public String getTitle() {
            return title;
        }

        public int getVoted() {
            return voted;
        }

        public void setVoted(int voted) {
            this.voted = voted;
        }

        public Option[] getOptions() {
            return options;
        }

        /**
         * One choice of the poll. count has a setter, so a vote can raise it in place, for example
         * from 12 to 13, alongside setting voted on the enclosing Vote.
         */
        public static class Option {
            private String id;
            private String name;
            private int count;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }
    }

    /**
     * The source or writer of an article.
     */
    public static class Head implements Serializable {
        /**
         * Head needs its own serialVersionUID because it implements Serializable while the outer
         * class does not.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        private String type;
        private String name;
        private String icon;
        private String description;
        private int shouquan;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public int getShouquan() {
            return shouquan;
        }
    }

    /**
     * The ad shown under an article.
     */
    public static class Ad {
        /**
         * Ad mirrors the ad fields of News but spells adTitle with a capital T, where News has
         * adtitle, so the two do not match field by field by name.
         */
        private String adImg;
        private String adUrl;
        private String adTitle;
        private int adIo;

        public String getAdImg() {
            return adImg;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public int getAdIo() {
            return adIo;
        }
    }
}
