package com.pritaren.stressdetective;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bulletproof.stressdetective";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bulletproof";
  public static final int VERSION_CODE = 1000099;
  public static final String VERSION_NAME = "1.0.0";
}
