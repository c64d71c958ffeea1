package com.jalrolix.mocha.ui.CropImageNew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Surface;

import androidx.exifinterface.media.ExifInterface;

import java.io.Closeable;
import java.io.File;

import app.util3.LogHelper;

/**
 * Helpers of the crop screen: bitmap rotation and decoding, closing streams, and running a job
 * off the UI thread behind a progress dialog.
 */
public class CropImageUtils {
    private static final String TAG = "CropImageUtils";

    private CropImageUtils() {
    }

    /** The bitmap turned by the given degrees (clockwise); the source is left as it is. */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            LogHelper.logVerbose(TAG, "close: " + t);
        }
    }

    /** How far the screen is turned from its natural orientation: 0, 90, 180 or 270. */
    public static int getOrientationInDegrees(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Decodes an image file (a path or a file:// uri) no larger than about maxSize on its long
     * side, turned upright as its EXIF orientation says. Null when it cannot be read.
     */
    public static Bitmap decodeFile(String pathOrUri, int maxSize) {
        String path = pathOrUri.startsWith("file://") ? pathOrUri.substring("file://".length()) : pathOrUri;
        if (!new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (maxSize > 0 && longSide / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            return rotateBitmap(bitmap, exif.getRotationDegrees());
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "exif " + path, e);
            return bitmap;
        }
    }

    /**
     * Runs job on a background thread while a progress dialog shows message; the dialog goes when
     * the job ends or the activity is destroyed.
     */
    public static void runBackgroundJob(MonitoredActivity activity, String title, String message,
                                        Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {
        private final MonitoredActivity activity;
        private final ProgressDialog dialog;
        private final Runnable job;
        private final Handler handler;
        private final Runnable cleanupRunner = new Runnable() {
            public void run() {
                activity.removeLifeCycleListener(BackgroundJob.this);
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.job = job;
            this.handler = handler;
            activity.addLifeCycleListener(this);
        }

        public void run() {
            try {
                job.run();
            } finally {
                handler.post(cleanupRunner);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            cleanupRunner.run();
            handler.removeCallbacks(cleanupRunner);
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            dialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            dialog.show();
        }
    }
}
