package com.draravex.oneact;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
