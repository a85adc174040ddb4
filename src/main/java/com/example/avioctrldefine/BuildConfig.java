package com.example.avioctrldefine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.avioctrldefine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v3_1_4_204";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
