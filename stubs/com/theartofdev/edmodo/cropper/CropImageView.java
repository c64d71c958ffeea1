// Stand-in for com.theartofdev.edmodo:android-image-cropper (not served by Maven Central): not the real library.
// Shows the image fitted in the view with a crop window that can be dragged (inside) or
// resized (near a corner); crops the chosen part of the full-size image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final Rect cropRect;

        CropResult(Bitmap bitmap, Uri uri, Exception error, Rect cropRect) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.cropRect = cropRect;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public Rect getCropRect() {
            return cropRect;
        }
    }

    private static final int MAX_DECODE_SIZE = 2048;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private Uri imageUri;
    private CropShape cropShape = CropShape.RECTANGLE;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private int minCropWidth;
    private int minCropHeight;
    private int maxZoom = 4;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        minCropWidth = minCropResultWidth;
        minCropHeight = minCropResultHeight;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = Math.max(1, maxZoom);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // In the library, setAspectRatio also turns the fixed aspect ratio on; this stub only
        // stores the two values and resets the window only if setFixedAspectRatio(true) was
        // already called.
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        if (fixedAspectRatio) {
            resetWindow();
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetWindow();
        }
    }

    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(in, null, bounds);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                        options.inSampleSize *= 2;
                    }
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        // The stub does not rotate the decoded image by its EXIF orientation as
                        // the library does, so a photo stored sideways is shown and cropped
                        // sideways.
                        decoded = BitmapFactory.decodeStream(in, null, options);
                    }
                    if (decoded == null) {
                        error = new IllegalArgumentException("Cannot decode image " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        layoutImage();
                        if (setImageListener != null) {
                            setImageListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }).start();
    }

    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final Rect rect = cropRectInImage();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    if (source == null || rect == null || rect.width() <= 0 || rect.height() <= 0) {
                        throw new IllegalStateException("No image to crop");
                    }
                    cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                } catch (Exception e) {
                    error = e;
                }
                // The source image URI goes into the result's uri here; in the library getUri
                // gives the URI of a saved crop (null for a bitmap crop like this one), and the
                // source is read through getOriginalUri.
                final CropResult result = new CropResult(cropped, imageUri, error, rect);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropListener != null) {
                            cropListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    private Rect cropRectInImage() {
        if (bitmap == null || imageRect.width() <= 0) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((window.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((window.top - imageRect.top) * scale));
        int right = Math.min(bitmap.getWidth(), Math.round((window.right - imageRect.left) * scale));
        int bottom = Math.min(bitmap.getHeight(), Math.round((window.bottom - imageRect.top) * scale));
        return new Rect(left, top, right, bottom);
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        matrix.setScale(scale, scale);
        matrix.postTranslate(imageRect.left, imageRect.top);
        resetWindow();
    }

    private void resetWindow() {
        if (imageRect.isEmpty()) {
            return;
        }
        float w = imageRect.width() * 0.8f;
        float h = imageRect.height() * 0.8f;
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        window.set(imageRect.centerX() - w / 2f, imageRect.centerY() - h / 2f, imageRect.centerX() + w / 2f, imageRect.centerY() + h / 2f);
        invalidate();
    }

    /** The smallest window, in view pixels: the minimum result size, and no more zoom than maxZoom. */
    private float minWindowSide(boolean horizontal) {
        if (bitmap == null || imageRect.width() <= 0) {
            return 0f;
        }
        float viewPerImage = imageRect.width() / bitmap.getWidth();
        int minResult = horizontal ? minCropWidth : minCropHeight;
        float side = horizontal ? imageRect.width() : imageRect.height();
        return Math.min(side, Math.max(minResult * viewPerImage, side / maxZoom));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CW);
        } else {
            outside.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(outside, overlayPaint);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
        } else {
            canvas.drawRect(window, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touchSlop = 24f * getResources().getDisplayMetrics().density;
                // Only the bottom-right corner resizes the window in this stub; the library lets
                // every corner and edge be dragged and also supports zooming, neither of which
                // happens here.
                resizing = Math.abs(x - window.right) < touchSlop && Math.abs(y - window.bottom) < touchSlop;
                lastX = x;
                lastY = y;
                return window.contains(x, y) || resizing;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (resizing) {
                    float right = Math.min(imageRect.right, Math.max(window.left + minWindowSide(true), window.right + dx));
                    float bottom = Math.min(imageRect.bottom, Math.max(window.top + minWindowSide(false), window.bottom + dy));
                    if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
                        float w = right - window.left;
                        float h = w * aspectY / aspectX;
                        if (window.top + h > imageRect.bottom) {
                            h = imageRect.bottom - window.top;
                            w = h * aspectX / aspectY;
                        }
                        right = window.left + w;
                        bottom = window.top + h;
                    }
                    window.right = right;
                    window.bottom = bottom;
                } else {
                    dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
                    dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
                    window.offset(dx, dy);
                }
                invalidate();
                return true;
            default:
                resizing = false;
                return true;
        }
    }
}
