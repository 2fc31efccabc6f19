package com.talteza.android.videoconference;

public final class BuildConfig {
    public final static String APPLICATION_ID = "com.talteza.android.videoconference.base";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "talteza";
    public final static int VERSION_CODE = 201050;
    public final static String VERSION_NAME = "V2.1.50";
    public final static boolean DEBUG = false;
}
