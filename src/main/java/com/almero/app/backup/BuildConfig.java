package com.almero.app.backup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
