/*
 * Lets the user crop the image given by the image-path extra and returns the crop to the caller.
 * onCreate picks one of two crop views. One is a full-screen view sized to the screen's aspect
 * ratio; the other can be oval and, when not oval, shows a preview cover with the current
 * account's avatar. Rotate turns the visible view's bitmap by -90 degrees and reloads it. Save
 * crops the visible view, then either returns the bitmap inline when the caller asked for data, or
 * writes a JPEG to image-output-path in a background job and returns its location.
 */
package com.jalrolix.mocha.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.CropImageNew.CropView;
import com.jalrolix.mocha.ui.CropImageNew.MonitoredActivity;
import com.jalrolix.mocha.ui.CropImageNew.CropImageUtils;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import app.util3.LogHelper;

import app.helper.FileUtils;

public class CropImageActivity extends MonitoredActivity{
    private static final String TAG = "CropImageActivity";
    private CropView fullScreenCropView;
    private CropView cropView;
    private Button saveButton;
    private Button discardButton;
    private ImageView rotateLeftView;
    private RelativeLayout previewCoverLayout;
    private TextView avatarTextView;
    private CircleImageView avatarImageView;
    private ApplicationController application;
    private ContentResolver contentResolver;
    private String outputPath;
    private Uri outputUri = null;
    /**
     * Set by cropAndReturn and read by the background save, which recycles it before finishing.
     */
    private Bitmap croppedBitmap;
    private final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Created with the activity on the main thread and handed to runBackgroundJob.
     */
    private final Handler handler = new Handler();
    private String imagePath = "";
    private boolean maskOval = false;
    /**
     * photoFullScreen decides which crop view every action uses; both flags stay false unless the
     * extras set them.
     */
    private boolean photoFullScreen = false;

    private Uri getUriForPath(String path) {
        return FileUtils.getFileUri(application, new File(path));
    }

    /**
     * Body of the background save job.
     */
    private void saveResultBitmap(){
        saveBitmapToOutput(croppedBitmap);
    }

    private void cancelCrop(View v) {
        setResult(RESULT_CANCELED);
        finish();

    }
    /**
     * Any exception while cropping is logged and the screen closes without a result being set.
     */
    private void confirmCrop(View v) {
        try {
            cropAndReturn();
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
            finish();
        }
    }

    private void rotateImageLeft(View v){
        LogHelper.logVerbose(TAG, "xoay nao");
        if (photoFullScreen){
            // Rotates the visible view's current bitmap and loads the rotated copy back, so
            // repeated taps add up.
            Bitmap rotate = CropImageUtils.rotateBitmap(fullScreenCropView.getImageBitmap(), -90.0F);
            fullScreenCropView.getImageLoader().load(rotate);
        } else {
            Bitmap rotate = CropImageUtils.rotateBitmap(cropView.getImageBitmap(), -90.0F);
            cropView.getImageLoader().load(rotate);
        }
    }

