package com.vellevo.ggmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellevo.ggmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_360cnGg";
  public static final int VERSION_CODE = 73;
  public static final String VERSION_NAME = "7.1.7-gg360cn";
  // Field from product flavor: _360cn
  public static final String FLAVOR_market = "_360cn";
  // Field from product flavor: gg
  public static final String FLAVOR_version = "gg";
}
