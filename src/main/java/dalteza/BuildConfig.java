package dalteza;

/**
 * The app's build settings, with the values of a release build of the connector_prod flavour:
 * the standard login, OTP, splash and register templates (1), no logs, crash reports on, the app
 * run on its own (not opened as an SDK), and the gates (network check, offline access, clear data,
 * SSL) left in force.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean SHOWLOG = false;
  public static final boolean ENABLECRASHLYTICS = true;
  public static final boolean ENABLECLEARDATA = false;
  public static final boolean OFFLINE_ACCESS_ENABLED = false;
  public static final boolean AWS_AUTH_ENABLED = false;
  public static final boolean IS_OPEN_AS_SDK = false;
  public static final boolean IS_SSL_BYPASS_REQUIRED = false;
  // No pinned certificates: APIV2.buildInitParams then keeps the client's default trust.
  public static final String[] SSL_CERTIFICATE_PATHS = new String[0];
  public static final Integer API_VERSION = 1;
  public static final int DOCUMENT_MANAGER_VERSION = 1;
  public static final int APP_FLAVOR = 1;
  public static final int clientType = 1;
  public static final int layoutType = 1;
  public static final int templateType = 1;
  public static final int SPLASH_TEMPLATE = 1;
  public static final boolean USE_BG_IMAGE = false;
  public static final boolean SHOW_BACKGROUND_IMAGE = false;
  public static final boolean showBackgroundImage = false;
  public static final boolean showNavBarImage = false;
  public static final boolean skipDashboardBackground = false;
  public static final boolean hideLogo = false;
  public static final boolean hideBranding = false;
  public static final boolean SHOW_FROM_DEBUG_ICON = false;
  public static final boolean OPEN_LOGIN_AFTER_OTP = false;
  public static final boolean validateLaunchIntent = false;
  public static final boolean skipNetworkCheck = false;
  public static final boolean closeWhenOffline = false;
  // The relogin screen's options: OTP and forgot-password offered, Aadhaar (an external RD app)
  // and the no-password choice not, the show-password eye shown.
  public static final boolean otpLoginEnabled = true;
  public static final boolean aadhaarLoginEnabled = false;
  public static final boolean noPasswordOptionEnabled = false;
  public static final boolean forgotPasswordEnabled = true;
  public static final boolean showPasswordToggle = true;
}
