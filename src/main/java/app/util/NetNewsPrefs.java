/*
 * Wraps the app-private "NetNews_preferences" store; getInstance builds a new wrapper on every
 * call, and clear empties the store.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NetNewsPrefs {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private boolean initialized = true;

    public NetNewsPrefs(Context context) {
        this.preferences = context.getSharedPreferences("NetNews_preferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();

    }

    public static NetNewsPrefs getInstance(Context context) {
        return new NetNewsPrefs(context);
    }

    public void clear() {
        if (preferences != null) {
            // Uses a fresh editor; apply updates memory at once and writes to disk in the
            // background.
            preferences.edit().clear().apply();
        }
    }

}
