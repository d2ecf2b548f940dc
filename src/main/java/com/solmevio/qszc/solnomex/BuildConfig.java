package com.solmevio.qszc.solnomex;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.solmevio.qszc.solnomex";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "player2";
    public static final String VERSION_NAME = "3.0.0.21081918";
    public static final String gameSource = "solnomex_android2";
    public static final int VERSION_CODE = 4;

    public static final String gameUrl = "https://h5.game.example/web-mobile-release3/";
}
