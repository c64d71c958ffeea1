package uikit;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha35.R;

/**
 * A short help text shown in a bubble at a point of the screen (e.g. under a question icon). A tap
 * anywhere outside closes it.
 */
public final class TipPopup {
    private static final int PADDING_DP = 12;
    private static final int MAX_WIDTH_DP = 280;

    private TipPopup() {
    }

    /**
     * x and y are in the window's coordinates, y being the anchor's top; the bubble opens just
     * below the anchor, its left edge at x (moved left when it would run off the screen).
     */
    public static PopupWindow show(Activity activity, String text, float x, float y, View anchor) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return null;
        }
        int padding = dp(activity, PADDING_DP);
        TextView tipText = new TextView(activity);
        tipText.setText(text);
        tipText.setTextColor(ContextCompat.getColor(activity, R.color.white));
        tipText.setPadding(padding, padding, padding, padding);
        tipText.setMaxWidth(dp(activity, MAX_WIDTH_DP));
        tipText.setBackground(ContextCompat.getDrawable(activity, R.drawable.tooltip_frame_dark));

        final PopupWindow popup = new PopupWindow(tipText, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        tipText.setOnClickListener(v -> popup.dismiss());

        tipText.measure(View.MeasureSpec.makeMeasureSpec(dp(activity, MAX_WIDTH_DP), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int left = (int) x;
        if (left + tipText.getMeasuredWidth() > screenWidth) {
            left = Math.max(0, screenWidth - tipText.getMeasuredWidth());
        }
        int top = (int) y + anchor.getHeight();
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, left, top);
        return popup;
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
