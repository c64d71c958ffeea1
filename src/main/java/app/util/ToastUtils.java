/*
 * Passes messages to ToastUtil.show; the resource variant first resolves the string ID through the
 * context.
 */
package app.util;

import android.content.Context;

import toast.ToastUtil;

public class ToastUtils {
    public static void showToastFromResource(Context context, int messageId) {
        if (context != null) {
            ToastUtil.show(context, context.getString(messageId));
        } else {
            // Without a context no string can be resolved, so an empty message is passed.
            ToastUtil.show(context, "");
        }
    }

    public static void showToast(Context context, String message) {
        ToastUtil.show(context, message);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        ToastUtil.show(context, message);
    }
}
