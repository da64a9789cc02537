package com.talnovex.tljs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnovex.tljs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 2023061515;
  public static final String VERSION_NAME = "2.2.2";
  public static final String CHANNEL_VALUE = "official";
}
