package com.brisato.x_engine_lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brisato.x_engine_lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 476;
  public static final String VERSION_NAME = "4.1.0.490";
  public static final String RELEASE_TIME = "2022-05-13 07:18:14";
}
