/*
 * Builds a fresh list from the configuration value on each call. A missing application instance or
 * an empty value gives an empty list.
 */
package helper;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers whose connection problems are tracked separately ("vip.list" in the server
 * configuration, comma separated).
 */
public final class VipHelper {

    private VipHelper() {
    }

    public static List<String> getVipList() {
        ArrayList<String> list = new ArrayList<>();
        ApplicationController app = ApplicationController.getInstance();
        String value = app == null ? null : app.getSettingsManager().getConfigValue("vip.list");
        if (!TextUtils.isEmpty(value)) {
            // Entries are trimmed and blank ones dropped; for example, "a, ,b" gives "a" and "b".
            for (String number : value.split(",")) {
                if (!TextUtils.isEmpty(number.trim())) {
                    list.add(number.trim());
                }
            }
        }
        return list;
    }
}
