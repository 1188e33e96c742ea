package com.netease.yokaikoya;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
