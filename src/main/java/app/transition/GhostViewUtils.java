package app.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transitionseverywhere.utils.ViewUtils;

/**
 * Builds an ImageView snapshot of a view, placed in sceneRoot coordinates.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GhostViewUtils {

    /**
     * The maximum number of pixels to use for a ghost bitmap. Larger bitmaps are scaled down.
     */
    private static int maxBitmapSize = 1024*1024;

    @NonNull
    public static View createGhostView(@NonNull ViewGroup sceneRoot,
                                       @NonNull View view, @NonNull View parent) {
        Matrix m = new Matrix();
        // The parent's scroll is undone first, then the matrix maps view space to global space and
        // global space into sceneRoot's local space.
        m.setTranslate(-parent.getScrollX(), -parent.getScrollY());
        ViewUtils.transformMatrixToGlobal(view, m);
        ViewUtils.transformMatrixToLocal(sceneRoot, m);

        // These bounds are the transformed view in sceneRoot coordinates. Their rounded edges
        // become the ghost's layout.
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        m.mapRect(bounds);

        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);

        ImageView ghostView = new ImageView(view.getContext());
        ghostView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final Bitmap bitmap = createViewBitmap(view, m, bounds);
        // The bitmap is null for empty bounds or when memory runs out. The ghost is still sized
        // and placed, just without an image.
        if (bitmap != null) {
            ghostView.setImageBitmap(bitmap);
        }

        // Exact measure and layout pin the ghost to the transformed bounds.
        ghostView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
        ghostView.layout(left, top, right, bottom);

        return ghostView;
    }

    /**
     * Creates a bitmap of the given view, using the Matrix m to transform to the view to its
     * container's coordinate system. bounds is the bounds of the matrix-transformed bitmap,
     * used to ensure that the bitmap it large enough to handle the transformed view's size.
     */
    @Nullable
    public static Bitmap createViewBitmap(@NonNull View view, @NonNull Matrix matrix,
                                          @NonNull RectF bounds) {
        Bitmap bitmap = null;
        int bitmapWidth = Math.round(bounds.width());
        int bitmapHeight = Math.round(bounds.height());
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // The area ratio is applied to each side. With 2048x1024 bounds, scale is 0.5 and the
            // bitmap is 1024x512. Both sides truncate when multiplied.
            float scale = Math.min(1f, ((float) maxBitmapSize) / (bitmapWidth * bitmapHeight));
            bitmapWidth *= scale;
            bitmapHeight *= scale;
            // The translate must come before the scale, so the transformed view lands at the
            // bitmap origin and is then shrunk.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            try {
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.concat(matrix);
                view.draw(canvas);
            } catch (OutOfMemoryError ex) {
                // Not enough memory to create bitmap. This is OK.
            }

        }
        return bitmap;
    }

    /**
     * If one animator is null, the other is returned as is, and both null gives null.
     */
    @Nullable
    public static Animator mergeAnimators(@Nullable Animator animator1, @Nullable Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        return set;
    }

}
