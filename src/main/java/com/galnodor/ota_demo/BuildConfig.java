package com.galnodor.ota_demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.galnodor.ota_demo";
  public static final String BUILD_TYPE = "debug";
}
