/**
 * Build configuration of the courseApp release flavour.
 */
package nl.valvivel.android.HseApp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.valvivel.android.HseApp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "courseApp";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.3";
  // Fields from product flavor: courseApp
  public static final String API_URL = System.getProperty("api.url", "http://localhost:8080/");
  public static final boolean HAS_ANIMATED_LOGIN = false;
  public static final boolean HAS_BOTTOM_NAVIGATION = false;
  public static final boolean HAS_COURSE_MENU = true;
  public static final boolean HAS_HSE_MENU = true;
  public static final boolean HAS_JWT_LOGIN = true;
  public static final boolean SHOW_OPTIONS_ON_LOGIN = false;
}
