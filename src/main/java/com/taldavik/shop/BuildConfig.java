package com.taldavik.shop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldavik.shop";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210416;
  public static final String VERSION_NAME = "21.0.4.16";
}
