/*
 * Shared string constants: staging and production hosts, the US environment code, the platform
 * name, a digits-only regex, UTF-8, the Content-Type header, the image MIME prefix and the RSA and
 * AES algorithm names.
 */
package com.jaldalix.sdk.service;

public class SDKConstants {

    public static final String FLAVOR_STAGING = "api-staging.service.example";
    public static final String FLAVOR_PROD = "api.service.example";
    public static final String ENVIRONMENT_US = "US";

    public static final String PLATFORM = "Android";
    public static final String NUMBER_REGEX = "[0-9]+";

    public static final String CHARSET_UTF8 =  "UTF-8";
    public static final String CONTENT_TYPE ="Content-Type";
    public static final String TYPE_IMAGE = "image/";

    public static final String KEYSTORE_RSA = "RSA";
    public static final String KEYSTORE_AES = "AES";
}
