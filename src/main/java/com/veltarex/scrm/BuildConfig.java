package com.veltarex.scrm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltarex.scrm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "httpwww";
  public static final int VERSION_CODE = 330;
  public static final String VERSION_NAME = "3.3.0";
}
