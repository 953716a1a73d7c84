package com.brisato.creator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brisato.creator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "basicVr";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "6.10.09.006";
  public static final boolean SHOWSKYBOX = true;
  public static final String FLAVOR_mode = "vr";
  public static final String FLAVOR_version = "basic";
}
