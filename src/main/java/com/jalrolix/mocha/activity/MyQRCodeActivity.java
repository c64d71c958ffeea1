/*
 * Shows the user's own number as a QR code and lets them share it. onCreate loads the last saved
 * path under QRCODE_URL, then showMyQrCode draws the code, caches it as a PNG in the app's files
 * directory and stores that path back. The share button sends that file through a FileProvider
 * URI, and the Facebook icon posts the bitmap.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.chat.qr_add_member.qr.QRGroupFragment;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;

import app.util3.LogHelper;

public class MyQRCodeActivity extends BaseSlidingFragmentActivity implements View.OnClickListener {
    private static final String TAG = MyQRCodeActivity.class.getSimpleName();
    ImageView qrCodeView;
    ImageView shareFbView;
    ImageView backButton;
    Button scanButton;
    /**
     * Path of the cached PNG; shareQrCode opens whatever path is held here, so it may still be the
     * stored value when drawing did not finish.
     */
    String qrCodeUrl = "";
    Bitmap qrBitmap;
    private ApplicationController applicationController;
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationController = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_my_qrcode_layout);
        setStatusBarTheme(true);
        qrCodeView = findViewById(R.id.my_qr_code);
        shareFbView = findViewById(R.id.share_fb);
        backButton = findViewById(R.id.ab_back_btn);
        scanButton = findViewById(R.id.btn_scan_qr);
        // Disabled until my code is drawn (showMyQrCode); the button shares its file.
        scanButton.setEnabled(false);
        scanButton.setOnClickListener(this);
        shareFbView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        preferences = getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        qrCodeUrl = preferences.getString("QRCODE_URL", "");
        LogHelper.logVerbose(TAG, "url--------------------------" + qrCodeUrl);
        showMyQrCode();
    }

    /** My code (my number), drawn once into a file whose path is kept under QRCODE_URL. */
    private void showMyQrCode() {
        // With no number the method stops early, which leaves the button disabled and no image
        // shown.
        String msisdn = applicationController.getAccountManager().getMsisdn();
        if (TextUtils.isEmpty(msisdn)) return;
        // One file per number: a new number gets a fresh code, while a repeat visit reuses the
        // existing file instead of encoding again.
        File file = new File(getFilesDir(), "qrcode_" + msisdn + ".png");
        try {
            if (!file.exists()) {
                // Encoded at 600 pixels and compressed as lossless PNG; try-with-resources closes
                // the stream even if compress throws.
                Bitmap bitmap = QRGroupFragment.encode(msisdn, 600);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            qrBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            qrCodeUrl = file.getAbsolutePath();
            preferences.edit().putString("QRCODE_URL", qrCodeUrl).apply();
            qrCodeView.setImageBitmap(qrBitmap);
            scanButton.setEnabled(true);
        } catch (Exception e) {
            // An exception while encoding or writing is only logged, and the button stays
            // disabled.
            LogHelper.logInfo(TAG, "showMyQrCode", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled here because a tap on the icon disables it while the share runs.
        shareFbView.setEnabled(true);
    }

    private void shareQrCode() {
        try {
            File file = new File(qrCodeUrl);
            if (file.exists()) {
                // The file sits in private app storage, so it is shared through the FileProvider
                // authority with a read grant for the receiving app.
                Uri uri = FileProvider.getUriForFile(this, "com.jalrolix.mocha35.provider", file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share image file"));
            } else {
                showToastOnUi(R.string.e601_error_but_undefined);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ab_back_btn) {
            onBackPressed();
        } else if (id == R.id.share_fb) {
            // Disabled to stop repeated taps until onResume runs again.
            shareFbView.setEnabled(false);
            shareToFacebook(qrBitmap, getResources().getString(R.string.my_qr_code_title));
        } else if (id == R.id.btn_scan_qr) {
            shareQrCode();
        }
    }
}
