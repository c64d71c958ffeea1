/*
 * Animates a horizontal range held in a RectValue as two back-to-back integer animations, each
 * taking half of the inherited duration, and passes the frame to the listener on each update.
 * animateTo rebuilds the AnimatorSet only when center, radius or direction differ from the last
 * call, seeds the frame with centerX minus radius to centerX plus radius, and queues the two
 * animators. The first moves one edge of the frame and the second the other, with reverse deciding
 * which edge is start and which is end. setProgress can then seek the set to a fraction by hand.
 */
package animation2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import app.model.stats.RectValue;
import indicator.anim.AnimatorFactory;

public class SlideAnimator extends BaseAnimator<AnimatorSet> {

    /**
     * Shared by both child animators and handed to the listener; animateTo mutates it rather than
     * replacing it.
     */
    private RectValue frame = new RectValue();
    int radius;
    int centerX;
    int centerY;
    int left;
    int right;
    boolean reverse;

    /**
     * Used as two from/to pairs rather than rectangle edges: left to top drives the first animator
     * and right to bottom the second.
     */
    class Bounds {
        final int left;
        final int top;
        final int right;
        final int bottom;

        Bounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }


    public SlideAnimator(@NonNull AnimatorFactory.ValueListener listener) {
        super(listener);
    }

    /**
     * Without reverse the first animator (hasAnimationEnd false) moves the start and the second
     * moves the end; with reverse the roles swap.
     */
    private void applyAnimatedValue(@NonNull RectValue rectF, @NonNull ValueAnimator animator, boolean hasAnimationEnd) {
        int value = (int) animator.getAnimatedValue();
        if (reverse) {
            if (hasAnimationEnd) {
                rectF.setRectStart(value);
            } else {
                rectF.setRectEnd(value);
            }
        } else {
            if (hasAnimationEnd) {
                rectF.setRectEnd(value);
            } else {
                rectF.setRectStart(value);
            }
        }
        if (listener != null) listener.onValueUpdated(rectF);
    }

    @NonNull
    @Override
    public AnimatorSet createSet() {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }

    @NonNull
    Bounds computeBounds(boolean reverse) {
        int left, top, right, bottom;
        // Example with centerX 50, centerY 30, radius 10: forward gives 40, 20, 60, 40, so the
        // first animator runs 40 to 20 and the second 60 to 40; reverse gives 60, 40, 40, 20.
        if (reverse) {
            left = centerX + radius;
            top = centerY + radius;
            right = centerX - radius;
            bottom = centerY - radius;
        } else {
            left = centerX - radius;
            top = centerY - radius;
            right = centerX + radius;
            bottom = centerY + radius;
        }
        return new Bounds(left, top, right, bottom);
    }

    /**
     * fromX is the start value and fromY the end value of one ofInt range.
     */
    ValueAnimator createAnimator(int fromX, int fromY, long duration, final boolean hasAnimationEnd, final RectValue frame) {
        ValueAnimator animator1 = ValueAnimator.ofInt(fromX, fromY);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.setDuration(duration);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyAnimatedValue(frame, animation, hasAnimationEnd);
            }
        });
        return animator1;
    }

    public SlideAnimator setDuration(long duration) {
        super.applyDuration(duration);
        return this;
    }

    /**
     * The stored fields start at 0 and false, so a first animateTo(0, 0, 0, false) builds no set
     * here.
     */
    boolean hasChanged(int centerX, int centerY, int radius, boolean reverse) {
        if (this.centerX != centerX) {
            return true;
        }
        if (this.centerY != centerY) {
            return true;
        }
        if (this.radius != radius) {
            return true;
        }
        if (this.reverse != reverse) {
            return true;
        }
        return false;
    }

    @Override
    public SlideAnimator setProgress(float progress) {
        if (animatorSet == null) return this;
        // Distributes the elapsed time over the sequential child animators
        long duration = (long) (progress * this.duration), remaining = duration;
        for (Animator animator : ((AnimatorSet) animatorSet).getChildAnimations()) {
            ValueAnimator valueAnimator = (ValueAnimator) animator;
            long animDuration = valueAnimator.getDuration(), toApply = remaining > animDuration ? animDuration : remaining;
            valueAnimator.setCurrentPlayTime(toApply);
            remaining -= toApply;
        }
        return this;
    }

    public SlideAnimator animateTo(int centerX, int centerY, int radius, boolean reverse) {
        if (hasChanged(centerX, centerY, radius, reverse)) {
            animatorSet = createSet();
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.reverse = reverse;
            this.left = centerX - radius;
            this.right = centerX + radius;
            frame.setRectStart(left);
            frame.setRectEnd(right);
            Bounds fromBounds = computeBounds(reverse);
            // Halving makes the two sequential children span the whole duration; an odd
            // millisecond value loses one to integer division.
            long duration = this.duration / 2;
            ValueAnimator openAnimator = createAnimator(fromBounds.left, fromBounds.top, duration, false, frame);
            ValueAnimator moveAnimator = createAnimator(fromBounds.right, fromBounds.bottom, duration, true, frame);
            animatorSet.playSequentially(openAnimator, moveAnimator);
        }
        return this;
    }
}
