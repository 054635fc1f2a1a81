package org.melvovik.airpointreading;

/**
 * Automatically generated file.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "org.melvovik.airpointreading";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from gradle configuration
  public static final String TEXTBOOK_RESOURCE_URL = "https://textbook-resource.example";
  // Field from gradle configuration
  public static final String TEXTBOOK_RESOURCE_TOKEN = "YOUR_TEXTBOOK_RESOURCE_TOKEN";
  // Field from gradle configuration
  public static final String ASSET_FILES_URL = "https://assetfiles.example";
  // Field from gradle configuration
  public static final String STRIPE_UNLOCK_URL = "https://stripe-unlock.example";
  // Field from gradle configuration
  public static final int STRIPE_PRICE_CENTS = 1200;
  // Field from gradle configuration
  public static final String STRIPE_CURRENCY = "cny";
  // Field from gradle configuration
  public static final boolean STRIPE_TEST_MODE = false;
}
