package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalrolix.mocha.app.ApplicationController;

import java.lang.reflect.Type;

/**
 * Typed values in the app's preferences: each value is stored as JSON, so numbers, flags,
 * strings and whole objects (e.g. the search history) are read back as the class asked for.
 * A missing number reads as 0 and a missing flag as false, unless a default is given.
 */
public class PrefManager {

    private static final String PREFS_NAME = "com.jalrolix.reeng.app";

    private static PrefManager instance;
    private final Gson gson = new Gson();

    public static synchronized PrefManager getInstance() {
        if (instance == null) {
            instance = new PrefManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationController.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putValue(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            prefs().edit().putString(key, gson.toJson(value)).apply();
        }
    }

    public void put(String key, Object value) {
        putValue(key, value);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public <T> T getValue(String key, Class<T> type, T defaultValue) {
        String json = prefs().getString(key, null);
        if (json == null) return defaultValue;
        try {
            T value = gson.fromJson(json, type);
            return value == null ? defaultValue : value;
        } catch (JsonSyntaxException e) {
            return defaultValue;
        }
    }

    public <T> T getValue(String key, Class<T> type) {
        return getValue(key, type, defaultOf(type));
    }

    public <T> T get(String key, Class<T> type) {
        return getValue(key, type);
    }

    public <T> T get(String key, Class<T> type, T defaultValue) {
        return getValue(key, type, defaultValue);
    }

    /** A value of a generic type, e.g. a list; null when missing. */
    public <T> T getObject(String key, Type type) {
        String json = prefs().getString(key, null);
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T defaultOf(Class<T> type) {
        if (type == Long.class) return (T) Long.valueOf(0L);
        if (type == Integer.class) return (T) Integer.valueOf(0);
        if (type == Boolean.class) return (T) Boolean.FALSE;
        if (type == Float.class) return (T) Float.valueOf(0f);
        if (type == Double.class) return (T) Double.valueOf(0d);
        return null;
    }
}
