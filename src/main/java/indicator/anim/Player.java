/*
 * Turns the view state into a configured indicator animation and either starts it or sets it to a
 * given progress. reset and setProgress set the interactive flag and the progress; playAnimation
 * then switches on the state's animation type and calls the matching start method. Each start
 * method reads positions, sizes and duration from the same state, configures the factory's shared
 * animation and records it as the current animator. The state's own isInteractive picks which pair
 * of positions to animate between, while this class's interactive field picks between setProgress
 * and start.
 */
package indicator.anim;

import androidx.annotation.NonNull;

import animation2.AnimationType;
import animation2.BaseAnimator;
import state.Orientation;
import state.ViewState;
import utils.DimensionUtil;

/**
 * Plays the animation type selected in the view state, either started right away
 * or set to a given progress when driven interactively.
 */
public class Player {

    private AnimatorFactory animatorFactory;
    /**
     * The last animation configured, which cancel acts on; a NONE selection leaves it unchanged.
     */
    private BaseAnimator animator;

    private ViewState config;
    private AnimatorFactory.ValueListener listener;

    /**
     * Read by every start method, so it must be set before playAnimation runs, as reset and
     * setProgress do.
     */
    private float progress;
    private boolean interactive;

    /**
     * The same listener goes to the factory, where every animation reports to it, and is used here
     * directly for NONE.
     */
    public Player(@NonNull ViewState state, @NonNull AnimatorFactory.ValueListener updateListener) {
        animatorFactory = new AnimatorFactory(updateListener);
        listener = updateListener;
        config = state;
    }

    private void playAnimation() {
        AnimationType animationType = config.getAnimationType();

        switch (animationType) {
            case NONE:
                // No animation runs; the listener gets null in place of a value.
                listener.onValueUpdated(null);
                break;


            case COLOR:
                startColorAnimation();
                break;

            case SCALE:
                startScaleAnimation();
                break;

            case WORM:
                startWormAnimation();
                break;

            case FILL:
                startFillAnimation();
                break;

            case SLIDE:
                startSlideAnimation();
                break;

            case THIN_WORM:
                startThinWormAnimation();
                break;

            case DROP:
                startDropAnimation();
                break;

            case SWAP:
                startSwapAnimation();
                break;

            case SCALE_DOWN:
                startScaleDownAnimation();
                break;
        }
    }

