/*
 * Shows the images of one chat thread in a three-column grid and opens a tapped image in the
 * hosting activity. onCreateView sets up the grid, then readArguments looks up the thread and
 * starts loadImagePaths on a single background thread. That task gathers local file paths or
 * remote URLs from the thread's messages, reverses them and posts the result to the UI thread,
 * where showImages fills the adapter. A tap at position pos opens imagePaths.get(pos), so the
 * field and the adapter's items must always be replaced together.
 */
package app.chat2;

import app.base.EmptyStateFragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adapter.AlbumImageAdapter;

import app.chat.message.MediaAttachment;

import app.helper.DomainConfig;

import listener.ItemClickListener;

import constants.MessageEnums.MessageType;

public class ImagePreviewFragment extends EmptyStateFragment {
    private PreviewImageActivity activity;
    private ApplicationController app;
    private Resources resources;
    private MessageManager messageManager;
    private RecyclerView recyclerView;
    private AlbumImageAdapter imageAdapter;
    private int messageId;
    private ThreadModel thread;
    private ArrayList<String> imagePaths;
    private ArrayList<ChatMessage2> messages;
    private ExecutorService executor;
    private Handler handler;
    /**
     * Read from the "type" argument; it is passed to queryMessages to pick which messages are
     * loaded and to showImage when an image is opened.
     */
    private boolean typeFlag = false;

    public ImagePreviewFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fields are filled only when the host is a BaseSlidingFragmentActivity, and that host is
        // then cast to PreviewImageActivity; later methods rely on these fields.
        if (context instanceof BaseSlidingFragmentActivity) {
            activity = (PreviewImageActivity) context;
            app = (ApplicationController) activity.getApplication();
            resources = activity.getResources();
            messageManager = app.getMessageManager();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        // The grid is built before readArguments starts the background load, because that load
        // posts its result through recyclerView.
        initRecyclerView(view, inflater, container);
        readArguments(savedInstanceState);
        if (thread != null) setupToolbar(inflater);
        handler = new Handler();
        return view;
    }

    private void initRecyclerView(View view, LayoutInflater inflater, ViewGroup container) {
        recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        attachEmptyView(inflater, recyclerView, null);

        final int columns = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(app, columns);
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new AlbumImageAdapter(app, false);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object item) {
                // pos indexes the imagePaths field, which showImages set together with the
                // adapter's items, so the two lists stay aligned.
                activity.showImage(messageId, imagePaths.get(pos), true, typeFlag);
            }

            @Override
            public void onItemLongClick(View v, int pos, Object item) {

            }
        });
    }

    private void readArguments(Bundle savedInstanceState) {
        // Arguments win over saved state here; newInstance always sets them, so the saved bundle
        // is read only for a fragment created without arguments.
        if (getArguments() != null) {
            messageId = getArguments().getInt("thread_message_id");
            typeFlag = getArguments().getBoolean("type");
        } else if (savedInstanceState != null) {
            messageId = savedInstanceState.getInt("thread_message_id");
            typeFlag = savedInstanceState.getBoolean("type");
        }

        // messageId is used as the thread id for this lookup.
        thread = messageManager.getThreadById(messageId);

        // finish() does not stop execution, so loading stops here when no thread was found.
        if (thread == null) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            activity.finish();
            return;
        }

        executor =
                Executors.newSingleThreadExecutor();
        // Loading runs off the UI thread, on one executor per view that onDestroyView shuts down.
        executor.execute(this::loadImagePaths);
    }

    private void loadImagePaths() {
        try {
            // Each message yields a local path when its file exists, otherwise the image domain
            // plus its remote part, and nothing when both are empty.
            messages = messageManager.queryMessages(String.valueOf(messageId), false, typeFlag);
            ArrayList<String> imagePaths = new ArrayList<>();
            for (ChatMessage2 message : messages) {
                // Image messages carry the path and URL directly; other messages supply them
                // through their attachment list.
                if (message.getMessageType().equals(MessageType.image)) {
                    if (!TextUtils.isEmpty(message.getStickerItemsText()) && new File(message.getStickerItemsText()).exists()) {
                        imagePaths.add(message.getStickerItemsText());
                    } else if (!TextUtils.isEmpty(message.getMediaJson())) {
                        imagePaths.add(DomainConfig.getInstance(app).getImageDomainV1() + message.getMediaJson());
                    }
                } else {
                    for (MediaAttachment mediaAttachment : message.getReactions()) {
                        if (!TextUtils.isEmpty(mediaAttachment.getFilePath()) && new File(mediaAttachment.getFilePath()).exists()) {
                            imagePaths.add(mediaAttachment.getFilePath());
                        } else if (!TextUtils.isEmpty(mediaAttachment.getMediaUrl())) {
                            imagePaths.add(DomainConfig.getInstance(app).getImageDomainV1() + mediaAttachment.getMediaUrl());
                        }
                    }
                }

            }

            // For thread type 3, image messages held in memory on the thread but not yet in the
            // list are inserted at the front.
            if (thread.getThreadType() == 3) {
                if (thread.getMessages() != null) {
                    for (ChatMessage2 chatMessage : thread.getMessages()) {
                        if (chatMessage.getMessageType() == MessageType.image && chatMessage.getStickerItemsText() != null) {
                            if (!imagePaths.contains(chatMessage.getStickerItemsText())) {
                                if (new File(chatMessage.getStickerItemsText()).exists()) {
                                    imagePaths.add(0, chatMessage.getStickerItemsText());
                                } else {
                                    if (!TextUtils.isEmpty(chatMessage.getMediaJson())) {
                                        imagePaths.add(0, DomainConfig.getInstance(app).getImageDomainV1() + chatMessage.getMediaJson());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reversing moves the entries inserted at index 0 to the end: query results a, b plus
            // in-memory c give c, a, b, which becomes b, a, c.
            Collections.reverse(imagePaths);
            // The field is assigned inside the posted runnable so it changes on the UI thread
            // together with the adapter; if recyclerView is null, nothing is posted.
            if (recyclerView != null) recyclerView.post(() -> {
                this.imagePaths = imagePaths;
                showImages();
            });
        } catch (Exception ignored) {
        }
    }

    private void showImages() {
        imageAdapter.setStringItems(imagePaths);
        imageAdapter.notifyDataSetChanged();
        // A null or empty list shows the empty-state text; otherwise the progress view is hidden.
        if (imagePaths == null || imagePaths.isEmpty()) {
            showEmptyMessage(resources.getString(R.string.shared_image_empty));
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * The title comes from the thread, so this runs only after readArguments has found it; the
     * more button is hidden.
     */
    private void setupToolbar(LayoutInflater inflater) {
        View toolBar = activity.getToolBar();
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail, null));
        View backButton = (ImageView) toolBar.findViewById(R.id.ab_back_btn);
        EllipsisTextView titleText = toolBar.findViewById(R.id.ab_title);
        titleText.setText(thread.getThreadName());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        View optionsButton = (ImageView) toolBar.findViewById(R.id.ab_more_btn);
        optionsButton.setVisibility(View.GONE);
    }

    /**
     * The keys must match the ones readArguments reads.
     */
    public static ImagePreviewFragment newInstance(int messageId, boolean typeFlag) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("thread_message_id", messageId);
        bundle.putBoolean("type", typeFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (executor != null) {
            // shutdown stops new tasks but lets a load that is already running finish and post its
            // result.
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
