/*
 * Holds nine animation fields, each wired to the same value listener given to the constructor;
 * that listener may be null and is passed on unchanged. Because every getter returns the stored
 * object rather than a new one, reconfiguring an animation through one caller also changes what
 * every earlier caller holds.
 */
package indicator.anim;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import animation2.ColorAnimation;
import animation2.DropAnimation;
import animation2.FillAnimation;
import animation2.ScaleAnimation;
import animation2.ScaleDownAnimation;
import animation2.SlideAnimation;
import animation2.SlideAnimator;
import animation2.SwapAnimation;
import animation2.ThinWormAnimation;
import value.RenderConfig;

/**
 * Creates each animation on first use and reuses it afterwards.
 */
public class AnimatorFactory {

    /**
     * Each field stays null until its getter first runs.
     */
    private ColorAnimation colorAnimation;
    private DropAnimation dropAnimation;
    private FillAnimation fillAnimation;
    private ScaleAnimation scaleAnimation;
    private ScaleDownAnimation scaleDownAnimation;
    private SlideAnimation slideAnimation;
    private SwapAnimation swapAnimation;
    private ThinWormAnimation thinWormAnimation;
    private SlideAnimator wormAnimation;

    /**
     * Shared by every animation this factory creates.
     */
    private ValueListener controller;

    public AnimatorFactory(@Nullable ValueListener controller) {
        this.controller = controller;
    }

    @NonNull
    public ColorAnimation getColorAnimation() {
        if (colorAnimation == null) {
            colorAnimation = new ColorAnimation(controller);
        }
        return colorAnimation;
    }

    @NonNull
    public DropAnimation getDropAnimation() {
        if (dropAnimation == null) {
            dropAnimation = new DropAnimation(controller);
        }
        return dropAnimation;
    }

    @NonNull
    public FillAnimation getFillAnimation() {
        if (fillAnimation == null) {
            fillAnimation = new FillAnimation(controller);
        }
        return fillAnimation;
    }

    @NonNull
    public ScaleAnimation getScaleAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(controller);
        }
        return scaleAnimation;
    }

    @NonNull
    public ScaleDownAnimation getScaleDownAnimation() {
        if (scaleDownAnimation == null) {
            scaleDownAnimation = new ScaleDownAnimation(controller);
        }
        return scaleDownAnimation;
    }

    @NonNull
    public SlideAnimation getSlideAnimation() {
        if (slideAnimation == null) {
            slideAnimation = new SlideAnimation(controller);
        }
        return slideAnimation;
    }

    @NonNull
    public SwapAnimation getSwapAnimation() {
        if (swapAnimation == null) {
            swapAnimation = new SwapAnimation(controller);
        }
        return swapAnimation;
    }

    @NonNull
    public ThinWormAnimation getThinWormAnimation() {
        if (thinWormAnimation == null) {
            thinWormAnimation = new ThinWormAnimation(controller);
        }
        return thinWormAnimation;
    }

    /**
     * The worm animation is built as a SlideAnimator and stored in wormAnimation.
     */
    @NonNull
    public SlideAnimator getWormAnimation() {
        if (wormAnimation == null) {
            wormAnimation = new SlideAnimator(controller);
        }
        return wormAnimation;
    }

    /**
     * Receives the values of the running animation.
     */
    public interface ValueListener {
        /**
         * Player calls this directly with null when the selected animation type is NONE.
         */
        void onValueUpdated(@Nullable RenderConfig value);
    }
}
