/*
 * A horizontal ProgressBar that imitates an indeterminate animation by looping its own progress
 * and secondary progress from 0 to 1000. The constructor reads colours and a duration from styled
 * attributes, recolours the platform horizontal drawable, and starts the animator through
 * setIndeterminate. setStart cancels or restarts that same animator, and isAnimatorRunning keeps a
 * second animator from starting while the first is active.
 */
package com.jalrolix.mocha.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.mediastore.StyleableAttrs;

/**
 * A progress bar with indeterminate mode similar to the (indeterminate)
 * progress bar in material design.
 */
public class MaterialProgressBar extends ProgressBar {
	private final int duration;
	private Animator animator;

	public MaterialProgressBar(Context context) {
		this(context, null, -1);
	}

	public MaterialProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public MaterialProgressBar(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);

		// Attributes are read by index from StyleableAttrs.MaterialProgressBar. A missing colour
		// defaults to 0, and a missing duration defaults to the platform medium animation time.
		final TypedArray attribs = context.obtainStyledAttributes(attrs,
				StyleableAttrs.MaterialProgressBar, style, 0);
		final int primaryColor;
		final int secondaryColor;
		try {
			primaryColor = attribs.getColor(0, 0);
			secondaryColor = attribs.getColor(2, 0);
			duration = attribs.getInteger(1, context.getResources().getInteger(
					android.R.integer.config_mediumAnimTime));
		} finally {
			attribs.recycle();
		}
		setProgressDrawable(context.getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		applyColors(primaryColor, secondaryColor);

		// The maximum matches the 0 to 1000 range the animators write, so each cycle sweeps the
		// full bar.
		setMax(1000);
		// The superclass flag is cleared so the platform does not draw its own indeterminate
		// drawable. The overridden setIndeterminate below only starts the animator.
		super.setIndeterminate(false);
		// Cancelling any existing animator makes isAnimatorRunning false, so the following call
		// builds a fresh one.
		if (animator != null) {
			animator.cancel();
		}
		setIndeterminate(true);
	}

	private void applyColors(@ColorInt final int primary,
			@ColorInt final int secondary) {
		// The cast requires the progress drawable to be a LayerDrawable. mutate keeps the
		// recolouring from changing drawable state shared with other bars.
		final LayerDrawable drawable = (LayerDrawable) getProgressDrawable();
		if (drawable != null) {
			drawable.mutate();
			drawable.setDrawableByLayerId(android.R.id.background,
					createShapeDrawable(primary));
			drawable.setDrawableByLayerId(android.R.id.progress,
					createClipDrawable(primary));
			drawable.setDrawableByLayerId(android.R.id.secondaryProgress,
					createClipDrawable(secondary));
		}
	}

	private ShapeDrawable createShapeDrawable(@ColorInt final int color) {
		final ShapeDrawable drawable =

		new ShapeDrawable();
		applyFillColor(drawable, color);
		return drawable;
	}

	private Drawable createClipDrawable(@ColorInt final int color) {
		return new ClipDrawable(createShapeDrawable(color), Gravity.START,
				ClipDrawable.HORIZONTAL);
	}

	private void applyFillColor(final ShapeDrawable drawable,
			@ColorInt final int color) {

		drawable.getPaint().setColor(color);

	}

	@Override
	public synchronized void setIndeterminate(final boolean indeterminate) {
		// The argument is not read. Any call starts the looping animation unless one has already
		// started.
		if (isAnimatorRunning()) {
			return;
		}

		animator = createAnimator();
		animator.setTarget(this);
		animator.start();
	}

	@NonNull
	private Animator createAnimator() {
		final AnimatorSet set = new AnimatorSet();
		set.playTogether(
				createProgressAnimator("secondaryProgress",
						new DecelerateInterpolator()),
				createProgressAnimator("progress",
						new AccelerateInterpolator()));
		set.setDuration(duration);
		return set;
	}

	@NonNull
	private ObjectAnimator createProgressAnimator(final String property,
			final Interpolator interpolator) {
		// The named int property is animated through its setter, which here is setProgress or
		// setSecondaryProgress.
		final ObjectAnimator animator = ObjectAnimator.ofInt(this, property,
				0, 1000);
		animator.setInterpolator(interpolator);
		animator.setDuration(duration);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		return animator;
	}

	private boolean isAnimatorRunning() {
		return animator != null && animator.isStarted();
	}

	public void setStart(boolean mStatus) {
		if (mStatus) {
			setIndeterminate(true);
		} else {
			if (isAnimatorRunning())
				animator.cancel();
		}
	}
}