    /**
     * Takes the state's count as the selected color and its current position as the unselected
     * color, and passes them to withColors with the unselected value first.
     */
    private void startColorAnimation() {
        int selectedColor = config.getCount();
        int unselectedColor = config.getCurrentPosition();
        long duration = config.getAnimationDuration();

        BaseAnimator anim = animatorFactory.getColorAnimation()
                .withColors(unselectedColor, selectedColor)
                .setDuration(duration);

        // The player's own interactive flag, not the state's, decides whether the animation is set
        // to the stored progress or started from the beginning.
        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    private void startDropAnimation() {

        // When the state is interactive, the drop runs from the selected to the next position;
        // otherwise it runs from the previous to the selected position. Both values are then
        // converted to pixels.
        int selectedPosition = config.isInteractive() ? config.getSelectedPosition() : config.getPreviousPosition();
        int nextPosition = config.isInteractive() ? config.getNextPosition() : config.getSelectedPosition();
        selectedPosition = DimensionUtil.toPixels(config, selectedPosition);
        nextPosition = DimensionUtil.toPixels(config, nextPosition);

        int width = config.getWidth();
        int height = config.getHeight();
        Orientation orientation = config.getOrientation();

        // The dot size is the width for a horizontal indicator and the height otherwise.
        int dotSize;
        if (orientation == Orientation.HORIZONTAL) {
            dotSize = width;
        } else {
            dotSize = height;
        }
        int radius = config.getRadius();
        long duration = config.getAnimationDuration();

        // With radius 6 and dot size 40, the three sizes passed are 6 * 3 + 40 = 58, 6 + 40 = 46,
        // and 6.
        BaseAnimator anim = animatorFactory.getDropAnimation()
                .setDropDuration(duration)
                .withDropSizes(
                        selectedPosition,
                        nextPosition,
                        radius * 3 + dotSize,
                        radius + dotSize,
                        radius
                );

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    private void startFillAnimation() {

        // Passes the state's current position and count to withSizes, current position first,
        // followed by the radius and stroke width.
        int currentPosition = config.getCount();
        int selectedPosition = config.getCurrentPosition();
        int radius = config.getRadius();
        int stroke = config.getStrokeWidth();
        long duration = config.getAnimationDuration();

        BaseAnimator anim = animatorFactory.getFillAnimation()
                .withSizes(selectedPosition, currentPosition, radius, stroke)
                .setDuration(duration);

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    /**
     * Takes the same two values as the fill animation, in the same order, plus the radius and the
     * state's scale factor.
     */
    private void startScaleAnimation() {
        int currentPosition = config.getCount();
        int selectedPosition = config.getCurrentPosition();
        int radius = config.getRadius();
        float scaleFactor = config.getScaleFactor();
        long duration = config.getAnimationDuration();

        BaseAnimator anim = animatorFactory.getScaleAnimation()
                .withScale(selectedPosition, currentPosition, radius, scaleFactor)
                .setDuration(duration);

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    /**
     * Uses the same inputs as the scale animation but drives the separate scale-down animation
     * object.
     */
    private void startScaleDownAnimation() {
        int currentPosition = config.getCount();
        int selectedPosition = config.getCurrentPosition();
        int radius = config.getRadius();
        float scaleFactor = config.getScaleFactor();
        long duration = config.getAnimationDuration();

        BaseAnimator anim = animatorFactory.getScaleDownAnimation()
                .withScale(selectedPosition, currentPosition, radius, scaleFactor)
                .setDuration(duration);

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    /**
     * The slide needs only the two pixel positions and the duration.
     */
    private void startSlideAnimation() {
        int selectedPosition = config.isInteractive() ? config.getSelectedPosition() : config.getPreviousPosition();
        int nextPosition = config.isInteractive() ? config.getNextPosition() : config.getSelectedPosition();
        selectedPosition = DimensionUtil.toPixels(config, selectedPosition);
        nextPosition = DimensionUtil.toPixels(config, nextPosition);
        long duration = config.getAnimationDuration();

        BaseAnimator anim = animatorFactory.getSlideAnimation()
                .withPositions(selectedPosition, nextPosition)
                .setDuration(duration);

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    /**
     * Takes the same inputs as the slide but drives the separate swap animation object.
     */
    private void startSwapAnimation() {
        int selectedPosition = config.isInteractive() ? config.getSelectedPosition() : config.getPreviousPosition();
        int nextPosition = config.isInteractive() ? config.getNextPosition() : config.getSelectedPosition();
        selectedPosition = DimensionUtil.toPixels(config, selectedPosition);
        nextPosition = DimensionUtil.toPixels(config, nextPosition);
        long duration = config.getAnimationDuration();

        BaseAnimator anim = animatorFactory.getSwapAnimation()
                .withPositions(selectedPosition, nextPosition)
                .setDuration(duration);

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    private void startThinWormAnimation() {

        // For example, moving from position 1 to 3 gives reverse true, moving from 3 to 1 gives
        // false, and equal positions give false.
        int selectedPosition = config.isInteractive() ? config.getSelectedPosition() : config.getPreviousPosition();
        int nextPosition = config.isInteractive() ? config.getNextPosition() : config.getSelectedPosition();
        // Direction is decided on the positions, before converting them to pixels
        boolean reverse = nextPosition > selectedPosition;
        selectedPosition = DimensionUtil.toPixels(config, selectedPosition);
        nextPosition = DimensionUtil.toPixels(config, nextPosition);

        int radius = config.getRadius();
        long duration = config.getAnimationDuration();

        // Besides both positions, the thin worm takes the radius and the direction, and its
        // duration is set through setWormDuration.
        BaseAnimator anim = animatorFactory.getThinWormAnimation()
                .animateTo(selectedPosition, nextPosition, radius, reverse)
                .setWormDuration(duration);

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    /**
     * Takes the same inputs as the thin worm but drives the SlideAnimator returned by
     * getWormAnimation.
     */
    private void startWormAnimation() {
        int selectedPosition = config.isInteractive() ? config.getSelectedPosition() : config.getPreviousPosition();
        int nextPosition = config.isInteractive() ? config.getNextPosition() : config.getSelectedPosition();
        // Direction is decided on the positions, before converting them to pixels
        boolean reverse = nextPosition > selectedPosition;
        selectedPosition = DimensionUtil.toPixels(config, selectedPosition);
        nextPosition = DimensionUtil.toPixels(config, nextPosition);

        int radius = config.getRadius();
        long duration = config.getAnimationDuration();

        BaseAnimator anim = animatorFactory.getWormAnimation()
                .animateTo(selectedPosition, nextPosition, radius, reverse)
                .setWormDuration(duration);

        if (interactive) {
            anim.setProgress(progress);
        } else {
            anim.start();
        }

        animator = anim;
    }

    /**
     * Resets the progress and plays the selected animation from the beginning.
     */
    public void reset() {
        interactive = false;
        progress = 0;
        playAnimation();
    }

    /**
     * Cancels only the most recently configured animator, and does nothing before any animation
     * has been configured.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Interactively sets the animation progress and plays the selected animation at it.
     */
    public void setProgress(float value) {
        interactive = true;
        progress = value;
        playAnimation();
    }
}
