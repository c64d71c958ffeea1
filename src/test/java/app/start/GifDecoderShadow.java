package app.start;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in, on this host, for the native decoder of android-gif-drawable (pl.droidsonroids.gif,
 * from Maven), whose library is built for Android only: GifInfoHandle's native calls that open a
 * GIF file and render its frames are answered by Glide's Java GIF decoder; its other native calls
 * answer Robolectric's defaults. Registered in robolectric.properties, so the program's start and
 * the tests decode GIFs alike.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class GifDecoderShadow {

    private static final Map<Long, StandardGifDecoder> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    /** The native library is not loaded: the decoding is done here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        StandardGifDecoder decoder = new StandardGifDecoder(new Frames());
        if (decoder.read(Files.readAllBytes(Paths.get(path))) != GifDecoder.STATUS_OK) throw new IOException("not a GIF: " + path);
        long handle = HANDLES.incrementAndGet();
        OPEN.put(handle, decoder);
        return handle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return OPEN.get(handle).getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return OPEN.get(handle).getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return OPEN.get(handle).getFrameCount();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long handle) {
        return OPEN.get(handle).getCurrentFrameIndex();
    }

    /** Draws the next frame into the drawable's buffer; the delay until the one after, or -1 for a still GIF. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        StandardGifDecoder decoder = OPEN.get(handle);
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        buffer.setPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return decoder.getFrameCount() > 1 ? decoder.getNextDelay() : -1;
    }

    @Implementation
    protected static void free(long handle) {
        OPEN.remove(handle);
    }

    /** The decoder's frames and working arrays, new each time. */
    private static class Frames implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
