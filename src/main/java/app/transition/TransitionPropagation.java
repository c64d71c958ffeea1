package app.transition;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionValues;

/**
 * This class is used to define transition propagation, the delay before a transition
 * starts on each target view.
 */
public abstract class TransitionPropagation {

    /**
     * Retrieve properties from {@code transitionValues} or capture values yourself.
     *
     * @param transitionValues The values captured for the view
     */
    public abstract void captureValues(@NonNull TransitionValues transitionValues);

    /**
     * @return Array of properties that you are interested in.
     */
    @NonNull
    public abstract String[] getPropagationProperties();

    /**
     * Returns the time in
     * milliseconds until the transition should start.
     *
     * @param sceneRoot  the ViewGroup whose children we're in.
     * @param transition the Transition that is being used
     * @param startValues  values for the View captured prior to the start of the
     *                   transition
     * @param endValues    values for the View captured at the end of the
     *                   transition
     * @return the delay in milliseconds until the Transition should be started.
     */
    public abstract long getStartDelay(@NonNull ViewGroup sceneRoot, @NonNull Transition transition,
                                       @Nullable TransitionValues startValues,
                                       @Nullable TransitionValues endValues);
}
