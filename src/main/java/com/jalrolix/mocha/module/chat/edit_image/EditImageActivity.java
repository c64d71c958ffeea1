/*
 * Lets the user edit a local image, whose path arrives in the "image_path" extra, with brush,
 * eraser, text, filters and undo, all applied through one PhotoEditor bound to the on-screen
 * PhotoEditorView. onCreate runs findViews, initEditor and setListeners in that order, because
 * each step uses fields the step before assigned. Button clicks go through onClick, while brush
 * size, opacity and colour come back from the properties dialog and filters come from the
 * adapter's selection callback. Saving writes a PNG and then either returns its path as the
 * activity result (send) or shows it in place and passes it to FileUtils.copyFileToDownloads
 * (download). pendingSendImage is shared between saveImage and the permission callback.
 */
package com.jalrolix.mocha.module.chat.edit_image;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import filter.FilterAdapter;
import filter.ItemSelectListener;

import colorpicker.ColorPickerDialog;

import app.helper.AppConstants;
import app.helper.FileUtils;
import app.helper.ImageLoader;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.IOException;

import ui.properties.PropertiesDialogFragment;

public class EditImageActivity extends BaseSlidingFragmentActivity implements View.OnClickListener, OnPhotoEditorListener,
        ItemSelectListener, PropertiesDialogFragment.PropertiesListener {

    private ConstraintLayout    rootView;
    private ConstraintSet constraintSet = new ConstraintSet();
    private PhotoEditorView     photoEditorView;
    private RecyclerView        filterRecyclerView;
    private PhotoEditor          photoEditor;

    private FilterAdapter filterAdapter;

    private PropertiesDialogFragment colorPickerDialog;

    private AppCompatImageView closeButton, brushButton, downloadButton, textButton, eraserButton, filterButton;
    private AppCompatTextView undoButton, sendButton;

    /**
     * Replaced in initEditor by the "image_path" extra, which is null when the caller sets no such
     * extra.
     */
    private String                 imagePath = "";
    /**
     * Written by every saveImage call, so after a permission grant onRequestPermissionsResult
     * repeats the action the user chose; the initial true matters only if a grant arrives before
     * any save.
     */
    private boolean pendingSendImage = true;
    /**
     * Needs photoEditorView and filterRecyclerView from findViews, and must run before
     * setListeners, which registers this activity on the editor and the dialog created here.
     */
    private void initEditor() {
        imagePath = getIntent().getStringExtra("image_path");

        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();

        ApplicationController app = ApplicationController.getInstance();
        // Loads the file at imagePath into the editor's source image view.
        ImageLoader.getInstance(app).loadLocalImage(photoEditorView.getSource(), imagePath);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterAdapter = new FilterAdapter(this);
        filterRecyclerView.setLayoutManager(linearLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
        // One dialog instance is kept and shown again on each brush tap, so its listener is set
        // only once.
        colorPickerDialog = new PropertiesDialogFragment();
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        photoEditor.setOnPhotoEditorListener(this);
        colorPickerDialog.setListener(this);
        textButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
    }

    private void findViews() {
        rootView = findViewById(R.id.root_view);
        closeButton = findViewById(R.id.iv_close);
        sendButton = findViewById(R.id.iv_send);
        filterRecyclerView = findViewById(R.id.rvFilterView);
        photoEditorView = findViewById(R.id.photoEditorView);
        brushButton = findViewById(R.id.iv_brush);
        downloadButton = findViewById(R.id.iv_download);
        filterButton = findViewById(R.id.iv_filter);
        textButton = findViewById(R.id.iv_text);
        eraserButton = findViewById(R.id.iv_eraser);
        undoButton = findViewById(R.id.tv_undo);
    }

    /**
     * Does nothing when write permission is missing except request it; the grant callback then
     * retries the same action, send or download, that started the flow.
     */
    @SuppressLint("MissingPermission")
    private void saveImage(boolean isSendImage) {
        // Stored before the permission check, so a call that only triggers a permission request
        // still records what to retry.
        pendingSendImage = isSendImage;
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showProgress("", R.string.loading);
            // The file name is the current time in milliseconds, so a clock value of 123456 gives
            // "123456.png" under the storage root directory.
            File wallpaperDirectory = new File(AppConstants.StoragePaths.rootDir + File.separator + System.currentTimeMillis() + ".png");
            try {
                // An IOException here skips the save and reaches the catch, which hides the
                // progress started above.
                wallpaperDirectory.createNewFile();
                // Added views are cleared after saving, and transparent pixels are kept, which the
                // PNG format allows.
                SaveSettings saveSettings = new SaveSettings.Builder()
                        .setClearViewsEnabled(true)
                        .setTransparencyEnabled(true)
                        .build();
                photoEditor.saveAsFile(wallpaperDirectory.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure only the progress is hidden; the editor stays open with its
                        // edits.
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        dismissProgress();
                        if (isSendImage) {
                            Intent intent = new Intent();
                            // The saved path is returned under the same "image_path" key this
                            // activity reads its input from, and the result is set before
                            // onBackPressed closes the screen.
                            intent.putExtra("image_path", imagePath);
                            setResult(Activity.RESULT_OK, intent);
                            onBackPressed();
                        } else {
                            // Because the save clears the added views, the flattened file is
                            // loaded back as the source so the picture still shows every edit.
                            imageUri = Uri.fromFile(new File(imagePath));
                            photoEditorView.getSource().setImageURI(imageUri);
                            FileUtils.copyFileToDownloads(EditImageActivity.this, ApplicationController.getInstance(), imagePath);
                            showSuccessToastOnUi(getString(R.string.title_saved_image));
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                dismissProgress();
            }
        }
    }

    @Override
    public void onSizeChanged(int size) {
        photoEditor.setBrushSize(size);
    }

    /**
     * Added, changed, removed and start/stop view events from the editor need no action here, so
     * those callbacks stay empty.
     */
    @Override
    public void onAddViewListener(ViewType viewHolder, int position) {

    }

    @Override
    public void onEditTextChangeListener(View view, String name, int position) {

    }

    @Override
    public void onOpacityChanged(int opacity) {
        photoEditor.setOpacity(opacity);
    }

    @Override
    public void onColorChanged(int colorCode) {
        photoEditor.setBrushColor(colorCode);
    }

    /**
     * Set only after a successful download save; it stays null until then and after send saves.
     */
    @Nullable
    @VisibleForTesting
    Uri imageUri;

    /**
     * Returns the current grant state; when not granted it also starts a request with code 52,
     * returns false, and the caller must wait for onRequestPermissionsResult.
     */
    public boolean checkPermission(String permission) {
        boolean isCheck = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isCheck) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 52);
        }
        return isCheck;
    }

    @Override
    public void onItemSelected(PhotoFilter filter) {
        photoEditor.setFilterEffect(filter);
    }

    @Override
    public void onRemoveViewListener(ViewType viewHolder, int position) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Brush and text show undo and hide the filter strip, filter does the reverse, and eraser
        // only switches the brush mode without touching visibility.
        switch (view.getId()) {
            case R.id.iv_brush:
                undoButton.setVisibility(View.VISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                photoEditor.setBrushDrawingMode(true);
                // The dialog's own tag is passed, which is null before its first show.
                colorPickerDialog.show(getSupportFragmentManager(), colorPickerDialog.getTag());
                break;

            case R.id.iv_eraser:
                photoEditor.brushEraser();
                break;

            case R.id.iv_download:
                saveImage(false);
                break;

            case R.id.iv_close:
                onBackPressed();
                break;

            case R.id.iv_filter:
                undoButton.setVisibility(View.GONE);
                filterRecyclerView.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_text:
                undoButton.setVisibility(View.VISIBLE);
                filterRecyclerView.setVisibility(View.INVISIBLE);
                // Text is added only when the picker reports a string and colour, with that colour
                // as the text colour.
                ColorPickerDialog.newInstance(this).setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(String text, int colorCode) {
                        TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(colorCode);
                        photoEditor.addText(text, styleBuilder);
                    }
                });
                break;

            case R.id.iv_send:
                saveImage(true);
                break;

            case R.id.tv_undo:
                // Last case in the switch, so no break is needed.
                photoEditor.undo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_image);
        findViews();
        initEditor();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for request code 52 repeats the save; a denial does nothing and the pending
        // save is dropped.
        if (requestCode == 52 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage(pendingSendImage);
        }
    }

    @Override
    public void onStartViewChangeListener(ViewType viewHolder) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewHolder) {

    }
}
