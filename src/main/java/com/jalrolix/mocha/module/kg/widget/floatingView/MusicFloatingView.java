package com.jalrolix.mocha.module.kg.widget.floatingView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * The small floating music control drawn over other screens while music plays. One view at a
 * time is held; hide keeps it attached but invisible, dismiss detaches it for good.
 */
public class MusicFloatingView {
    private static WeakReference<View> floatingView;

    private MusicFloatingView() {
    }

    /** Attaches the view as a floating overlay, replacing any earlier one. */
    public static void show(Context context, View view) {
        dismiss(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        view.setVisibility(View.VISIBLE);
        getWindowManager(context).addView(view, params);
        floatingView = new WeakReference<>(view);
    }

    /** True while a floating view is attached and visible. */
    public static boolean isShowing() {
        View view = floatingView == null ? null : floatingView.get();
        return view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
    }

    /** Makes the floating view invisible; it stays attached and can be shown again. */
    public static void hide(Context context) {
        View view = floatingView == null ? null : floatingView.get();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Detaches the floating view, if any. */
    public static void dismiss(Context context) {
        View view = floatingView == null ? null : floatingView.get();
        floatingView = null;
        if (view != null && view.getWindowToken() != null) {
            getWindowManager(context).removeViewImmediate(view);
        }
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
