/*
 * Lists the text messages of one chat thread, in the reverse of the order the message manager
 * returns them, and lets the user open, copy, forward or delete each link. newInstance stores the
 * thread id in the arguments, and onCreateView inflates the layout, binds the views and calls
 * setupList. setupList loads the thread and its messages and gives them to a WarehouseAdapter that
 * reports clicks back to this fragment. A plain feed-content click opens the link's site, while an
 * item click opens an option dialog whose callback runs the chosen action. Deletion edits the
 * fragment's own links list and the thread's member-position map, then refreshes the adapter and
 * the empty view.
 */
package thread.links;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;
import app.callbacks.ViewItemListener;
import app.chat.CountDownManager;
import constants.MessageEnums;
import app.helper.MoneyFormatter;
import share.ShareContentBusiness;
import app.util3.AppUtils;
import app.util3.OptionDialogs;
import app.warehouse.WarehouseAdapter;
import app.warehouse.WarehouseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ThreadLinksFragment extends Fragment implements WarehouseListener {

    private BaseSlidingFragmentActivity activity;
    private RecyclerView recyclerView;
    private AppCompatTextView emptyTitleView, emptyContentView;
    private LinearLayout emptyLayout;
    private WarehouseAdapter linkAdapter;
    /**
     * The same list is handed to the adapter and later edited by the delete action, which then
     * calls notifyDataSetChanged.
     */
    private ArrayList<ChatMessage2> links;
    private int threadId;
    /**
     * Loaded once in setupList; the delete action reads its member-position map.
     */
    private ThreadModel thread;

    public ThreadLinksFragment() {
    }

    private void bindViews(View view) {
        emptyTitleView = view.findViewById(R.id.tv_title_empty);
        recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyContentView = view.findViewById(R.id.tv_content_empty);
    }

    private void setupList() {
        // With no arguments threadId keeps its default of 0, and the lookups below run with that
        // id.
        if (getArguments() != null) {
            threadId = getArguments().getInt("thread_id");
        }
        thread = ApplicationController.getInstance().getMessageManager().getThreadById(threadId);
        emptyTitleView.setText(getString(R.string.title_empty_link));
        emptyContentView.setText(getString(R.string.title_content_empty_link));
        // The fragment is the adapter's listener, so row clicks arrive at the WarehouseListener
        // methods below.
        linkAdapter = new WarehouseAdapter(activity, this);
        linkAdapter.setViewType(2);
        links = new ArrayList<>();
        links = ApplicationController.getInstance().getMessageManager().getMessagesByType(threadId, "text");
        // Reverses the list in place before it is shown, so the adapter receives it in the
        // reversed order.
        Collections.reverse(links);
        linkAdapter.setItems(links);
        BaseRecyclerAdapter.setupVerticalRecycler(activity, recyclerView, null, linkAdapter, R.drawable.divider_default);
        // The empty layout is shown only when there are no messages; the delete action repeats
        // this check after each removal.
        if (links.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the id through the arguments Bundle, which Android restores when it recreates the
     * fragment, rather than through a constructor.
     */
    public static ThreadLinksFragment newInstance(int threadId) {
        ThreadLinksFragment fragment = new ThreadLinksFragment();
        Bundle args = new Bundle();
        args.putInt("thread_id", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_child_warehouse, container, false);
        // The cast throws ClassCastException if the host activity is not a
        // BaseSlidingFragmentActivity.
        activity = (BaseSlidingFragmentActivity) getActivity();
        bindViews(layout);
        // Must run after bindViews, because setupList writes into the empty-state text views.
        setupList();
        clearState();
        return layout;
    }

    @Override
    public void onItemClicked(int position, ChatMessage2 message) {

    }

    @Override
    public void onItemLongClicked(int position, ChatMessage2 message) {

    }

    @Override
    public void onFeedContentClicked(int position, FeedContent feedContent) {
        // Opens the site stored in the feed content, using the host activity as the context.
        AppUtils.processOpenLink(ApplicationController.getInstance(), activity, feedContent.getSite());
    }

    @Override
    public void onFeedContentItemClicked(int position, FeedContent feedContent, ChatMessage2 message) {
        // The callback branches on the option type; any type outside the three cases does nothing.
        OptionDialogs.showForwardDialog(activity, new ViewItemListener() {
            @Override
            public void onViewClick(View v, Object o, int type) {
                switch (type) {
                    // copy link
                    case 226:
                        MoneyFormatter.copyToClipboard(activity, feedContent.getUrl());
                        activity.showToastOnUi(R.string.title_copy_link_success);
                        break;
                    // forward
                    case 231:
                        // Anonymous users are shown a login prompt and nothing is forwarded.
                        if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                            activity.showLoginDialog();
                        } else {
                            if (message != null) {
                                // The message is flagged as forwarded before it is handed to
                                // ShareContentBusiness, which then shows its own forward dialog.
                                message.setForwarded(true);
                                ShareContentBusiness mShareContentBusiness =
                                        new ShareContentBusiness(activity, message);
                                mShareContentBusiness.setSourceType(2);
                                mShareContentBusiness.showForwardDialog();
                            }
                        }
                        break;
                    // delete
                    case 678:
                        // Type-specific cleanup runs before the message is removed: a music invite
                        // in the state tested here starts a countdown, and a shared video is taken
                        // off the timer manager.
                        if (message.getMessageType() == MessageEnums.MessageType.inviteShareMusic &&
                                message.getMusicState() == 4) {
                            CountDownManager.getInstance(ApplicationController.getInstance()).startCountDown(message);
                        }
                        if (message.getMessageType() == MessageEnums.MessageType.shareVideo) {
                            ApplicationController.getInstance().getTimerManager().removeMessage(message);
                        }
                        if (message.getMessageType() == MessageEnums.MessageType.poll_action) {
                            // For a poll action, the thread's entry keyed by the message's media
                            // URL is removed only if it still points at this message's position,
                            // so an entry pointing at another position is kept.
                            HashMap<String, Integer> hashMap = thread.getMemberPositions();
                            if (hashMap.containsKey(message.getMediaUrl()) &&
                                    hashMap.get(message.getMediaUrl()) == message.getPosition()) {
                                hashMap.remove(message.getMediaUrl());
                            }
                        }
                        // The message is taken out of the local list first, then deleted through
                        // the message manager, and only then is the adapter refreshed.
                        links.remove(message);
                        ApplicationController.getInstance().getMessageManager().deleteMessage(thread, message);
                        linkAdapter.notifyDataSetChanged();
                        if (links.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                }
            }
        });
    }

    private void clearState() {
    }
}
