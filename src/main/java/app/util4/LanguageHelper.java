/*
 * Stores a chosen language code in private SharedPreferences and applies it by returning a Context
 * whose configuration carries that locale, also setting the JVM default locale. Callers must use
 * the returned Context; the one passed in keeps its old resources. When nothing has been saved,
 * the default locale's language is used. The remaining public methods are aliases for two paths,
 * read-and-apply and save-and-apply.
 */
package app.util4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageHelper {

    private static String getSystemLanguage() {
        String lang = "";
        try {
            Locale current = Locale.getDefault();
            // Any failure reading the default locale leaves the initial value in place.
            if (!TextUtils.isEmpty(current.getLanguage()))
                lang = current.getLanguage();
        } catch (Exception e) {
        }
        return lang;
    }

    public static String getSavedLanguage(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        // The system language is only a fallback here and is not written back to the preferences.
        String language = mSharedPreferences.getString("language_key", getSystemLanguage());
        return language;
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        // commit writes synchronously, so a read right after sees the new value; the lint
        // suppression covers choosing commit over apply.
        mSharedPreferences.edit().putString("language_key", value).commit();
    }

    /**********************************************************************************************
     * Context wrapper
     **********************************************************************************************/
    public static Context applySavedLocale(Context context) {
        String language = getSavedLanguage(context);
        return updateLocale(context, language);
    }

    public static Context setNewLocale(Context context, String language) {
        // Saved before applying so later applySavedLocale calls pick up the same language.
        saveLanguage(context, language);
        return updateLocale(context, language);
    }

    public static Context wrapContext(Context context) {
        return applySavedLocale(context);
    }

    public static String getLanguage(Context context) {
        return getSavedLanguage(context);
    }

    public static String getCurrentLanguage(Context context) {
        return getSavedLanguage(context);
    }

    public static Context setLanguage(Context context, String language) {
        return setNewLocale(context, language);
    }

    private static Context updateLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the process-wide default, affecting locale-dependent formatting anywhere after
        // this call.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Copies the current configuration so the new context differs only in its locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
