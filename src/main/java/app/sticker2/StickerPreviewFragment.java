/*
 * Shows one sticker collection with its name, count, icon and preview image, and lets the user
 * download, update or delete it from a single button. onAttach takes the StickerManager from the
 * application, onCreate loads the collection by the server id in its arguments and may switch to
 * update mode, and onCreateView binds views and then listeners, so that order is required. A
 * download click starts a StickerDownloadTask that calls back into onDownloadStarted,
 * onDownloadProgress and onDownloadFinished to drive a progress dialog. A delete click opens a
 * confirmation whose answer returns through onViewClick with code 150.
 */
package app.sticker2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.callbacks.ViewItemListener;
import app.helper.DomainConfig;
import app.helper.PopupManager;
import app.image.ImageLoader;
import app.message.StickerManager;
import app.util3.LogHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import sticker.download.StickerDownloadTask;

public class StickerPreviewFragment extends Fragment implements ViewItemListener, StickerDownloadTask.StickerDownloadListener {
    private static final String TAG = "StickerPreviewFragment";
    private StickerManager stickerManager;
    /*
     * layout view
     * */
    private Button downloadButton;
    
    /**
     * Set in onAttach by casting the host, so hosting this fragment in any other activity type
     * throws ClassCastException there.
     */
    private StickerActivity activity;
    private Resources resources;
    private ApplicationController application;
    private TextView nameText;
    private TextView amountText;
    private ImageView avatarView;
    private ImageView previewView;
    private ImageView moreButton;
    private Toolbar toolbar;
    private StickerCollection collection;
    private Handler handler;
    private ViewItemListener downloadListener;
    private LinearLayout retryLayout;
    private ProgressLoading loadingView;
    private TextView messageText;
    private Button retryButton;
    /**
     * True when the button should update rather than delete: read from the arguments, forced on in
     * onCreate when the server copy is newer, and cleared after a successful download.
     */
    private boolean updateSticker;
    private RelativeLayout infoLayout;
    private long collectionId;
    private ProgressDialog progressDialog;
    private StickerDownloadTask downloadTask;
    /**
     * A Boolean so that null means nothing is waiting; onResume clears it before replaying, so a
     * held result is applied once.
     */
    private Boolean pendingResult;
    /**
     * Set by any dismissal of the progress dialog, including the one onDownloadFinished makes
     * itself, and reset only in showProgressDialog; while true, onDownloadFinished ignores
     * results.
     */
    private boolean cancelled = false;

