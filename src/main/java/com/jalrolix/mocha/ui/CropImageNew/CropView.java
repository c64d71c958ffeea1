/*
 * Keeps one Matrix mapping bitmap pixels to view pixels. layoutWindow() resets it so the image
 * just covers the centred window, and drags and pinches post translations and scales on top of it.
 * After each change, keepWindowCovered() pushes the image back over the window, and onDraw draws
 * through the same matrix. crop() inverts the matrix to map the window back into bitmap pixels.
 */
package com.jalrolix.mocha.ui.CropImageNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap behind a fixed crop window (a rectangle of the viewport ratio, or an oval) that
 * the user fills by dragging and pinching the image; crop() returns the part of the bitmap inside
 * the window.
 */
public class CropView extends View {
    /**
     * Zoom cap as a multiple of minScale: the image can grow at most tenfold past the size that
     * just covers the window.
     */
    private static final float MAX_ZOOM = 10f;
    /**
     * Share of the view's width or height the window may take, leaving a shaded margin around it.
     */
    private static final float WINDOW_FILL = 0.9f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF window = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shadePath = new Path();
    private float viewportRatio = 1f;
    private boolean oval = false;
    /**
     * Scale at which the bitmap just covers the window on both axes; it is the lower bound for
     * pinch zoom and is recomputed by layoutWindow().
     */
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    private final ImageLoader imageLoader = new ImageLoader();

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // The wanted scale is clamped to minScale..minScale*MAX_ZOOM and the factor
                // recomputed from it. For example, at scale 2 with minScale 1, a gesture factor of
                // 8 would give 16, which is clamped to 10, so the applied factor is 5.
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
                factor = target / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepWindowCovered();
                invalidate();
                return true;
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** Width / height of the crop window. */
    public void setViewportRatio(float ratio) {
        if (ratio > 0) {
            viewportRatio = ratio;
            layoutWindow();
        }
    }

    public void setIsOval(boolean isOval) {
        oval = isOval;
        invalidate();
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        layoutWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutWindow();
    }

    /** Places the window in the middle of the view and fits the image to fill it. */
    private void layoutWindow() {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the view has no size; onSizeChanged calls back here once it has
        // one.
        if (w == 0 || h == 0) {
            return;
        }
        float winW = w * WINDOW_FILL;
        float winH = winW / viewportRatio;
        // The window is sized from the width first. For example, a 1000x800 view with ratio 1
        // gives a 900x900 window, whose height exceeds 720, so it becomes 720x720.
        if (winH > h * WINDOW_FILL) {
            winH = h * WINDOW_FILL;
            winW = winH * viewportRatio;
        }
        window.set((w - winW) / 2f, (h - winH) / 2f, (w + winW) / 2f, (h + winH) / 2f);
        matrix.reset();
        if (bitmap != null) {
            // Takes the larger ratio so the image's short side fills the window. For example, a
            // 2000x1000 bitmap in a 720x720 window gets 0.72, leaving the image 1440 wide.
            minScale = Math.max(window.width() / bitmap.getWidth(), window.height() / bitmap.getHeight());
            matrix.postScale(minScale, minScale);
            matrix.postTranslate(window.centerX() - bitmap.getWidth() * minScale / 2f,
                    window.centerY() - bitmap.getHeight() * minScale / 2f);
        }
        invalidate();
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // This reads as the zoom because the matrix only ever gets equal x/y scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Moves the image back so that no part of the window is left uncovered. */
    private void keepWindowCovered() {
        if (bitmap == null) {
            return;
        }
        RectF bounds = imageBounds();
        float dx = 0;
        float dy = 0;
        // Each axis is corrected on one side only; because zoom never goes below minScale, the
        // image is at least as large as the window.
        if (bounds.left > window.left) {
            dx = window.left - bounds.left;
        } else if (bounds.right < window.right) {
            dx = window.right - bounds.right;
        }
        if (bounds.top > window.top) {
            dy = window.top - bounds.top;
        } else if (bounds.bottom < window.bottom) {
            dy = window.bottom - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the down event is not consumed, so this view gets no further events of
        // that gesture.
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // When a finger is added or lifted, the reference point resets to the first pointer so
            // the next move does not jump.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = event.getX(0);
                lastY = event.getY(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves pan, since the detector moves the image during a pinch;
                // the last position is updated either way.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepWindowCovered();
                    invalidate();
                }
                lastX = event.getX(0);
                lastY = event.getY(0);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        shadePath.reset();
        // Even-odd fill of the full view plus the window shape leaves a hole where the window is,
        // so only the outside is shaded.
        shadePath.setFillType(Path.FillType.EVEN_ODD);
        shadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (oval) {
            shadePath.addOval(window, Path.Direction.CW);
        } else {
            shadePath.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(shadePath, shadePaint);
        if (oval) {
            canvas.drawOval(window, framePaint);
        } else {
            canvas.drawRect(window, framePaint);
        }
    }

    /** The part of the bitmap under the window, at the bitmap's own resolution; null without one. */
    public Bitmap crop() {
        if (bitmap == null || window.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return null;
        }
        RectF src = new RectF(window);
        inverse.mapRect(src);
        // Rounds and clamps to the bitmap's size. For example, a window mapped to 100.4..819.6
        // gives columns 100 to 820.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        // The result is rectangular even when the window is drawn as an oval.
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** Puts an image into the view: a bitmap at once, a file after decoding it off the UI thread. */
    public class ImageLoader {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void load(Bitmap source) {
            setBitmap(source);
        }

        /** A file path or file:// uri. */
        public void load(final String path) {
            if (path == null) {
                return;
            }
            // The decode cap is twice the longer screen side, leaving room to zoom; a 1080x2400
            // screen gives 4800.
            final int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels) * 2;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap decoded = CropImageUtils.decodeFile(path, maxSize);
                    if (decoded != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main thread because setBitmap changes layout state
                                // and invalidates the view.
                                setBitmap(decoded);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
