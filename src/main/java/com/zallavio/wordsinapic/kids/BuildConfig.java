package com.zallavio.wordsinapic.kids;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
