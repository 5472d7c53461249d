package pl.jalnenor.claritine.claritineallergy.tools;

/**
 * Credentials for the Basic auth header of the notification API and the device type sent when
 * the device registers.
 */
public class AppConstants {

    public static final String API_USER = "mobile";

    public static final String API_PASSWORD = "mobile-password";

    public static final String deviceType = "android";
}
