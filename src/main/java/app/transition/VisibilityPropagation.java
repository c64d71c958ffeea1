/*
 * Records, for each view in a transition, its visibility and the screen position of its center in
 * the TransitionValues map under two keys, and reads them back for subclasses that compute start
 * delays. Visibility prefers the value already stored by a visibility transition under its own key
 * and falls back to the view's current visibility. Readers tolerate missing data: absent values
 * give View.GONE or -1.
 */
package app.transition;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transitionseverywhere.TransitionValues;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class VisibilityPropagation extends TransitionPropagation {

    private static final String PROPNAME_VISIBILITY =
            "android:visibilityPropagation:visibility";
    private static final String PROPNAME_VIEW_CENTER =
            "android:visibilityPropagation:center";
    private static final String[] PROPAGATION_PROPERTIES = {
            PROPNAME_VISIBILITY,
            PROPNAME_VIEW_CENTER,
    };

    /**
     * Index 0 is the x and 1 the y of the stored center; -1 when no values or no center were
     * captured.
     */
    private static int getCenterCoordinate(@Nullable TransitionValues transitionValues, int index) {
        if (transitionValues == null) {
            return -1;
        }
        int[] arr = (int[]) transitionValues.values.get(PROPNAME_VIEW_CENTER);
        if (arr == null) {
            return -1;
        }
        return arr[index];
    }

    /**
     * @see TransitionValues
     */
    @Override
    public void captureValues(@NonNull TransitionValues transitionValues) {
        View view = transitionValues.view;
        Integer visibility = (Integer) transitionValues.values.get("android:visibility:visibility");
        if (visibility == null) {
            // No changes to visibility, so we must use the current
            // visibility of the view.
            visibility = view.getVisibility();
        }
        transitionValues.values.put(PROPNAME_VISIBILITY, visibility);

        // The center includes translation. Example: a view on screen at (100, 200), translated by
        // (10, 0) and 50 by 40 px, stores (100 + 10 + 25, 200 + 0 + 20) = (135, 220).
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        loc[0] = loc[0] + Math.round(view.getTranslationX());
        loc[0] += view.getWidth() / 2;
        loc[1] = loc[1] + Math.round(view.getTranslationY());
        loc[1] += view.getHeight() / 2;
        transitionValues.values.put(PROPNAME_VIEW_CENTER, loc);
    }

    @NonNull
    @Override
    public String[] getPropagationProperties() {
        return PROPAGATION_PROPERTIES;
    }

    /**
     * Missing values count as GONE, so a view absent at one end of the transition is treated as
     * not visible there.
     */
    public int getViewVisibility(@Nullable TransitionValues values) {
        if (values == null) {
            return View.GONE;
        }
        Integer visibility = (Integer) values.values.get(PROPNAME_VISIBILITY);
        return visibility == null ? View.GONE : visibility;
    }

    public int getViewCenterX(TransitionValues values) {
        return getCenterCoordinate(values, 0);
    }


    public int getViewCenterY(TransitionValues values) {
        return getCenterCoordinate(values, 1);
    }
}
