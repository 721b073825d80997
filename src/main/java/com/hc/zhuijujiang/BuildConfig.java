package com.hc.zhuijujiang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hc.zhuijujiang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhushou91";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "";
}
