package one.module.oneshield;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "one.module.oneshield";
  public static final String BUILD_TYPE = "release";

  public static final Boolean IS_DEBUG = false;
  public static final String API_KEY = "YOUR_API_KEY";
}
