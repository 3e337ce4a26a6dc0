package com.bh.smartphone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
