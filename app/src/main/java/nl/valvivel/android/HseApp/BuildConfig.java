/**
 * Build configuration of the courseApp release flavour.
 */
package nl.valvivel.android.HseApp;

public final class BuildConfig {
  public static final String API_URL = System.getProperty("api.url", "http://localhost:8080/");
  public static final boolean HAS_ANIMATED_LOGIN = false;
  public static final boolean HAS_BOTTOM_NAVIGATION = false;
  public static final boolean HAS_COURSE_MENU = true;
  public static final boolean HAS_HSE_MENU = true;
  public static final boolean HAS_JWT_LOGIN = true;
  public static final boolean SHOW_OPTIONS_ON_LOGIN = false;
}
