package com.lordemex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.phonegap.lordemex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lordemex";
  public static final int VERSION_CODE = 232;
  public static final String VERSION_NAME = "2.6.5";
  public static final String BASE_URL = "https://my.alarm-portal.example/";
  public static final boolean DEMO_MODE = false;
  public static final boolean TEST_MODE = false;
}
