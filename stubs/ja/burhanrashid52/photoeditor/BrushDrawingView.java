// Stand-in for ja.burhanrashid52:photoeditor (not served by Maven Central): not the real library.
// Free-hand drawing layer: each stroke is kept with its own paint so strokes can be undone.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class BrushDrawingView extends View {
    interface StrokeListener {
        void onStrokeStart();

        void onStrokeEnd();
    }

    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private float brushSize = 25f;
    private int brushColor = Color.BLACK;
    private int opacity = 255;
    private boolean eraser;
    private boolean drawingEnabled;
    private Path current;
    private StrokeListener strokeListener;

    BrushDrawingView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    void setStrokeListener(StrokeListener listener) {
        strokeListener = listener;
    }

    void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
        eraser = false;
    }

    void setEraser() {
        drawingEnabled = true;
        eraser = true;
    }

    void setBrushSize(float size) {
        brushSize = size;
    }

    void setBrushColor(int color) {
        brushColor = color;
    }

    void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    int strokeCount() {
        return paths.size();
    }

    /**
     * Undone strokes are dropped here, whereas the library's view keeps them so that a redo can
     * bring them back.
     */
    boolean undo() {
        if (paths.isEmpty()) {
            return false;
        }
        paths.remove(paths.size() - 1);
        paints.remove(paints.size() - 1);
        invalidate();
        return true;
    }

    void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    private Paint newPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(brushSize);
        // The eraser strokes with the brush size here, while the library's view gives the eraser a
        // size of its own.
        if (eraser) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            p.setColor(brushColor);
            p.setAlpha(opacity);
        }
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                paths.add(current);
                paints.add(newPaint());
                if (strokeListener != null) {
                    strokeListener.onStrokeStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Points are joined with straight segments here, while the library smooths a
                    // stroke with quadratic curves and skips moves smaller than a touch tolerance.
                    current.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                if (strokeListener != null) {
                    strokeListener.onStrokeEnd();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
