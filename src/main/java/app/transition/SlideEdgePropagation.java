package app.transition;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionValues;
import com.transitionseverywhere.utils.ViewUtils;

/**
 * Delays each target in proportion to how far it sits from the side opposite slideEdge, plus its
 * offset from the epicenter on the other axis, scaled to the scene root's size and divided by
 * durationFactor.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SlideEdgePropagation extends VisibilityPropagation {

    private float durationFactor = 3;
    private int slideEdge = Gravity.BOTTOM;

    public SlideEdgePropagation() {
    }

    @Override
    public long getStartDelay(@NonNull ViewGroup sceneRoot, @NonNull Transition
            transition, @Nullable TransitionValues startValues, @Nullable TransitionValues
                                              endValues) {
        // With no values on either side there is no view to place, so no delay.
        if ((startValues == null && endValues == null)) {
            return 0;
        }

        int directionMultiplier = 1;
        TransitionValues view_values = endValues;
        Rect epicenter = transition.getEpicenter();

        // Disappearing views are placed by their start values and get a negated delay. When
        // startValues is null, getViewVisibility returns GONE, so appearing views use endValues.
        if (endValues == null || getViewVisibility(startValues) == View.VISIBLE) {
            directionMultiplier = -1;
            view_values = startValues;
        }

        int left, top;
        // Both are -1 when no center was captured.
        left = getViewCenterX(view_values);
        top = getViewCenterY(view_values);

        int[] window_pos = new int[2];
        sceneRoot.getLocationOnScreen(window_pos);
        // Translation is added in the same way as in captureValues, so the bounds and the view
        // centers share one screen coordinate space.
        window_pos[0] += Math.round(sceneRoot.getTranslationX());
        window_pos[1] += Math.round(sceneRoot.getTranslationY());

        int pleft = window_pos[0];
        int ptop = window_pos[1];
        int pright = pleft + sceneRoot.getWidth();
        int pbottom = ptop + sceneRoot.getHeight();

        int epicenterX;
        int epicenterY;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            // With no epicenter, the center of the scene root is used.
            epicenterX = (pleft + pright) / 2;
            epicenterY = (ptop + pbottom) / 2;
        }

        // With slideEdge BOTTOM, a root height of 1000, a top of 0, a view center y of 400 and a
        // view on the epicenter's x, the distance is 400 and the fraction is 0.4.
        float distance_fraction =
                (float) calculateDistance(sceneRoot, left, top, epicenterX, epicenterY, pleft, ptop,
                        pright, pbottom)
                        / getSideLength(sceneRoot);

        long duration = transition.getDuration();
        // A negative duration means none was set, so 300 ms is assumed. With the default factor of
        // 3 and a fraction of 0.4, the delay is 300 / 3 * 0.4 = 40 ms.
        if (duration < 0) {
            duration = 300L;// default duration
        }
        return Math.round((duration * directionMultiplier / durationFactor * distance_fraction));
    }


    /**
     * Sets the side of the scene root from which the propagation distance is measured.
     *
     * @param sideEdge One of {@link Gravity#START}, {@link Gravity#END}, {@link Gravity#LEFT},
     *                 {@link Gravity#TOP}, {@link Gravity#RIGHT}, and {@link Gravity#BOTTOM}.
     */
    public void setSlideEdge(int sideEdge) {
        // The value is not checked. An edge not handled in calculateDistance yields a distance of
        // 0 and so no delay.
        slideEdge = sideEdge;
    }

    /**
     * Returns the width of the scene root for a horizontal slide edge and its height otherwise.
     *
     * @param sceneRoot The ViewGroup to calculate the size of.
     * @return The width if the edge is horizontal and the height if the edge is vertical.
     */
    @SuppressLint("RtlHardcoded")
    private int getSideLength(@NonNull ViewGroup sceneRoot) {
        // START and END count as horizontal, whatever the layout direction.
        return (slideEdge == Gravity.LEFT || slideEdge == Gravity.RIGHT
                || slideEdge == Gravity.START || slideEdge == Gravity.END)
                ? sceneRoot.getWidth() : sceneRoot.getHeight();
    }

    /**
     * Calculates the distance of the view from the side opposite to slideEdge plus its offset
     * from the epicenter along the other axis.
     *
     * @param sceneRoot The ViewGroup to calculate the distance across.
     * @param viewX     The X coordinate of the View
     * @param viewY     The Y coordinate of the View
     * @param epicenterX  The X coordinate of the epicenter
     * @param epicenterY  The Y coordinate of the epicenter
     * @param left      The left of the ViewGroup.
     * @param top       The top of the ViewGroup.
     * @param right     The right of the ViewGroup.
     * @param bottom    The bottom of the ViewGroup.
     * @return The distance of the view from the side opposite to slideEdge plus its offset
     * from the epicenter along the other axis, or 0 for an unknown edge.
     */
    @SuppressLint("RtlHardcoded")
    private int calculateDistance(@NonNull View sceneRoot, int viewX, int viewY,
                                  int epicenterX, int epicenterY,
                                  int left, int top, int right, int bottom) {
        final int edge;
        // START and END are resolved to LEFT or RIGHT from the scene root's layout direction, so
        // the distance follows RTL layouts.
        if (slideEdge == Gravity.START) {
            if (ViewUtils.isRtl(sceneRoot)) {
                edge = Gravity.RIGHT;
            } else {
                edge = Gravity.LEFT;
            }
        } else if (slideEdge == Gravity.END) {
            if (!ViewUtils.isRtl(sceneRoot)) {
                edge = Gravity.RIGHT;
            } else {
                edge = Gravity.LEFT;
            }
        } else {
            edge = slideEdge;
        }

        switch (edge) {
            // For LEFT, distance is counted from the right side, so views nearest the right get
            // the smallest distance.
            case Gravity.LEFT: {
                int x = right - viewX;
                return x + Math.abs(epicenterY - viewY);
            }
            case Gravity.TOP: {
                int y = bottom - viewY;
                return y + Math.abs(epicenterX - viewX);
            }
            case Gravity.RIGHT: {
                int x = viewX - left;
                return x + Math.abs(epicenterY - viewY);
            }
            case Gravity.BOTTOM: {
                int y = viewY - top;
                return y + Math.abs(epicenterX - viewX);
            }
        }
        // Any edge other than the four sides gives 0.
        return 0;
    }
}
