package com.oblania.businesshandgo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
