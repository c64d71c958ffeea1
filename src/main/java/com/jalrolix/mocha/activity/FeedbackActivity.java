/*
 * Screen where the user writes feedback text, attaches up to five screenshots and sends them.
 * Pressing send uploads each chosen image through the BackendService and stores the returned codes
 * by path. Once every upload has completed or failed, a 300 ms debounced runnable checks that no
 * UploadManager task is still in progress, then submits the text plus codes. A success dialog
 * appears at submit time, and the screen finishes on its OK button or by itself after 15 seconds.
 * Runnables and callbacks reach the activity through static holders whose pointer onDestroy
 * clears, so late ones do nothing.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.hoanganhtuan95ptit.upload.UploadTask;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import app.dialog2.ConfirmDialog;
import app.dialog.ActionDialog;
import app.image.ImageInfo;
import app.util3.AppUtils;
import app.viettel.game.FileUploader;
import app.viettel.game.UploadCallback;
import app.viettel.game.BackendService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

import feedback.GridSpacingItemDecoration;
import feedback.ImageFeedbackAdapter;

import app.dialog.Callback2;

import com.hoanganhtuan95ptit.upload.UploadManager;

public class FeedbackActivity extends BaseSlidingFragmentActivity {

    /**
     * Set true when a send starts with non-blank text and reset to false once sendFeedback runs.
     */
    private boolean sending = false;

    /**
     * Slot list rebuilt after every change: the chosen paths first, then the integers from the
     * path count up to 4 as empty slots, then -1. For two paths it is [p1, p2, 2, 3, 4, -1].
     */
    private ArrayList<Object> mediaItems;
    /**
     * Paths of the chosen images, capped at five because the picker is asked for only 5 minus the
     * current count. This order is the order the codes are sent in.
     */
    private ArrayList<String> imagePaths;
    /**
     * Maps an image path to the "code" field of its upload response; an entry is written only
     * while that path is still selected.
     */
    private Map<String, String> uploadCodes;

    @BindView(R.id.icBackToolbar)
    AppCompatImageView ivBack;

    @BindView(R.id.edtInputFeedback)
    TextInputEditText etContent;

    @BindView(R.id.recyclerViewImageFeedback)
    RecyclerView recPhoto;

    @BindView(R.id.tvSend)
    AppCompatTextView tvSend;

    @BindView(R.id.tvSendImageFeedback)
    AppCompatTextView tvSendImageFeedback;

    private Unbinder unbinder;

    /**
     * Set to a FileUploader in onCreate; it uploads the images and submits the feedback.
     */
    private BackendService presenter;

    /**
     * Grid position of the add slot last tapped, taken from the adapter's add-click stream.
     */
    private int selectedPosition;
    /**
     * Number of uploads started by the latest send. completedUploads counts their completions and
     * failures, and the send is scheduled when the two become equal.
     */
    private int totalUploads;
    private int completedUploads;

    private ImageFeedbackAdapter photoAdapter;

    @Nullable
    private FinishOnUploadConsumer finishConsumer;
    @Nullable
    private FinishActivityRunnable finishRunnable;
    @Nullable
    private SendFeedbackRunnable sendRunnable;

    /**
     * Callback that cancels the pending auto-finish and closes the screen. Its activity pointer is
     * set in setupViews and cleared in onDestroy, so a late result does nothing.
     */
    private static class FinishOnUploadConsumer implements Callback2<Object> {

        @Nullable
        private FeedbackActivity activity;

        void setActivity(@Nullable FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(Object o) {
            // Read once into a local so the null check and the calls use the same value.
            FeedbackActivity inst = activity;
            if (inst != null) {
                inst.recPhoto.removeCallbacks(inst.finishRunnable);
                inst.finish();
            }
        }
    }

    /**
     * Posted from sendFeedback to close the screen after 15 seconds; it does nothing once
     * onDestroy has cleared its pointer.
     */
    private static class FinishActivityRunnable implements Runnable {

        @Nullable
        private FeedbackActivity activity;

        void setActivity(@Nullable FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            FeedbackActivity inst = activity;
            if (inst != null) {
                inst.finish();
            }
        }
    }

    /**
     * Posted by scheduleSend; it runs the in-progress check and submit unless onDestroy has
     * cleared its pointer.
     */
    private static class SendFeedbackRunnable implements Runnable {

        @Nullable
        private FeedbackActivity activity;

        void setActivity(@Nullable FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            FeedbackActivity inst = activity;
            if (inst != null) {
                inst.checkUploadsAndSend();
            }
        }
    }

    /** Check uploading state and call sendFeedback. */
    private void checkUploadsAndSend() {
        // With images, submission happens only if no path has an UploadManager task in PROGRESS.
        // Completed uploads remove their task, so a path with no task counts as done. Without
        // images, the text is sent with an empty code list.
        if (AppUtils.isNotEmptyList(imagePaths)) {
            boolean hasUploading = false;
            for (String path : imagePaths) {
                UploadTask task = UploadManager.getInstance().getTask(path);
                if (task != null && task.getStatus() == UploadTask.Status.PROGRESS) {
                    hasUploading = true;
                    break;
                }
            }
            if (!hasUploading) {
                sendFeedback(etContent.getText().toString(), imagePaths);
            }
        } else {
            sendFeedback(etContent.getText().toString(), new ArrayList<>());
        }
    }

    /**
     * Resets the sending state and progress, shows the success dialog, arms the 15 second
     * auto-finish and then submits the content with the upload codes.
     */
    private void sendFeedback(String content, ArrayList<String> listImage) {

    sending = false;
        dismissProgress();
        final ConfirmDialog confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(1)
                .setTitle(getString(R.string.feedback_title_notify))
                .setMessage(getString(R.string.feedback_title_notify_send_feedback_success))
                .setRightButton(R.string.ok).build();
        // Only OK closes the screen here; cancel leaves it open until the timed finish fires.
        confirmDialog.setButtonListener(new ActionDialog.ButtonListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(int id) {
                finish();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "");

    // Removing first keeps at most one pending finish, so a second send restarts the 15000 ms
    // timer instead of adding another.
    recPhoto.removeCallbacks(finishRunnable);
    recPhoto.postDelayed(finishRunnable, 15000);

    // One code per path, in listImage order. A path with no stored code contributes null, since
    // HashMap.get returns null for an absent key.
    ArrayList<String> codes = new ArrayList<>();
    if (AppUtils.isNotEmptyList(listImage)) {
      for (String item : listImage) {
        codes.add(uploadCodes.get(item));
      }
    }
    presenter.sendFeedback(content, codes);
    }


    /**
     * Called once from onCreate after binding, since it reads the bound views. It creates the
     * lists and every holder before any click or callback can use them.
     */
    private void setupViews() {
    // OR-ing the flag keeps the existing paint flags and adds underline.
    tvSend.setPaintFlags(tvSend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    tvSend.setText(R.string.send);
        mediaItems = new ArrayList<>();
        imagePaths = new ArrayList<>();
        uploadCodes = new HashMap<>();

    activityHolder = new ActivityHolder();
    activityHolder.setActivity(this);

    finishRunnable = new FinishActivityRunnable();
    finishRunnable.setActivity(this);

    sendRunnable = new SendFeedbackRunnable();
    sendRunnable.setActivity(this);

    finishConsumer = new FinishOnUploadConsumer();
    finishConsumer.setActivity(this);

        // Three-column grid; the spacing decoration is given 10 and the same column count of 3.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recPhoto.setLayoutManager(layoutManager);
        recPhoto.addItemDecoration(new GridSpacingItemDecoration(10, false, 3));
        photoAdapter = new ImageFeedbackAdapter(this);
        recPhoto.setNestedScrollingEnabled(false);
        recPhoto.setAdapter(photoAdapter);
        // mediaItems is empty here, so this adds 0 to 4 as five empty slots, then the -1 marker.
        for (int i = mediaItems.size(); i < 5; i++) {
            mediaItems.add(i);
        }
        mediaItems.add(-1);

        // An add click carries its slot position, which is unboxed by the int cast. A remove click
        // carries the image path.
        photoAdapter.getAddClicks().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object position) throws Exception {
                selectedPosition = (int) position;
                openImagePicker();
            }
        });

        photoAdapter.getRemoveClicks().subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                removeImage(s);
            }
        });
        // The label shows the selected count over the limit, ending in "0/5" at start.
        tvSendImageFeedback.setText(getString(R.string.feedback_send_us_your_screenshots) + " " + imagePaths.size() + "/5");
    }

    /**
     * Drops the path from the selection, refreshes the count label and rebuilds the slot list in
     * the same shape as setupViews. For example, removing p2 from [p1, p2] gives [p1, 1, 2, 3, 4,
     * -1].
     */
    private void removeImage(String s) {
        imagePaths.remove(s);
        tvSendImageFeedback.setText(getString(R.string.feedback_send_us_your_screenshots) + " " + imagePaths.size() + "/5");
        mediaItems.clear();
        mediaItems.addAll(imagePaths);
        for (int i = mediaItems.size(); i < 5; i++) {
            mediaItems.add(i);
        }
        mediaItems.add(-1);
    }

    /**
     * Opens the image browser limited to the free slots; with 2 images selected, max_images is 3.
     * The result comes back in onActivityResult under request code 1016.
     */
    private void openImagePicker() {
        Intent intent = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intent.putExtra("param_action", "action.SIMPLE_PICK");
        intent.putExtra("path_root", "/");
        intent.putExtra("accept_text", getResources().getString(R.string.action_done));
        intent.putExtra("show_take_and_gallery", 0);
        intent.putExtra("crop_size", 0);
        intent.putExtra("max_images", 5 - imagePaths.size());
        // Intent extras are keyed by name, so this replaces the SIMPLE_PICK value set above and
        // MULTIPLE_PICK is what the browser receives.
        intent.putExtra("param_action", "action.MULTIPLE_PICK");
        startActivityForResult(intent, 1016);
    }

    public static void start(BaseSlidingFragmentActivity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * Debounced trigger: a call at 0 ms and another at 200 ms lead to a single run of sendRunnable
     * at 500 ms.
     */
    private void scheduleSend() {
        recPhoto.removeCallbacks(sendRunnable);
        recPhoto.postDelayed(sendRunnable, 300);
    }

    /**
     * Registers an UploadManager task keyed by path, then uploads through presenter. Callbacks
     * reach the activity only through a weak reference, so an upload that outlives the screen does
     * not keep it alive and returns early.
     */
    private static void uploadImage(FeedbackActivity activity, String path, int size) {

        WeakReference<FeedbackActivity> weakReference = new WeakReference<>(activity);
        UploadManager.getInstance().addTask(path, null);

        FeedbackActivity ref = weakReference.get();
        if (ref == null) {
            return;
        }

        ref.presenter.uploadImage(path, new UploadCallback<String>() {

            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onComplete() {
                // Removing the task lets checkUploadsAndSend treat this path as no longer
                // uploading.
                UploadManager.getInstance().removeTask(path);
                FeedbackActivity ref = weakReference.get();
                if (ref == null) {
                    return;
                }
                // Every completion counts toward totalUploads, and the send is scheduled only when
                // the count becomes exactly equal.
                ref.completedUploads++;
                if (ref.completedUploads == ref.totalUploads) {
                    ref.scheduleSend();
                }
            }

            @Override
            public void onError(String s) {
                // A failure is counted like a completion, so the equality check can still trigger
                // scheduleSend. The path is then dropped from the selection and an error toast is
                // shown.
                FeedbackActivity ref = weakReference.get();
                if (ref != null) {
                    ref.completedUploads++;
                    if (ref.completedUploads == ref.totalUploads) {
                        ref.scheduleSend();
                    }
                    ref.removeImage(path);
                    ref.showToastOnUi(R.string.e500_internal_server_error);
                }
            }

            @Override
            public void onSuccess(String id, String response) throws JSONException {

                // Parsed before the activity check, so a malformed response throws JSONException
                // even if the screen is gone.
                JSONObject json = new JSONObject(response);

                FeedbackActivity ref = weakReference.get();
                if (ref == null) {
                    return;
                }

                // An image removed while its upload ran gets no code stored.
                if (ref.imagePaths.contains(path)) {
                    ref.uploadCodes.put(path, json.optString("code"));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results without data.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1016) {
            // "data" holds a serializable list of ImageInfo; only each image's path is kept.
            ArrayList<ImageInfo> imageInfoArrayList = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
            ArrayList<String> imagePathsUpdate = new ArrayList<>();
            if (AppUtils.isNotEmptyList(imageInfoArrayList)) {
                for (ImageInfo imageInfo : imageInfoArrayList) {
                    imagePathsUpdate.add(imageInfo.getImagePath());
                }

                // removeAll then addAll moves re-picked paths to the end without duplicating them.
                // For example, [a, b] plus picks [b, c] becomes [a, b, c].
                this.imagePaths.removeAll(imagePathsUpdate);
                this.imagePaths.addAll(imagePathsUpdate);
                tvSendImageFeedback.setText(getString(R.string.feedback_send_us_your_screenshots) + " " + imagePaths.size() + "/5");
                mediaItems.clear();
                mediaItems.addAll(imagePaths);
                for (int i = mediaItems.size(); i < 5; i++) {
                    mediaItems.add(i);
                }
                mediaItems.add(-1);
                // The adapter receives only the newly picked paths, not the full selection.
                photoAdapter.addImages(imagePathsUpdate);
            }
        }
    }

    @Optional
    @OnClick(R.id.tvSend)
    public void onBtnSendFeedbackClicked() {
        // Null or whitespace-only text shows the notice dialog instead of sending.
        if (etContent.getText() != null && etContent.getText().toString().trim().length() > 0) {

            sending = true;
            if(imagePaths != null && imagePaths.size() > 0) {
                showProgress("", R.string.loading);
                // totalUploads must be set before any upload starts, because a fast callback
                // compares completedUploads against it; each send counts its own uploads.
                totalUploads = imagePaths.size();
                completedUploads = 0;
                for (String path : imagePaths) {
                    uploadImage(this, path, -1);
                }
            }
            else {
                // With no images, submission goes straight through the 300 ms debounce.
                scheduleSend();
            }

        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(1)
                    .setTitle(getString(R.string.notification))
                    .setMessage(getString(R.string.feedback_title_notify_not_content))
                    .setRightButton(R.string.close).build();
            confirmDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches make the status bar white with dark icons. The older-API branch also adds
        // the flag that lets the window draw system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().setStatusBarColor(ContextCompat.getColor(FeedbackActivity.this, R.color.white));
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(ContextCompat.getColor(FeedbackActivity.this, R.color.white));
        }
        setContentView(R.layout.activity_feedback_v5);
        // Binding must come before setupViews, which touches the bound views; the returned
        // Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);

        // presenter has to exist before the first send click, which uploads through it.
        presenter = new FileUploader();
        setupViews();
    }

    @Override
    protected void onDestroy() {

        // Clearing each holder's pointer first turns any callback still queued or in flight into a
        // no-op.
        if (finishConsumer != null) {
            finishConsumer.setActivity(null);
        }

        if (sendRunnable != null) {
            sendRunnable.setActivity(null);
            // removeCallbacks must run before unbind below, which sets recPhoto to null.
            recPhoto.removeCallbacks(sendRunnable);
        }

        if (finishRunnable != null) {
            finishRunnable.setActivity(null);
            recPhoto.removeCallbacks(finishRunnable);
        }

        if (activityHolder != null) {
            activityHolder.setActivity(null);
        }

        // Clears and drops the adapter, which was constructed with this activity.
        if (photoAdapter != null) {
            photoAdapter.clear();
            photoAdapter = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

  /**
   * Holds a nullable pointer to the activity, set in setupViews and cleared in onDestroy.
   */
  private static class ActivityHolder {

    @Nullable
    private FeedbackActivity activity;

    void setActivity(@Nullable FeedbackActivity activity) {
      this.activity = activity;
    }
  }

  @Nullable
  private ActivityHolder activityHolder;

    @OnClick(R.id.icBackToolbar)
    public void onIvBackClicked() {
        finish();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard tied to the feedback field's window before the screen pauses; a null
        // manager is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
        super.onPause();
    }
}
