/*
 * Shows the image history of one chat thread as a three-column grid and opens a preview screen
 * when a cell is tapped. onCreateView sets up the grid from the activity and the thread ID, then
 * starts a single-thread executor. That executor reads the thread's messages, keeps the image
 * messages, expands each other message's reactions into synthetic image entries, reverses the
 * order and posts the result to the view's thread. The posted task replaces the message list and
 * refreshes the adapter and the empty-state panel.
 */
package app.warehouse2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.module.kg.widget.CustomGridLayoutManager;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.warehouse.WarehouseAdapter;
import app.warehouse.WarehouseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chat.message.MediaAttachment;

import constants.MessageEnums;

import org.greenrobot.eventbus.ThreadMode;

import app.helper.DomainConfig;

public class WarehouseImageFragment extends Fragment implements WarehouseListener {
    private AppCompatTextView emptyTitle, emptyContent;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private WarehouseAdapter adapter;
    /**
     * Replaced wholesale by the task that loadMessages posts rather than edited in place, so the
     * UI thread only sees a finished list.
     */
    private ArrayList<ChatMessage2> messages;
    private GridLayoutManager layoutManager;
    private BaseSlidingFragmentActivity activity;
    private int threadId;
    private ExecutorService executor;

    private void initHooks() {
    }

    private void initViews(View view) {
        emptyTitle = view.findViewById(R.id.tv_title_empty);
        recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyContent = view.findViewById(R.id.tv_content_empty);

        emptyTitle.setText(getString(R.string.title_empty_picture));
        emptyContent.setText(getString(R.string.title_content_empty_image));
        recyclerView.setPadding(
                (int) getResources().getDimension(R.dimen.dimen12dp),
                (int) getResources().getDimension(R.dimen.dimen12dp),
                (int) getResources().getDimension(R.dimen.dimen12dp),
                (int) getResources().getDimension(R.dimen.dimen12dp)
        );
        // Without arguments, threadId keeps its default of 0, and the load queries that ID.
        if (getArguments() != null) {
            threadId = getArguments().getInt("thread_id");
        }
        // activity must already be set at this point, because the adapter, the layout manager and
        // the grid setup all take it; onCreateView assigns it just before calling this method.
        adapter = new WarehouseAdapter(activity, this);
        adapter.setViewType(1);
        messages = new ArrayList<>();
        layoutManager = new CustomGridLayoutManager(activity, 3);
        BaseRecyclerAdapter.setupGridRecycler(activity, recyclerView, layoutManager, adapter, 3, R.dimen.v5_margin_image, true);
    }

    private void refreshList() {
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();
        // The empty panel is shown exactly when the list has no entries, for example for a thread
        // that holds only non-image messages with no reactions.
        if (messages.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadMessages() {
        // Any exception during the load is swallowed, which leaves the previously shown list in
        // place.
        try {
            ArrayList<ChatMessage2> messages = new ArrayList<>();
            ArrayList<ChatMessage2> chatMessages = ApplicationController.getInstance().getMessageManager().getThreadMessages(String.valueOf(threadId), false, true);
            // Each image message is kept as it is. Any other message adds one synthetic entry per
            // reaction, and nothing if it has no reactions.
            for (ChatMessage2 message : chatMessages) {
                if (message.getMessageType().equals(MessageEnums.MessageType.image)) {
                    messages.add(message);
                } else {
                    for (MediaAttachment reaction : message.getReactions()) {
                        // The synthetic entry is typed group_image and marked received, which is
                        // the combination the grid cell and onItemClicked check in order to build
                        // its URL from the media path; it also copies the parent's timestamp.
                        ChatMessage2 chatMessage = new ChatMessage2();
                        chatMessage.setMessageType(MessageEnums.MessageType.group_image);
                        chatMessage.setThreadType(MessageEnums.MessageDirection.received);
                        // The file path is copied only when the parent message was sent, so
                        // entries from received parents leave that field unset.
                        if (message.getThreadType() == MessageEnums.MessageDirection.send){
                            chatMessage.setStickerItemsJson(reaction.getFilePath());
                        }
                        chatMessage.setTimestamp(message.getTimestamp());
                        chatMessage.setMediaJson(reaction.getMediaUrl());
                        messages.add(chatMessage);
                    }
                }
            }
            // Reverses the collected order: an image A, then a message B with reactions R1 and R2,
            // then an image C are shown as C, R2, R1, A.
            Collections.reverse(messages);
            if (recyclerView != null) {
                // The list is handed over on the view's thread because refreshList touches the
                // adapter and the views; if recyclerView is still null, the result is dropped.
                recyclerView.post(() -> {
                    this.messages = messages;
                    refreshList();
                });
            }
        } catch (Exception ignored) { }
    }

    private void startLoading() {
        // A new executor is created each time the view is created and is shut down in
        // onDestroyView, so each view gets its own loading thread.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(this::loadMessages);
    }

    public static WarehouseImageFragment newInstance(int threadId) {
        WarehouseImageFragment fragment = new WarehouseImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("thread_id", threadId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onFeedContentClicked(int menuId, FeedContent feedContent) {
        
    }

    @Override
    public void onFeedContentItemClicked(int menuId, FeedContent feedContent, ChatMessage2 chatMessage) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_child_warehouse, container, false);
        activity = (BaseSlidingFragmentActivity) getActivity();
        // initViews must run before startLoading, because loadMessages reads threadId and the
        // posted refresh uses the adapter and the empty panel that initViews creates.
        initViews(v);
        startLoading();
        initHooks();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * The event type of this handler is not known (its class was left out); nothing posts this
     * stand-in, which keeps the fragment a valid EventBus subscriber.
     */
    public static final class AvnoService {
        private AvnoService() {
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AvnoService service) {
        throw null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister call in onStop, so the fragment receives
        // events only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClicked(int position, ChatMessage2 item) {
        Intent intent = new Intent(ApplicationController.getInstance(), PreviewImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("thread_message_id", threadId);
        // link_image is the image domain followed by the media path, and it is added only when
        // that path is non-empty.
        if (!TextUtils.isEmpty(item.getMediaJson())){
            intent.putExtra("link_image", DomainConfig.getInstance(ApplicationController.getInstance()).getImageDomainV1() + item.getMediaJson());
        }
        // current_image is added for every entry except those that are both group_image and
        // received, which in this grid are the synthetic reaction entries.
        if (!item.getMessageType().equals(MessageEnums.MessageType.group_image) || !item.getThreadType().equals(MessageEnums.MessageDirection.received)){
            intent.putExtra("current_image", item.getStickerItemsText());
        }
        intent.putExtra("timestamp", item.getTimestamp());
        ThreadModel threadModel = ApplicationController.getInstance().getMessageManager().findThreadById(threadId);
        if (threadModel != null){
            intent.putExtra("private", threadModel.isPendingGroup());
        }
        intent.putExtra("warehouse", true);
        activity.startActivity(intent);
    }

    @Override
    public void onItemLongClicked(int position, ChatMessage2 item) {

    }
}
