package app.config;

import app.helper.AppConstants;

/**
 * The app name sent to the servers in the APPNAME header.
 */
public class AppNameConfig {
    public static final String APP_NAME = AppConstants.appName;
}
