package com.jaldalix.stylist;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaldalix.stylist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 87;
  public static final String VERSION_NAME = "1.3.3";
  public static final Boolean IS_GOOGLE_RECAPTCHA_ENABLED = false;
  public static final String CANADA_GOOGLE_ANALYTICS_PROPERTY_ID = "YOUR_CANADA_GOOGLE_ANALYTICS_PROPERTY_ID";
  public static final String CANADA_GOOGLE_CLOUD_MESSAGING_SENDER_ID = "YOUR_CANADA_GCM_SENDER_ID";
  public static final String CANADA_GOOGLE_DEVELOPER_KEY = "YOUR_CANADA_GOOGLE_DEVELOPER_KEY";
  public static final String GOOGLE_ANALYTICS_PROPERTY_ID = "YOUR_GOOGLE_ANALYTICS_PROPERTY_ID";
  public static final String GOOGLE_CLOUD_MESSAGING_SENDER_ID = "YOUR_GCM_SENDER_ID";
  public static final String GOOGLE_DEVELOPER_KEY = "YOUR_GOOGLE_DEVELOPER_KEY";
  public static final String GOOGLE_RECAPTCHA_SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY";
  public static final String SQUARE_APP_ID = "YOUR_SQUARE_APP_ID";
  public static final String SQUARE_SECRET_STATE = "YOUR_SQUARE_SECRET_STATE";
}
