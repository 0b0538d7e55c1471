package com.calmenex.adiary;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
