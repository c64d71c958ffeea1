package media;

import android.content.Context;
import android.os.Handler;

import app.helper.MessageHelper;
import app.util3.LogHelper;

/**
 * Prepares a picture for upload: scales it down (HD or normal size) and re-encodes it into the
 * thumbs folder on a worker thread, then hands the new file's path back on the main thread. When
 * the picture cannot be processed the original path is handed back.
 */
public class ImageProcessor {

    private static final String TAG = "ImageProcessor";

    public interface Callback {
        void onSuccess(String filePath);
    }

    private ImageProcessor() {
    }

    public static void process(Context context, boolean isHd, String imagePath, Callback callback) {
        final Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = imagePath;
                try {
                    result = MessageHelper.resizeAndSaveImage(imagePath, "/.cpthumbs", "", isHd);
                } catch (Exception e) {
                    LogHelper.logException(TAG, "Exception", e);
                }
                final String filePath = result == null ? imagePath : result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(filePath);
                        }
                    }
                });
            }
        }, "ImageProcessor").start();
    }
}
