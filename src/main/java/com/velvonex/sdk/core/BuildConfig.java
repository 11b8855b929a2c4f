package com.velvonex.sdk.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.velvonex.sdk.core";
    public static final String BUILD_TYPE = "release";
    public static final String BASE_TEST_URL = "https://test-api.sdk.example/v1/";
    public static final String BASE_URL = "https://api.sdk.example/v1/";
    public static final String SDK_VERSION = "8.1.6";
    public static final boolean prelease = false;
}
