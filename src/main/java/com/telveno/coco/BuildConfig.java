package com.telveno.coco;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telveno.coco";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 61;
    public static final String VERSION_NAME = "1.1.50";
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
}