    /**
     * Needs activity from onAttach and collection from onCreate. The preview loads only when the
     * collection has a preview path that is neither empty nor the text "null", and the spinner
     * stays up until Glide reports either outcome.
     */
    private void initViews(View view) {
        nameText = (TextView) view.findViewById(R.id.more_sticker_name);
        amountText = (TextView) view.findViewById(R.id.more_sticker_amount);
        avatarView = (ImageView) view.findViewById(R.id.more_sticker_avatar);
        previewView = (ImageView) view.findViewById(R.id.img_preview);
        downloadButton = (Button) view.findViewById(R.id.more_sticker_download_button);
        infoLayout = (RelativeLayout) view.findViewById(R.id.layout_collection_info);
        loadingView = (ProgressLoading) view.findViewById(R.id.progress_loading);
        retryLayout = (LinearLayout) view.findViewById(R.id.layout_retry);
        retryLayout.setVisibility(View.GONE);
        messageText = (TextView) view.findViewById(R.id.text_message);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        previewView.setVisibility(View.GONE);
        toolbar = activity.getToolBar();
        moreButton = (ImageView) toolbar.findViewById(R.id.ab_more_btn);
        moreButton.setVisibility(View.GONE);
        if (collection != null) {
            loadingView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            updateButton(collection);
            if (!TextUtils.isEmpty(collection.getCollectionPreviewPath()) && !"null".equals(collection.getCollectionPreviewPath())) {
                // The URL is the file domain followed by the relative path, with no separator
                // added here.
                String preview = DomainConfig.getInstance(activity).getFileDomainV1() + collection.getCollectionPreviewPath();
                LogHelper.logVerbose(TAG, "preview " + preview);
                loadingView.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.VISIBLE);
                // Returning false from either callback leaves Glide's own handling in place, so it
                // still sets the image or the error drawable on the target.
                Glide.with(activity).load(preview).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }
                }).into(previewView);
            }
        }
    }

    /**
     * Packs the server id and the update flag into the arguments that onCreate reads; the id is
     * stored as an int.
     */
    public static StickerPreviewFragment newInstance(int id, boolean isNeedUpdate) {
        StickerPreviewFragment fragment = new StickerPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sticker_collection_id", id);
        bundle.putBoolean("update_sticker", isNeedUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A downloaded collection gets the red delete style and any other the purple free-download
     * style; bindCollection may then relabel it as update.
     */
    private void updateButton(StickerCollection collection) {
        if (collection.isDownloaded()) {
            downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_red);
            downloadButton.setText(activity.getString(R.string.delete));
            downloadButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_button_red));
        } else {
            downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_purple);
            downloadButton.setText(activity.getString(R.string.free_download));
            downloadButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
        }
    }

    /**
     * Only counts above one take the plural string, so 0 and 1 both use the single form; for
     * example 3 gives "3 " plus stickers_text.
     */
    private void bindCollection(StickerCollection collection) {
        nameText.setText(collection.getCollectionName());
        String amount = "";
        if (collection.getNumberSticker() > 1)
            amount = collection.getNumberSticker() + " " + resources.getString(R.string.stickers_text);
        else amount = collection.getNumberSticker() + " " + resources.getString(R.string.stickers_text_single);
        amountText.setText(amount);

        String fullAvatarLink = DomainConfig.getInstance(application).getFileDomainV1() + collection.getCollectionIconPath();
        LogHelper.logVerbose(TAG, "fullAvatarLink " + fullAvatarLink);
        ImageLoader.getInstance(application).displayImageThumbnail(avatarView, fullAvatarLink);
        // Runs after initViews has already called updateButton, so in update mode this label and
        // purple style replace the delete style even for a downloaded collection.
        if (updateSticker) {
            downloadButton.setText(resources.getString(R.string.update));
            downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_purple);
            downloadButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupListeners() {
        // The download click is wired only when a collection was found; with none, the button has
        // no listener.
        if (collection != null) {
            bindCollection(collection);
            downloadButton.setOnClickListener(view -> {
                onDownloadClick(view);
            });
        }
        retryButton.setOnClickListener(view -> {
            onRetryClick(view);
        });
    }


    private static void onRetryClick(View view) {
    }

    /**
     * Deletion is offered only for a downloaded collection outside update mode; everything else
     * downloads. downloadListener is assigned in onResume, so by the time a click can arrive it is
     * this fragment.
     */
    private void onDownloadClick(View v) {
        /*get collection and check current state*/
        LogHelper.logVerbose(TAG, "mSticker: " + collection);
        if (collection.isDownloaded() && !updateSticker) {
            String message = String.format(resources.getString(R.string.confirm_delete_sticker_collection), collection.getCollectionName());
            // 150 identifies the delete-collection confirmation in onViewClick
            PopupManager.getInstance().showAlertDialog(activity, "",
                    message,
                    resources.getString(R.string.ok),
                    resources.getString(R.string.cancel),
                    downloadListener, collection, 150);
        } else {
            // Any earlier task is cancelled first so that only one download reports to this
            // fragment at a time.
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            downloadTask = new StickerDownloadTask(application, collection, updateSticker, this);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Progress runs from 0 to 100. Back can close the dialog but a touch outside cannot, and both
     * the cancel button and any dismissal cancel the task. cancelled is cleared just before
     * showing so the new download's result is not ignored.
     */
    public void showProgressDialog(String collectionName) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(resources.getString(R.string.loading));
        progressDialog.setMessage(collectionName);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Drawable progressDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_voice_send_progress_bar);
        progressDialog.setProgressDrawable(progressDrawable);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel), this::onCancelDownload);
        progressDialog.setOnDismissListener(dialog -> {
            onDownloadDismiss(dialog);
        });
        cancelled = false;
        progressDialog.show();
    }

    /**
     * Also runs after the dismiss calls in onDownloadFinished, where the task has already ended,
     * so cancelling it then only drops the reference.
     */
    private void onDownloadDismiss(DialogInterface dialog) {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        cancelled = true;
    }

    /**
     * dismiss also leads to onDownloadDismiss, which does the same cancel and flag work, so the
     * two paths overlap and either order leaves the task null and cancelled true.
     */
    private void onCancelDownload(DialogInterface dialog, int which) {
        progressDialog.dismiss();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        cancelled = true;
    }

    /**
     * Names the dialog after this fragment's own collection rather than the one the task passes
     * in.
     */
    @Override
    public void onDownloadStarted(StickerCollection collection) {
        showProgressDialog(this.collection.getCollectionName());
    }

    /**
     * result is unboxed by the if below, so it must not be null. On success the collection is
     * marked downloaded and update mode ends, so the button turns into delete.
     */
    @Override
    public void onDownloadFinished(Boolean result, StickerCollection collection) {
        if (cancelled) {
            return;
        }
        // handler is null between onPause and onResume, so results arriving while paused are
        // held and applied on resume.
        if (handler != null) {
            if (result) {
                progressDialog.dismiss();
                this.collection.setDownloaded(true);
                updateSticker = false;
                activity.showToastOnUiThread(resources.getString(R.string.sticker_download_done), Toast.LENGTH_LONG);
                updateButton(this.collection);
            } else {
                progressDialog.dismiss();
                this.collection.setDownloaded(false);
                updateButton(this.collection);
                // A failed download while external storage is not mounted gets the storage message
                // instead of the generic failure one.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    activity.showToastOnUiThread(resources.getString(R.string.prepare_photo_fail), Toast.LENGTH_LONG);
                } else {
                    activity.showToastOnUiThread(resources.getString(R.string.sticker_download_fail), Toast.LENGTH_LONG);
                }
            }

        } else {
            pendingResult = result;
        }
    }

    /**
     * A negative value switches the bar to indeterminate. Updates are dropped while paused, and
     * the dialog must already exist from onDownloadStarted.
     */
    @Override
    public void onDownloadProgress(int progress) {
        if (handler != null) {
            if (progress < 0) {
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Only code 150, the delete confirmation, is handled. After the reset, a collection whose
     * state is not 0 closes this screen by going back, and one in state 0 just has its button
     * refreshed.
     */
    @Override
    public void onViewClick(View viewClicked, Object item, int position) {
        if (position == 150) {
            stickerManager.resetCollection(collection);
            if (collection.getCollectionState() != 0) {
                activity.onBackPressed();
            } else {
                updateButton(this.collection);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Uses the Activity overload and sets the references before super so that onCreate, which runs
     * later, can use stickerManager.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (StickerActivity) activity;
        resources = this.activity.getResources();
        application = (ApplicationController) this.activity.getApplication();
        stickerManager = application.getLocalStore();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            updateSticker = getArguments().getBoolean("update_sticker", false);
            collectionId = getArguments().getInt("sticker_collection_id");
            collection = stickerManager.findCollectionByServerId(collectionId);
            // Viewing a new collection clears its new flag and writes it back through
            // addCollection.
            if (collection != null && collection.isNew()) {
                collection.setIsNew(false);
                stickerManager.addCollection(collection);
            }
            // A downloaded collection whose local update time is older than the server's, say 100
            // against 200, is forced into update mode.
            if (collection != null && collection.isDownloaded() && collection.getLastLocalUpdate() < collection.getLastServerUpdate()) {
                updateSticker = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_preview_sticker, container, false);
        initViews(mView);
        setupListeners();
        return mView;
    }

    /**
     * Clearing handler here marks the fragment as paused for the download callbacks.
     */
    @Override
    public void onPause() {
        handler = null;
        super.onPause();
    }

    /**
     * handler is set before the replay because onDownloadFinished only applies a result when it is
     * non-null; the replay passes the collection field.
     */
    @Override
    public void onResume() {
        handler = new Handler();
        if (pendingResult != null) {
            Boolean result = pendingResult;
            pendingResult = null;
            onDownloadFinished(result, collection);
        }
        downloadListener = this;
        super.onResume();
    }

    /**
     * Only the collection id goes into the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("sticker_collection_id", collectionId);
        super.onSaveInstanceState(outState);
    }
}
