package com.fenrozo.mywatch.sdk.mywatchsdklib.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenrozo.mywatch.sdk.mywatchsdklib.android";
  public static final String BUILD_TYPE = "release";

  public static final int BLE_REQUEST_ATT_MTU = 512;
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.4";
}
