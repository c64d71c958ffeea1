/*
 * Holds one reusable Path and a black fill Paint for drawing a bubble shape. The shape itself
 * comes from a pluggable PathSource. updatePath copies the source's path for a given size into the
 * held Path, and the getters always return that same object. isReady is true only once a source is
 * set and reports ready.
 */
package app.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.Nullable;

/**
 * Keeps a filled path whose shape comes from a {@link PathSource}.
 */
public class BubblePathProvider implements PathProvider {
    protected final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PathSource provider = null;

    public BubblePathProvider() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
    }

    @Override
    public boolean isReady() {
        return provider != null && provider.isReady();
    }

    @Override
    @Nullable
    public Path getPath() {
        return path;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void updatePath(int width, int height) {
        // The path is reset first, so when no source is set or the source returns null, the held
        // path ends up empty instead of keeping the old shape.
        path.reset();
        Path providerPath = getProviderPath(width, height);
        if (providerPath != null) {
            path.set(providerPath);
        }
    }

    @Override
    public Path getPathFor(int width, int height) {
        // Ignores the size and returns the path from the last updatePath call. Callers must call
        // updatePath first to match a new size.
        return path;
    }

    @Nullable
    protected final Path getProviderPath(int width, int height) {
        return provider != null ? provider.getPath(width, height) : null;
    }

    public void setProvider(PathSource provider) {
        this.provider = provider;
    }

    public interface PathSource {
        boolean isReady();

        Path getPath(int width, int height);
    }
}
