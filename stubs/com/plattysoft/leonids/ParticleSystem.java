// Stand-in for Leonids (com.plattysoft.leonids): not the real library. It plays a one-shot burst:
// the drawable flies out from the centre of a view in random directions and fades out.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.Random;

public class ParticleSystem {
    private final ViewGroup parentView;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final float dpToPx;
    private final Random random = new Random();
    private float speedMin;
    private float speedMax;

    public ParticleSystem(Activity activity, int maxParticles, Drawable drawable, long timeToLive) {
        this.parentView = activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
    }

    /** Speed range in dp per millisecond; each particle gets a random speed in it. */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin * dpToPx;
        this.speedMax = speedMax * dpToPx;
        return this;
    }

    /** Emits numParticles (at most maxParticles) at once from the centre of the emitter view. */
    public void oneShot(View emitter, int numParticles) {
        if (parentView == null || drawable == null) {
            return;
        }
        int count = Math.min(numParticles, maxParticles);
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float originX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float originY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        float[] velocityX = new float[count];
        float[] velocityY = new float[count];
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            velocityX[i] = (float) (Math.cos(angle) * speed);
            velocityY[i] = (float) (Math.sin(angle) * speed);
        }
        final ParticleField field = new ParticleField(parentView.getContext(), originX, originY, velocityX, velocityY);
        parentView.addView(field, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                field.elapsed = (Float) animation.getAnimatedValue();
                field.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parentView.removeView(field);
            }
        });
        animator.start();
    }

    private class ParticleField extends View {
        private final float originX;
        private final float originY;
        private final float[] velocityX;
        private final float[] velocityY;
        float elapsed;

        ParticleField(Context context, float originX, float originY, float[] velocityX, float[] velocityY) {
            super(context);
            this.originX = originX;
            this.originY = originY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int halfWidth = drawable.getIntrinsicWidth() / 2;
            int halfHeight = drawable.getIntrinsicHeight() / 2;
            // Every particle here always fades linearly from opaque to transparent over the whole
            // timeToLive; in Leonids a particle stays fully opaque unless a fade is set up with
            // setFadeOut.
            drawable.setAlpha((int) (255 * Math.max(0f, 1f - elapsed / timeToLive)));
            for (int i = 0; i < velocityX.length; i++) {
                int x = (int) (originX + velocityX[i] * elapsed);
                int y = (int) (originY + velocityY[i] * elapsed);
                drawable.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
                drawable.draw(canvas);
            }
        }
    }
}
