package com.solrenix.newapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
