/*
 * Scans QR codes with the back camera. The camera opens once both a valid surface and the camera
 * permission are present, from whichever of onResume, surfaceCreated or the permission result
 * comes last, and it is released on pause or when the surface goes. Frames go to a HandlerThread
 * that lives from onResume to onPause; the decoding flag lets only one frame be decoded at a time,
 * and each result returns to the main thread. The first text read sets done, stops the camera and
 * is routed to a contact or to DeepLinkHandler before the activity finishes.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneNumberUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.helper.ActivityNavigator;
import app.helper.DeepLinkHandler;
import app.util3.LogHelper;

/**
 * QR code scanner: the back camera's preview frames are decoded one at a time on a worker thread
 * until a code is read; a person's code, their number (as MyQRCodeActivity draws it), opens their
 * profile as a contact or a stranger, any other text opens like a link (an app link opens its
 * screen, a web link the browser), and the scanner closes.
 */
@SuppressWarnings("deprecation")
public class QRCodeActivity extends BaseSlidingFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = QRCodeActivity.class.getSimpleName();
    private static final int REQUEST_CAMERA = 7001;

    /**
     * One reader serves every frame; it is used only on the decode thread and reset after each
     * attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * decoding and done are read and written only on the main thread: preview callbacks arrive on
     * the thread that opened the camera, and decode results come back through runOnUiThread.
     */
    private boolean decoding;
    private boolean done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);
        findViewById(R.id.ivQrBack).setOnClickListener(v -> onBackPressed());
        SurfaceView surfaceView = findViewById(R.id.svQrPreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Without the permission nothing opens yet; startCamera checks again, and
        // onRequestPermissionsResult opens the camera once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new decode thread is made on every resume, because onPause quits the previous one and
        // a looper that has quit takes no more work.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera stops before the decode thread quits, so no new frame is posted to a quit
        // looper; quitSafely still runs a decode already queued.
        stopCamera();
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            showToastOnUi(R.string.qr_err_camera_not_found);
            finish();
        }
    }

    private void startCamera() {
        // Repeated calls do nothing: an open camera is not opened twice, and once a code has been
        // read no camera is reopened.
        if (camera != null || done) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                showToastOnUi(R.string.qr_err_camera_not_found);
                finish();
                return;
            }
            // This turns only the displayed preview to portrait; the bytes that onPreviewFrame
            // receives keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "startCamera", e);
            stopCamera();
            showToastOnUi(R.string.qr_err_camera_not_found);
            finish();
        }
    }

    private void stopCamera() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Frames that come while one is still being decoded are skipped. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || done || decodeHandler == null) return;
        // The size is read here on the camera's thread and passed along, so the decode thread
        // never queries the camera.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decodeHandler.post(() -> {
            String text = decode(data, width, height);
            runOnUiThread(() -> {
                decoding = false;
                // A result from a frame queued before the first code was read arrives after done
                // is set and is dropped.
                if (text != null && !done) {
                    onCodeRead(text);
                }
            });
        });
    }

    /** The text of a QR code in an NV21 preview frame, or null when there is none. */
    private String decode(byte[] data, int width, int height) {
        // Only the luminance plane at the start of the NV21 frame is read, over the whole frame
        // from 0,0; a 1280 by 720 frame gives 921600 luminance bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            LogHelper.logVerbose(TAG, "decode: " + e);
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onCodeRead(String text) {
        done = true;
        stopCamera();
        // Text such as "+123456789" passes isGlobalPhoneNumber and opens the contact; a link with
        // letters and slashes fails it and goes to DeepLinkHandler.
        if (PhoneNumberUtils.isGlobalPhoneNumber(text)) {
            ActivityNavigator.openContactByNumber((ApplicationController) getApplication(), this, text, null, null, null, -1);
        } else {
            DeepLinkHandler.getInstance().tryOpenLink(this, text);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }
}
