// Stand-in for ja.burhanrashid52:photoeditor (not served by Maven Central): not the real library.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditor implements BrushDrawingView.StrokeListener {
    public interface OnSaveListener {
        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception exception);
    }

    private final Context context;
    private final PhotoEditorView parentView;
    private final BrushDrawingView brushDrawingView;
    private final boolean pinchTextScalable;
    /** Added views and strokes, newest last; a null entry stands for a brush stroke. */
    private final List<View> history = new ArrayList<>();
    private OnPhotoEditorListener listener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        pinchTextScalable = builder.pinchTextScalable;
        brushDrawingView = parentView.getBrushDrawingView();
        brushDrawingView.setStrokeListener(this);
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    public void setBrushDrawingMode(boolean enabled) {
        brushDrawingView.setDrawingEnabled(enabled);
    }

    public void setBrushSize(float size) {
        brushDrawingView.setBrushSize(size);
    }

    public void setOpacity(int opacity) {
        brushDrawingView.setOpacity((int) (opacity / 100.0 * 255.0));
    }

    public void setBrushColor(int color) {
        brushDrawingView.setBrushColor(color);
    }

    public void brushEraser() {
        brushDrawingView.setEraser();
    }

    public void setFilterEffect(PhotoFilter filter) {
        // A filter is applied here as a colour matrix on the source image view, while the library
        // renders its filters with Android's media effects on a GL surface.
        parentView.getSource().setColorFilter(filter == null || filter == PhotoFilter.NONE
                ? null : new ColorMatrixColorFilter(filter.toColorMatrix()));
    }

    public void addText(String text, TextStyleBuilder styleBuilder) {
        brushDrawingView.setDrawingEnabled(false);
        final TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(28f);
        if (styleBuilder != null) {
            styleBuilder.applyStyle(textView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textView.setOnTouchListener(new MoveGesture());
        parentView.addView(textView, params);
        history.add(textView);
        if (listener != null) {
            listener.onAddViewListener(ViewType.TEXT, history.size());
        }
    }

    public boolean undo() {
        if (history.isEmpty()) {
            return false;
        }
        // The undone view or stroke is dropped here, whereas the library keeps it so that redo can
        // put it back.
        View last = history.remove(history.size() - 1);
        ViewType type;
        if (last == null) {
            brushDrawingView.undo();
            type = ViewType.BRUSH_DRAWING;
        } else {
            parentView.removeView(last);
            type = ViewType.TEXT;
        }
        if (listener != null) {
            listener.onRemoveViewListener(type, history.size());
        }
        return true;
    }

    public void saveAsFile(@NonNull final String imagePath, @NonNull final SaveSettings saveSettings,
                           @NonNull final OnSaveListener onSaveListener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(),
                    saveSettings.isTransparencyEnabled() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            parentView.draw(new Canvas(bitmap));
        } catch (Exception e) {
            onSaveListener.onFailure(e);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(imagePath)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveSettings.isClearViewsEnabled()) {
                                clearAllViews();
                            }
                            onSaveListener.onSuccess(imagePath);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onSaveListener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private void clearAllViews() {
        for (View v : history) {
            if (v != null) {
                parentView.removeView(v);
            }
        }
        history.clear();
        brushDrawingView.clear();
    }

    @Override
    public void onStrokeStart() {
        if (listener != null) {
            listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
        }
    }

    @Override
    public void onStrokeEnd() {
        history.add(null);
        if (listener != null) {
            listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
            listener.onAddViewListener(ViewType.BRUSH_DRAWING, history.size());
        }
    }

    /** Drags a text view; with pinch scaling on, two fingers scale it. */
    private class MoveGesture implements View.OnTouchListener {
        private float lastX;
        private float lastY;
        private float startSpan;
        private float startScale = 1f;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Two fingers can only scale the view here, while the library's touch listener also
            // rotates it.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (listener != null) {
                        listener.onStartViewChangeListener(ViewType.TEXT);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (pinchTextScalable && event.getPointerCount() == 2) {
                        startSpan = span(event);
                        startScale = view.getScaleX();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pinchTextScalable && event.getPointerCount() == 2 && startSpan > 0) {
                        // The scale is not limited here, while the library keeps pinch scaling
                        // between a minimum and a maximum scale.
                        float scale = startScale * span(event) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    } else {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    startSpan = 0;
                    if (listener != null) {
                        listener.onStopViewChangeListener(ViewType.TEXT);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        private float span(MotionEvent event) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean scalable) {
            pinchTextScalable = scalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
