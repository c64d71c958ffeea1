/*
 * Wraps one private SharedPreferences file, writing through a single editor created in the
 * constructor. Each put and remove goes into that shared editor and is written at once with a
 * synchronous commit while autoCommit is true, which is its starting value. clear instead uses a
 * new editor and an asynchronous apply. getInt, getLong and getString return the given default if
 * the read throws. A string list is stored as a size entry plus one string entry per index.
 */
package app.common.imageutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import com.jalrolix.mocha.app.ApplicationController;

public class PrefsStore {

    /**
     * When true, each write method commits right away; when false, changes wait in the shared
     * editor.
     */
    private boolean autoCommit = true;
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * One editor serves the object's whole lifetime, so edits from all write methods collect in it
     * until a commit.
     */
    private final SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public PrefsStore(Context context, String prefsName) {
        if (context != null) {
            this.context = context;
        } else {
            // A null context falls back to the application context.
            this.context = ApplicationController.getInstance();
        }
        preferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Opens the app-wide preferences file named by the fixed string below.
     */
    public static PrefsStore create(Context context) {
        return new PrefsStore(context, "com.jalrolix.mocha35");
    }

    public void remove(String key) {
        if (editor != null) {
            editor.remove(key);
            if (autoCommit) {
                commit();
            }
        }
    }

    private void commit() {
        if (editor != null) {
            // commit writes to disk on the calling thread and returns whether it succeeded; that
            // result is ignored here.
            editor.commit();
        }
    }

    public void clear() {
        // A fresh editor is used, so edits still pending in the shared editor are not cleared, and
        // apply writes in the background.
        if (preferences != null) preferences.edit().clear().apply();
    }

    public int getInt(String key, int defValue) {
        int result = defValue;
        try {
            // A key stored with another type throws ClassCastException, which is caught so the
            // default is returned.
            result = preferences.getInt(key, defValue);
        } catch (Exception e) {
            AppLogger.logError("SharedPref", e);
        }
        return result;
    }

    public ArrayList<String> getStringList(String key) {

        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            // For key "tags" holding two items, the entries are List#String#Sizetags = 2,
            // List#String#Item0tags and List#String#Item1tags. A missing size reads as 0 and gives
            // an empty list.
            int size = preferences.getInt("List#String#Size" + key, 0);
            for (int i = 0; i < size; i++) {
                list.add(preferences.getString("List#String#Item" + i + key, ""));
            }
        }
        return list;
    }

    public long getLong(String key, long defValue) {
        long result = defValue;
        try {
            result = preferences.getLong(key, defValue);
        } catch (Exception e) {
            AppLogger.logError("SharedPref", e);
        }
        return result;
    }

    public String getString(String key, String defValue) {
        String result = defValue;
        try {
            result = preferences.getString(key, defValue);
        } catch (Exception e) {
            AppLogger.logError("SharedPref", e);
        }
        return result;
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        if (autoCommit) {
            commit();
        }
    }

    public void putStringList(String key, ArrayList<String> list) {

        if (!TextUtils.isEmpty(key)) {
            // Old items are removed first so a shorter new list leaves no stale entries. A null
            // list removes the items and the size key, and it then reads back as an empty list.
            int oldSize = preferences.getInt("List#String#Size" + key, 0);
            if (oldSize > 0) {
                editor.remove("List#String#Size" + key);
                for (int i = 0; i < oldSize; i++) {
                    editor.remove("List#String#Item" + i + key);
                }
            }
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    editor.putString("List#String#Item" + i + key,
                            list.get(i));
                }
                editor.putInt("List#String#Size" + key,
                        list.size());
            }
            if (autoCommit) {
                commit();
            }
        }
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        if (autoCommit) {
            commit();
        }
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        if (autoCommit) {
            commit();
        }
    }
}
