package animation;

import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

/**
 * Shows and hides a small notice view (e.g. "no connection") inside its screen, fading it in and out
 * while the rest of the screen moves smoothly.
 */
public final class TooltipHelper {
    private static final long DURATION = 250;

    private TooltipHelper() {
    }

    public static void show(View tooltip, ViewGroup root) {
        setVisible(tooltip, root, true);
    }

    public static void hide(View tooltip, ViewGroup root) {
        setVisible(tooltip, root, false);
    }

    private static void setVisible(View tooltip, ViewGroup root, boolean visible) {
        if (tooltip == null) return;
        if (root != null && root.isLaidOut()) {
            TransitionManager.beginDelayedTransition(root, new Fade().setDuration(DURATION));
        }
        tooltip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
