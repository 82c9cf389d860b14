package com.tordavo.todayfocus;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