    private void cropAndReturn(){
        if (photoFullScreen){
            croppedBitmap = fullScreenCropView.crop();
        } else {
            croppedBitmap = cropView.crop();
        }
        // A null crop shows the error toast and leaves the screen open for another try.
        if (croppedBitmap == null) {
            showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        Bundle extras = getIntent().getExtras();
        // Inline return is chosen when the extras carry a data parcelable or return-data is true.
        if (extras != null && (extras.getParcelable("data") != null
                || extras.getBoolean("return-data"))) {
            // The caller asked for the bitmap itself, so it is returned in the extras.
            Bundle myExtras = new Bundle();
            myExtras.putParcelable("data", croppedBitmap);

            setResult(RESULT_OK, new Intent()
                    .setAction("inline-data")
                    .putExtras(myExtras));
            finish();

        } else {
            // Otherwise the JPEG is written off the UI thread while a saving-image message is
            // shown.
            CropImageUtils.runBackgroundJob(this, null, getString(R.string.saving_image), () -> saveResultBitmap(), handler);
        }
    }

    private void saveBitmapToOutput(Bitmap bitmap) {
        // With no output URI, nothing is written and no result is set, but the bitmap is still
        // recycled and the screen closes.
        if (outputUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(outputUri);
                if (outputStream != null) {
                    // Compresses as JPEG at quality 90 straight into the resolver's stream.
                    bitmap.compress(compressFormat, 90, outputStream);
                }
            } catch (IOException ex) {
                LogHelper.logError(TAG, "Cannot open file: " + outputUri, ex);
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                // The stream is closed on every path, including the early return after an
                // IOException.
                CropImageUtils.closeSilently(outputStream);
            }
            Bundle myExtras = new Bundle();

            // The result intent's action is the output URI string. Its extras carry the output
            // path and the orientation from CropImageUtils, after an empty bundle.
            Intent intent = new Intent(outputUri.toString());
            intent.putExtras(myExtras);
            intent.putExtra("image-output-path", outputPath);
            intent.putExtra("orientation_in_degrees", CropImageUtils.getOrientationInDegrees(this));
            setResult(RESULT_OK, intent);
        } else {
            LogHelper.logInfo(TAG, "not defined image url");
        }
        bitmap.recycle();
        finish();
    }

    private void setClickListeners() {
        discardButton.setOnClickListener(this::cancelCrop);
        saveButton.setOnClickListener(this::confirmCrop);
        rotateLeftView.setOnClickListener(this::rotateImageLeft);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_crop_image);

        fullScreenCropView = findViewById(R.id.crop_view_full_screen);
        cropView = findViewById(R.id.crop_view);
        saveButton = findViewById(R.id.save);
        discardButton = findViewById(R.id.discard);
        rotateLeftView = findViewById(R.id.rotateLeft);
        previewCoverLayout = findViewById(R.id.layout_preview_cover);
        avatarTextView = findViewById(R.id.contact_avatar_text);
        avatarImageView = findViewById(R.id.profile_avatar_image);

        application = (ApplicationController) getApplication();

        contentResolver = getContentResolver();

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            imagePath = intentExtras.getString("image-path");
            LogHelper.logVerbose(TAG, "file path: " + imagePath);
            outputPath = intentExtras.getString("image-output-path");
            // A missing "image-output-path" leaves the output URI null.
            if (outputPath != null) {
                outputUri = getUriForPath(outputPath);
            }
            maskOval = intentExtras.getBoolean("MASK_OVAL", false);
            photoFullScreen = intentExtras.getBoolean("PHOTO_FULL_SCREEN", false);
        }
        if (photoFullScreen){
            fullScreenCropView.setVisibility(View.VISIBLE);
            cropView.setVisibility(View.GONE);
            previewCoverLayout.setVisibility(View.GONE);
            // The viewport ratio is the short side over the long side; for example, 1080/1920 =
            // 0.5625, so the crop matches the screen's shape.
            fullScreenCropView.setViewportRatio((float) application.getScreenShortSide() / application.getScreenLongSide());
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                fullScreenCropView.getImageLoader().load(imagePath);
            } else {
                fullScreenCropView.getImageLoader().load("file://"+imagePath);
            }
        } else {
            cropView.setIsOval(maskOval);
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                cropView.getImageLoader().load(imagePath);
            } else {
                cropView.getImageLoader().load("file://"+imagePath);
            }
            fullScreenCropView.setVisibility(View.GONE);
            cropView.setVisibility(View.VISIBLE);
            // The avatar preview cover appears only for non-oval crops and is filled with the
            // current account's avatar through the call manager.
            if (maskOval) {
                previewCoverLayout.setVisibility(View.GONE);
            } else {
                previewCoverLayout.setVisibility(View.VISIBLE);
                application.getCallManager().setHomeMenuAvatar(
                        avatarImageView, avatarTextView, avatarTextView,
                        application.getAccountManager().getCurrentAccount(),null);
            }
        }
        setClickListeners();
    }
}
