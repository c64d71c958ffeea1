/*
 * Contract for an object that supplies a Path and a Paint for a view, rebuilding the path when the
 * view's size changes.
 */
package app.drawing;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PathProvider {
    boolean isReady();
    @Nullable
    Path getPath();
    Paint getPaint();

    /**
     * Rebuilds the path for the given size.
     */
    void updatePath(int viewWidth, int viewHeight);

    /**
     * Unlike getPath, this must never return null.
     */
    @NonNull
    Path getPathFor(int viewWidth, int viewHeight);

}
