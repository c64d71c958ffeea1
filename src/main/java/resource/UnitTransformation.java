package resource;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

/**
 * A simple transformation that does nothing to the underlying data.
 *
 * <p>As all instances do the same thing, use {@link #getInstance()}.
 *
 */
public final class UnitTransformation<T> implements Transformation<T> {
    /**
     * One instance serves every T, because transform hands back its input and never touches T.
     */
    private static final Transformation<?> INSTANCE = new UnitTransformation<>();

    @NonNull
    public static <T> UnitTransformation<T> getInstance() {
        return (UnitTransformation<T>) INSTANCE;
    }

    private UnitTransformation() {}

    /**
     * Adds nothing to the digest, so the disk cache key matches the untransformed key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest d) {
        // Do nothing.
    }

    @NonNull
    @Override
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        // Returns the same resource object, not a copy.
        return resource;
    }


}
