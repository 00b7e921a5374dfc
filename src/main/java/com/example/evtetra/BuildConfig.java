package com.example.evtetra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
