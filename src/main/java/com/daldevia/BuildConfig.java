package com.daldevia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
