package org.melvovik.airpointreading;

public final class R {
  private R() {
  }

  public static final class color {
    public static int brand_background = 2130837506;

    public static int brand_primary = 2130837507;

    private color() {
    }
  }

  public static final class drawable {
    public static int app_logo = 2130968577;

    private drawable() {
    }
  }

  public static final class string {
    public static int app_name = 2131230721;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_AirPointReading = 2131296266;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 2131427328;

    public static int backup_rules_legacy = 2131427329;

    private xml() {
    }
  }
}
