package com.dorraria.itlp.cycii;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
