/*
 * Offers static hooks for controller setup and event tracking, both of which return at once and
 * ignore every argument.
 */
package app.util3;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.Map;

public class ControllerHelper {

    // No-op.
    public static void initController(ApplicationController appController) {
    }

    // No-op.
    public static void trackEvent(ApplicationController appController, String eventTitle, Map<String, Object> parameters) {
    }
}
