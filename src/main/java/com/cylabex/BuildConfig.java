package com.cylabex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cylabex.alpha";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alpha";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String API_URL = "https://api.streaming-service.example";
  public static final String ENVIRONMENT_TYPE = "prod";
  public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
  public static final String SENTRY_DSN = "YOUR_SENTRY_DSN";
}
