package com.sysara;

/**
 * Build configuration values.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "si.posadi";
  public static final String BUILD_TYPE = "release";
  public static final String API_DOMAIN_PREFIX = "";
  public static final String API_PROTOCOL = "https";
  public static final int VERSION_CODE = 5241201;
  public static final String VERSION_NAME = "24.12.1";
}
