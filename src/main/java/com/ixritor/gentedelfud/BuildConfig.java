package com.ixritor.gentedelfud;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
