/*
 * Hosts the chat image previews in one fragment container. onCreate reads the extras and adds
 * either a paged thread preview or a single-image preview, and the fragments call back into
 * showImage, cropAvatar and cropFullScreenImage. A crop hands the image to CropImageActivity with
 * an output path kept in a field, and onActivityResult applies that file as the avatar or as the
 * background of the thread held in cropThreadId. Both values go into the saved state, because the
 * result can arrive after the activity was recreated.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.io.File;

import app.chat2.MessageImagePreviewFragment;
import app.chat2.SingleImagePreviewFragment;
import app.helper.AppConstants;
import app.util3.LogHelper;

/**
 * Full-screen preview of chat images. With a thread (thread_message_id) it pages through that
 * thread's images from current_image (link_image when the image is only on the server);
 * without one it shows the single image (file_path/current_image, titled by title). An image can
 * be cropped into the user's avatar or into the thread's background; in a private thread
 * ("private") saving and sharing are hidden.
 */
public class PreviewImageActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = PreviewImageActivity.class.getSimpleName();
    /**
     * These two request codes let onActivityResult tell an avatar crop from a background crop,
     * since both share the one output path field.
     */
    private static final int REQUEST_CROP_AVATAR = 1018;
    private static final int REQUEST_CROP_BACKGROUND = 1019;

    private int threadMessageId;
    private boolean privateMode;
    private boolean fromWarehouse;
    private String cropOutputPath;
    private int cropThreadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setToolBar(findViewById(R.id.tool_bar));
        Intent intent = getIntent();
        threadMessageId = intent.getIntExtra("thread_message_id", -1);
        privateMode = intent.getBooleanExtra("private", false);
        fromWarehouse = intent.getBooleanExtra("warehouse", false);
        // On a restore the fragment manager brings back the shown fragment, so none is added here;
        // only the pending crop's path and thread id are read back for a result that arrives after
        // recreation.
        if (savedInstanceState != null) {
            cropOutputPath = savedInstanceState.getString("crop_output_path");
            cropThreadId = savedInstanceState.getInt("crop_thread_id");
            return;
        }
        String currentImage = intent.getStringExtra("current_image");
        String linkImage = intent.getStringExtra("link_image");
        // The extra defaults to -1, so any id of zero or more counts as a thread; with no server
        // link the no-link factory is used.
        if (threadMessageId >= 0) {
            if (TextUtils.isEmpty(linkImage)) {
                replaceFragment(MessageImagePreviewFragment.newInstanceNoLink(threadMessageId, currentImage, fromWarehouse),
                        R.id.fragment_container, false, false);
            } else {
                replaceFragment(MessageImagePreviewFragment.newInstance(threadMessageId, currentImage, linkImage, fromWarehouse),
                        R.id.fragment_container, false, false);
            }
        } else {
            // A non-empty file_path wins; with file_path empty, the current_image path is the one
            // shown.
            String filePath = intent.getStringExtra("file_path");
            replaceFragment(SingleImagePreviewFragment.newInstance(intent.getStringExtra("title"),
                    TextUtils.isEmpty(filePath) ? currentImage : filePath, linkImage),
                    R.id.fragment_container, false, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("crop_output_path", cropOutputPath);
        outState.putInt("crop_thread_id", cropThreadId);
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    /**
     * Shows one image of a thread's image list (picked in the grid), on top of the grid when
     * addToStack is set.
     */
    public void showImage(int messageId, String imagePath, boolean addToStack, boolean type) {
        // addToStack decides whether back returns to the previous fragment.
        replaceFragment(MessageImagePreviewFragment.newInstanceNoLink(messageId, imagePath, type),
                R.id.fragment_container, addToStack, true);
    }

    /** Crops the image (oval) into the user's new avatar. */
    public void cropAvatar(String imagePath) {
        startCrop(imagePath, "avatar", true, REQUEST_CROP_AVATAR);
    }

    /** Crops the image (screen-shaped) into the background of the thread. */
    public void cropFullScreenImage(String imagePath, int threadId) {
        // The thread id is stored before the crop starts, because the result carries only the
        // request code; onActivityResult reads it back to find the thread.
        cropThreadId = threadId;
        startCrop(imagePath, "background", false, REQUEST_CROP_BACKGROUND);
    }

    private void startCrop(String imagePath, String prefix, boolean oval, int requestCode) {
        // An empty path starts no crop and leaves cropOutputPath unchanged.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        File dir = new File(AppConstants.StoragePaths.rootPath, ".cpthumbs");
        // A folder that cannot be created is only logged; the crop still starts with an output
        // path inside it.
        if (!dir.exists() && !dir.mkdirs()) {
            LogHelper.logVerbose(TAG, "cannot create " + dir);
        }
        // The name is the prefix, the current time in milliseconds and ".jpg", so each crop writes
        // a new file instead of the previous crop's output.
        cropOutputPath = new File(dir, prefix + System.currentTimeMillis() + ".jpg").getPath();
        Intent intent = new Intent(this, CropImageActivity.class)
                .putExtra("image-path", imagePath)
                .putExtra("image-output-path", cropOutputPath)
                .putExtra("return-data", false);
        if (oval) {
            intent.putExtra("MASK_OVAL", true);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop, or a result with no pending output path, changes nothing.
        if (resultCode != RESULT_OK || TextUtils.isEmpty(cropOutputPath)) {
            return;
        }
        ApplicationController app = (ApplicationController) getApplication();
        if (requestCode == REQUEST_CROP_AVATAR) {
            app.getAccountManager().changeAvatar(cropOutputPath);
        } else if (requestCode == REQUEST_CROP_BACKGROUND) {
            ThreadModel thread = app.getMessageManager().getThreadById(cropThreadId);
            app.getMessageManager().updateThreadBackground(thread, cropOutputPath);
        }
        // The path is cleared after use, so a later result with no new crop finds it empty and
        // stops at the check above.
        cropOutputPath = null;
    }
}
