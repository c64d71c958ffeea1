/*
 * Static helpers for the soft keyboard and for int values in the app's shared preferences file.
 * The core calls are setupHideKeyboard, which wires touch listeners through a view tree,
 * hideKeyboard for an activity or a view, showKeyboard and showKeyboardForView, and getIntPref and
 * putIntPref. Most of the remaining public methods forward to one of these unchanged. Nothing is
 * cached between calls: each call looks up the InputMethodManager or SharedPreferences again.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util3.LogHelper;

public class KeyboardUtils {
    private static final String TAG = "KeyboardUtils";

    /**
     * Reads from the same preferences file AvatarLoader uses for saved group avatar paths;
     * defaultValue is returned when the key is absent.
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        return sharedPrefs.getInt(key, defaultValue);
    }

    /**
     * Process touch event listener for an activity for hiding keyboard
     */
    public static void setupHideKeyboard(View view, final Activity activity) {
        //Hide Android keyboard when touch outside of EditText
        if (view != null && activity != null) {
            // setOnTouchListener replaces any listener already set on the view. The listener
            // returns false, so the touch is not consumed and the view still handles it as usual.
            // EditText views get no listener, so tapping them does not close the keyboard.
            if (!(view instanceof EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        KeyboardUtils.hideKeyboard(activity);
                        return false;
                    }

                });
            }
            //If this is Viewgroup instance, then supply this func to touch event listener
            if (view instanceof ViewGroup) {
                // Recurses into every child, so the whole tree under view is wired in one call;
                // views added later are not covered.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    setupHideKeyboard(innerView, activity);
                }
            }
        }
    }


    public static void hideKeyboard(Activity activity) {
        //Find the currently focused view, so we can grab the correct window token from it.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to use and nothing is hidden; any
            // exception from the system service is logged and swallowed.
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Hides the keyboard shown for the given view
     */
    public static void hideKeyboardForView(EditText view, Context context) {
        // Uses the given view's window token rather than the focused view's, and catches no
        // exceptions.
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        // apply writes asynchronously, so a read right after sees the new value in memory while
        // the disk write may still be pending.
        sharedPrefs.edit().putInt(key, value).apply();
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles with SHOW_FORCED before asking to show for editText, and requests focus only
            // afterwards; showKeyboardForView instead focuses first and toggles with no show
            // flags.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            editText.requestFocus();
        }
    }

    public static void showKeyboardForView(Activity activity, View editText) {
        if (activity != null && editText != null) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    public static void hide(Activity activity) {
        hideKeyboard(activity);
    }

    /** Hides the keyboard shown for the given view. */
    public static void hideKeyboard(View view, Context context) {
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFromView(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void hideSoftKeyboard(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void setupUI(View view, Activity activity) {
        setupHideKeyboard(view, activity);
    }

    public static void setupHideOnTouch(View view, Activity activity) {
        setupHideKeyboard(view, activity);
    }

    public static void setupKeyboardHiding(View view, Activity activity) {
        setupHideKeyboard(view, activity);
    }

    public static void setupTouchToHideKeyboard(View view, Activity activity) {
        setupHideKeyboard(view, activity);
    }

    public static void hideKeyboardOnTouch(View view, Activity activity) {
        setupHideKeyboard(view, activity);
    }

    public static void bindKeyboardDismiss(View view, Activity activity) {
        setupHideKeyboard(view, activity);
    }

    /** Hides the keyboard as soon as the user starts scrolling the list. */
    public static void hideKeyboardOnScroll(RecyclerView recyclerView, final Activity activity) {
        if (recyclerView == null || activity == null) return;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Only the start of a user drag hides the keyboard; settling after a fling and
                // programmatic scrolls do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard(activity);
                }
            }
        });
    }

    public static void focusAndShowKeyboard(Activity activity, View editText) {
        showKeyboardForView(activity, editText);
    }

    public static void showKeyboardOnFocus(Activity activity, View editText) {
        showKeyboardForView(activity, editText);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getIntPref(context, key, defaultValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        putIntPref(context, key, value);
    }

    public static void saveIntPref(Context context, String key, int value) {
        putIntPref(context, key, value);
    }
}
