package com.jaldalix.sdk;

public final class BuildConfig {
    public static final Boolean TLS12_ONLY_KITKAT_ENABLED = true;
    public static final String BUILD_TYPE = "release";
    public static final String CANADA_SIGNUP_URL = "https://www.salonshop-ca.example/signup";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "prod";
    public static final String LIBRARY_PACKAGE_NAME = "com.jaldalix.sdk";
    public static final String NEW_SERVER_URL = "https://stylist-api.salonapp.example";
    public static final String SERVER_URL = "https://stylist-api.beautyapi.example";
    public static final String SIGNUP_URL = "https://www.salonshop.example/signup";
    public static final int SOCKET_TIMEOUT_VALUE = 45;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
