package com.fenrozo.mywatch.sdk.mywatchsdklib.android;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_background = 2131231023;

    public static int ic_launcher_foreground = 2131231024;

    private drawable() {}
  }

  public static final class style {
    public static int ActivityTranslucent = 2132017152;

    private style() {}
  }

  public static final class xml {
    public static int util_code_provider_paths = 2132148231;

    private xml() {}
  }
}
