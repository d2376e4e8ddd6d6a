package com.seldezo.androidstudiotemplate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.exampleapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.3.8";
  public static final String EF_TEMPLATE_PACKAGE_NAME = "com.seldezo.androidstudiotemplate";
}
