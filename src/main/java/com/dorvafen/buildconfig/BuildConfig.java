package com.dorvafen.buildconfig;

public final class BuildConfig {
    public static final boolean DEBUG = false;
 		public static final String APPLICATION_ID = "com.mf.mfreadersdk";
 		public static final String BUILD_TYPE = "release";
}
