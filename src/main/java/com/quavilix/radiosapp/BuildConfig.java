package com.quavilix.radiosapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "radios.indonesia.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "indonesia";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2";
}
