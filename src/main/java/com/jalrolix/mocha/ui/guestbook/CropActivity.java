/*
 * Activity that loads an image from a path, lets the user crop it as a free rectangle or a fixed
 * 1:1 oval, and writes the result as a PNG to an output path. onCreate sets up the crop view and
 * the toolbar, then starts an asynchronous load. When the load completes the crop buttons are
 * enabled. The crop action calls getCroppedImageAsync, whose callback starts a background task.
 * That task saves the bitmap, then returns the output path and size to the caller through
 * setResult and closes the activity. Both paths come from the launching intent or from saved state
 * under the keys "file_path" and "file_output_path".
 */
package com.jalrolix.mocha.ui.guestbook;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.helper.FileUtils;
import app.image.ImageCache;
import app.util3.LogHelper;

import java.io.File;

public class CropActivity extends BaseSlidingFragmentActivity implements CropImageView.OnSetImageUriCompleteListener,
    CropImageView.OnCropImageCompleteListener, View.OnClickListener {
  /**
   * Log tag used for the load and crop messages below.
   */
  private static final String TAG = "CropActivity";

  private ApplicationController app;
  private Resources resources;

  private String filePath;
  private String outputPath;
  private CropImageView cropImageView;
  private TextView actionTextView;
  private ImageView rectButton;
  private ImageView circleButton;
  private ImageView backButton;

  /**
   * Remembers which shape is chosen so updateButtonStates can tint the matching button; it starts
   * as rectangle.
   */
  private boolean isCircleCrop = false;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_guest_book_crop);

    app = (ApplicationController) getApplicationContext();
    resources = app.getResources();

    // setup view
    setupCropView();
    // The toolbar buttons have to exist before the asynchronous load finishes, because its
    // callback enables them.
    setupToolBar();
    loadImage(bundle);
  }

  @Override
  protected void onDestroy() {
    // Clears both listeners so a load or crop that finishes after destruction does not call back
    // into this activity.
    if (cropImageView != null) {
      cropImageView.setOnSetImageUriCompleteListener(null);
      cropImageView.setOnCropImageCompleteListener(null);
    }
    super.onDestroy();
  }

  private void setupCropView() {
    cropImageView = findViewById(R.id.guest_book_crop_view);
    cropImageView.setOnSetImageUriCompleteListener(this);
    cropImageView.setOnCropImageCompleteListener(this);

    // The crop result cannot be smaller than a square with this dimension as its side in pixels.
    int widthHeight = resources.getDimensionPixelSize(R.dimen.margin_more_content_30);
    cropImageView.setMinCropResultSize(widthHeight, widthHeight);
    cropImageView.setMaxZoom(3);
  }

  private void loadImage(Bundle savedInstanceState) {
    // setup image
    if (savedInstanceState != null) {
      filePath = savedInstanceState.getString("file_path");
      outputPath = savedInstanceState.getString("file_output_path");
    } else if (getIntent() != null) {
      filePath = getIntent().getStringExtra("file_path");
      outputPath = getIntent().getStringExtra("file_output_path");
    }

    // filePath must be non-null here, because new File(null) throws NullPointerException.
    Uri imageUri = FileUtils.getFileUri(app, new File(filePath));
    cropImageView.setImageUriAsync(imageUri);
  }

  private void handleCropResult(CropImageView.CropResult result) {
    // On success the shape in effect when the crop finished is handed to the save task. On failure
    // the error is logged and RESULT_CANCELED is returned with an empty intent before leaving.
    if (result.getError() == null) {
      new SaveCroppedImageTask(result, cropImageView.getCropShape()).execute();
    } else {
      LogHelper.logInfo(TAG, "Failed to crop image", result.getError());
      setResult(RESULT_CANCELED, new Intent());
      onBackPressed();
    }
  }

  private void setupToolBar() {
    LayoutInflater inflaterActionBar =
        (LayoutInflater) getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View viewToolbar = findViewById(R.id.tool_bar);
    setToolBar(viewToolbar);
    View cusActionBar =
        inflaterActionBar.inflate(R.layout.ab_guest_book_crop, null);
    setCustomViewToolBar(cusActionBar);

    backButton = viewToolbar.findViewById(R.id.ab_back_btn);
    circleButton = viewToolbar.findViewById(R.id.ab_crop_circle);
    rectButton = viewToolbar.findViewById(R.id.ab_crop_rec);
    actionTextView = viewToolbar.findViewById(R.id.ab_crop_action_text);

    backButton.setOnClickListener(this);
    actionTextView.setOnClickListener(this);
    circleButton.setOnClickListener(this);
    rectButton.setOnClickListener(this);
    // The buttons stay disabled until the image has loaded.
    updateButtonStates(false);
  }

  @Override
  public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
    LogHelper.logDebug(TAG, "onSetImageUriComplete: " + error);
    // A failed load leaves the crop buttons disabled, so only back remains usable.
    if (error == null) {
      updateButtonStates(true);
    }
  }

  private void updateButtonStates(boolean enable) {
    actionTextView.setEnabled(enable);
    rectButton.setEnabled(enable);
    circleButton.setEnabled(enable);
    // When enabled, the button for the chosen shape is tinted bg_mocha and the other is tinted
    // undo_disable. When disabled, both are tinted undo_disable.
    if (enable) {
      if (isCircleCrop) {
        rectButton.setColorFilter(
            ContextCompat.getColor(this, R.color.undo_disable));
        circleButton.setColorFilter(
            ContextCompat.getColor(this, R.color.bg_mocha));
      } else {
        rectButton.setColorFilter(
            ContextCompat.getColor(this, R.color.bg_mocha));
        circleButton.setColorFilter(
            ContextCompat.getColor(this, R.color.undo_disable));
      }
    } else {
      rectButton.setColorFilter(
          ContextCompat.getColor(this, R.color.undo_disable));
      circleButton.setColorFilter(
          ContextCompat.getColor(this, R.color.undo_disable));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("file_path", filePath);
    outState.putString("file_output_path", outputPath);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
    handleCropResult(result);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ab_back_btn:
        onBackPressed();
        break;
      case R.id.ab_crop_circle:
        setCropCircle(true);
        break;
      case R.id.ab_crop_rec:
        setCropCircle(false);
        break;
      case R.id.ab_crop_action_text:
        // The result arrives later in onCropImageComplete.
        cropImageView.getCroppedImageAsync();
        break;
    }
  }

  private void setCropCircle(boolean isCircle) {
    isCircleCrop = isCircle;
    // Both shapes reset to 1:1, but only the oval locks that ratio; the rectangle can be reshaped
    // freely afterwards. Choosing either shape also enables the buttons.
    if (isCircle) {
      cropImageView.setCropShape(CropImageView.CropShape.OVAL);
      cropImageView.setAspectRatio(1, 1);
      cropImageView.setFixedAspectRatio(true);
    } else {
      cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
      cropImageView.setAspectRatio(1, 1);
      cropImageView.setFixedAspectRatio(false);
    }
    updateButtonStates(true);
  }

  /**
   * Saves the crop off the main thread, showing a progress dialog between onPreExecute and
   * onPostExecute.
   */
  private class SaveCroppedImageTask extends AsyncTask<Void, Void, Void> {
    private final CropImageView.CropResult cropResult;
    private final CropImageView.CropShape cropShape;
    private int cropWidth;
    private int cropHeight;

    public SaveCroppedImageTask(CropImageView.CropResult cropResult, CropImageView.CropShape cropImageView) {
      this.cropResult = cropResult;
      cropShape = cropImageView;
    }

    @Override
    protected void onPreExecute() {
      showProgress(null, R.string.waiting);
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // The reported size is taken from the crop result's bitmap before any oval conversion.
      cropWidth = cropResult.getBitmap().getWidth();
      cropHeight = cropResult.getBitmap().getHeight();

      Bitmap cropBitmap = null;
      // For an oval, CropImage.toOvalBitmap builds an oval-masked bitmap. For a rectangle, the
      // crop result's bitmap is saved directly.
      if (cropShape == CropImageView.CropShape.OVAL) {
        cropBitmap = CropImage.toOvalBitmap(cropResult.getBitmap());
      } else {
        cropBitmap = cropResult.getBitmap();
      }

      ImageCache.getInstance(app);
      ImageCache.saveBitmap(cropBitmap, outputPath, Bitmap.CompressFormat.PNG);

      // The bitmap is recycled once it has been written. In the rectangle case this is the crop
      // result's own bitmap, so it must not be used after this.
      if (cropBitmap != null) {
        cropBitmap.recycle();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void avg) {
      super.onPostExecute(avg);

      dismissProgress();
      // The caller receives the output path and the crop size under "file_output_path",
      // "file_width" and "file_height", then the activity closes through onBackPressed.
      Intent intent = new Intent();
      intent.putExtra("file_output_path", outputPath);
      intent.putExtra("file_width", cropWidth);
      intent.putExtra("file_height", cropHeight);
      setResult(RESULT_OK, intent);
      onBackPressed();
    }
  }
}
