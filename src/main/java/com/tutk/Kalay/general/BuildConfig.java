package com.tutk.Kalay.general;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tutk.Cams.Vtech";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Sample_US";
  public static final int VERSION_CODE = 2018061302;
  public static final String VERSION_NAME = "2.0.3.22";
  public static final boolean LOG_DEBUG = false;
}
