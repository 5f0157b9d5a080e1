package com.renrivan.smartclock;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
