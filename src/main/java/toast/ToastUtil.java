/*
 * Shows short messages as toasts, either the platform's plain one or a styled box built in code.
 * Each public entry drops a null context or an empty message. It then switches to the application
 * context and hands the drawing to onMain, so the Toast is always built on the main thread. The
 * show, showErrorToast, showSuccessToast and showToastWithStyle entries each pass straight on to
 * showToast or showCustomToast.
 */
package toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts of the app: plain ones, and styled ones (done, error, custom image) drawn as a dark
 * rounded box with an icon beside the text. Toasts may be requested from any thread.
 */
public class ToastUtil {

    /**
     * normal and any other style without a case below get no icon. done and error use fixed
     * framework drawables, and only customImage reads the caller's iconRes.
     */
    public enum ToastStyle {
        normal,
        done,
        error,
        customImage
    }

    private static final int DONE_ICON = android.R.drawable.checkbox_on_background;
    private static final int ERROR_ICON = android.R.drawable.ic_dialog_alert;

    /**
     * On the main thread the runnable runs at once. From any other thread it is posted to a new
     * Handler on the main looper, so the toast appears only after the main thread's current work.
     */
    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        // Using the application context keeps the toast from holding an Activity. The call falls
        // back to the given context when getApplicationContext returns null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        onMain(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
    }

    public static void showErrorToast(Context context, String message) {
        showToastWithStyle(context, message, Toast.LENGTH_SHORT, 0, ToastStyle.error);
    }

    public static void showSuccessToast(Context context, String message) {
        showToastWithStyle(context, message, Toast.LENGTH_SHORT, 0, ToastStyle.done);
    }

    /** duration: Toast.LENGTH_SHORT or LENGTH_LONG; iconRes is used by the customImage style. */
    public static void showToastWithStyle(Context context, String message, int duration, int iconRes, ToastStyle style) {
        showCustomToast(context, message, duration, iconRes, style);
    }

    public static void showCustomToast(Context context, String message, int duration, int iconRes, ToastStyle style) {
        if (context == null || TextUtils.isEmpty(message)) return;
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        onMain(() -> {
            // 0 means no icon, so no ImageView is added. A customImage call with iconRes 0 gives a
            // text-only box.
            int icon = 0;
            if (style == ToastStyle.done) icon = DONE_ICON;
            else if (style == ToastStyle.error) icon = ERROR_ICON;
            else if (style == ToastStyle.customImage) icon = iconRes;
            float density = app.getResources().getDisplayMetrics().density;
            // Sizes are written in dp and scaled by density. At density 2.0, for example, the
            // padding is 24 px, the icon 48 px and its right margin 12 px.
            int pad = (int) (12 * density);

            LinearLayout box = new LinearLayout(app);
            box.setOrientation(LinearLayout.HORIZONTAL);
            box.setGravity(Gravity.CENTER_VERTICAL);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.argb(220, 40, 40, 40));
            bg.setCornerRadius(8 * density);
            box.setBackground(bg);
            if (icon != 0) {
                ImageView image = new ImageView(app);
                image.setImageResource(icon);
                int size = (int) (24 * density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = pad / 2;
                box.addView(image, lp);
            }
            TextView text = new TextView(app);
            text.setTextColor(Color.WHITE);
            text.setText(message);
            box.addView(text);

            Toast toast = new Toast(app);
            // Any duration other than LENGTH_LONG becomes LENGTH_SHORT, so a value like 5000 shows
            // a short toast.
            toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(box);
            toast.show();
        });
    }
}
