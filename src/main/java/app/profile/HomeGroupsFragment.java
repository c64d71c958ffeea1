/*
 * Shows the user's group chat threads in a RecyclerView, sorted by the thread comparator, and
 * opens a thread when a row is tapped. The group list is fetched from the server through
 * GroupListLoader until a fetch succeeds; after that, the PREF_GET_LIST_GROUP_SUCCESS preference
 * makes every reload read threads directly from MessageManager. The refresh listener is held from
 * onStart to onStop. The message listener is added in onResume (when data is ready) and in
 * onDataLoaded, and removed in onPause. Message and member callbacks redraw the list on the main
 * thread, either as a cheap local redraw or through the fetch-or-redraw path.
 */
package app.profile;

import app.base.LoginPromptFragment;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;

import app.callbacks.MemberListener;
import app.callbacks.MessageActions;
import app.callbacks.RefreshListener;
import app.callbacks.SendListener;
import app.callbacks.ThreadEventListener;
import app.callbacks.ViewItemListener;

import adapter.MessageListAdapter2;
import app.group.GroupListLoader;
import app.helper.ActivityNavigator;
import app.helper.ContactComparators;
import app.helper.EventDispatcher;
import listener.ItemClickListener;
import app.util3.LogHelper;
import app.xmpp.PacketInfo;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;

import java.util.ArrayList;
import java.util.Collections;

public class HomeGroupsFragment extends LoginPromptFragment implements RefreshListener, MemberListener, SendListener, LoginPromptFragment.EmptyRetryListener, ViewItemListener, ThreadEventListener {
    private static final String TAG = "HomeGroupsFragment";
    private RecyclerView recyclerView;
    private ApplicationController appController;
    private HomeActivityV2 activity;
    private Resources resources;
    private String emptyText;
    /**
     * Saved under "PageStateVisible" and restored in onCreate; onCreateView and onDataLoaded only
     * start a load while it is true.
     */
    private boolean pageVisible = false;
    private MessageManager messageManager;
    private GroupListLoader groupLoader;
    private MessageListAdapter2 adapter;

    /**
     * When every row fits on screen, the app bar is expanded and nested scrolling is turned off.
     * For example, 3 rows with first=0 and last=2 expand it. An empty list gives NO_POSITION (-1)
     * for the first position and takes the else branch.
     */
    private void updateNestedScrolling() {
        if (recyclerView != null && adapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) return;
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            if (firstVisiblePosition == 0 && lastVisiblePosition == adapter.getItemCount() - 1) {
                EventBus.getDefault().post(new TabMobileFragment.ExpandAppBarEvent(true));
                recyclerView.setNestedScrollingEnabled(false);
            } else {
                EventBus.getDefault().post(new TabMobileFragment.ExpandAppBarEvent(false));
                recyclerView.setNestedScrollingEnabled(true);
            }
        }
    }

    public static HomeGroupsFragment newInstance() {
        LogHelper.logVerbose(TAG, "HomeContactsFragment newInstance ...");
        HomeGroupsFragment fragment = new HomeGroupsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is not a HomeActivityV2. The fields are set here
        // because onPageStateVisible and the callbacks read them.
        this.activity = (HomeActivityV2) activity;
        appController = (ApplicationController) activity.getApplication();
        resources = this.activity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!pageVisible) {
            // Reload the groups
            onPageStateVisible(true);
            updateNestedScrolling();
            pageVisible = true;
        }

        // The list is redrawn from local threads on each resume, so changes made while the page
        // was paused show up.
        if (appController.isDataReady()) {
            appController.getMessageManager().addMessageListener(this);
            reloadGroupsUi();
        }
    }

    @Override
    public void onStart() {
        EventDispatcher.getInstance().addRefreshListener(this);
        super.onStart();
    }

    @Override
    public void onPause() {
        LogHelper.logDebug(TAG, "OnPause");
        super.onPause();
        // Pairs with the addMessageListener calls in onResume and onDataLoaded, so no message
        // callbacks arrive while paused.
        appController.getMessageManager().removeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventDispatcher.getInstance().removeRefreshListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PageStateVisible", pageVisible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag written by onSaveInstanceState.
        if (savedInstanceState != null) {
            pageVisible = savedInstanceState.getBoolean("PageStateVisible", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(com.jalrolix.mocha35.R.layout.fragment_recycle_view, container, false);
        initRecyclerView(layoutView, inflater);
        // The empty view is hidden from the start; an empty group list just shows no rows.
        hideEmptyView();

        messageManager = appController.getMessageManager();
        // The adapter is built here, so the listener and reload calls below must follow it.
        adapter = new MessageListAdapter2(activity, 5, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        groupLoader = new GroupListLoader(appController);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int type, Object entry) {
            }

            @Override
            public void onItemClick(View view, int type, Object entry) {
                // Each row holds a ThreadModel; the cast fails on any other entry type.
                ThreadModel item = (ThreadModel) entry;
                ActivityNavigator.openThread(activity, item);
            }
        });

        // Data may not be ready yet; in that case onDataLoaded or onPageStateVisible starts the load
        // later.
        if (appController.isDataReady()) {
            // If data is not ready, the load starts later from onDataLoaded or onPageStateVisible.
            if (pageVisible) {
                reloadGroupsAsync();
            }
        }

        setupLoginView(inflater, container, layoutView);
        return layoutView;
    }

    /**
     * Needs resources from onAttach. The empty view is attached here, before onCreateView sets the
     * adapter.
     */
    private void initRecyclerView(View view, LayoutInflater inflater) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        attachEmptyView(inflater, recyclerView, this);
        emptyText = resources.getString(com.jalrolix.mocha35.R.string.list_empty);
    }

    public void onPageStateVisible(boolean visible) {
        LogHelper.logDebug(TAG, "onPageStateVisible: " + visible);
        pageVisible = visible;
        // May be called before attach or before data is ready, so the null and readiness checks
        // skip the load instead of failing.
        if (visible && appController != null && appController.isDataReady() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadGroupsAsync();
                }
            });
        }
    }

    @Override
    protected String getLoginCategory() {
        return "Groups";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onDataLoaded() {
        // Registers for message callbacks once data exists, since onResume only adds the listener
        // when data is already ready.
        messageManager.addMessageListener(this);
        if (pageVisible) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadGroupsAsync();
                }
            });
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onSearchText(String text) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onMessageTap(ChatMessage2 message) {
        // Hands the tapped message to MessageActions to reply.
        MessageActions.replyMessage(this, message);
    }

    @Override
    public void onMessageCopyTo(ChatMessage2 message, ThreadModel thread) {
        // Posting to the RecyclerView redraws the list on the main thread after the current work,
        // without touching the server.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                reloadGroupsUi();
            }
        });
    }

    @Override
    public void onMessageForwardTo(ChatMessage2 message, ThreadModel thread) {

    }

    @Override
    public void onSelectMember(ThreadModel threadModel, int position) {
        LogHelper.logDebug(TAG, "onConfigGroupChange");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadGroupsAsync();
            }
        });
    }

    @Override
    public void onGroupChanged(String name, boolean newGroup) {

    }

    @Override
    public void onMessageUpdated(int action, ChatMessage2 newMessage, boolean statusChanged, String message) {
    }

    @Override
    public void onNotificationChanged(int totalUnreadImportant) {
    }

    @Override
    public void onCountChanged(int count) {
    }

    /**
     * Redraws from local threads on the main thread; the position is not used.
     */
    @Override
    public void onRetryAt(int position) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                reloadGroupsUi();
            }
        });
    }

    @Override
    public void onMessageMenu(ChatMessage2 message, PacketInfo info) {
    }

    /**
     * Reads local threads and sorts them only when there are any. The adapter gets a new list as
     * its items. updateNestedScrolling runs last so the fit check uses the new item count.
     */
    private void reloadGroupsUi() {
        ArrayList<ThreadModel> threads = appController.getMessageManager().getVisibleThreads(false);
        if (!threads.isEmpty())
            Collections.sort(threads, ContactComparators.getThreadComparator());
        adapter.setItems(new ArrayList<Object>(threads));
        adapter.notifyDataSetChanged();
        updateNestedScrolling();
    }

    private void reloadGroupsAsync() {
        if (appController.getAccountManager().isAnonymousLogin()) return;
        // Until one fetch succeeds, every reload goes to the server behind a loading dialog; a
        // failed fetch leaves the flag false, so the next reload tries again.
        if (!appController.getPreferences().getBoolean("PREF_GET_LIST_GROUP_SUCCESS", false)) {
            LogHelper.logDebug(TAG, "reloadDataAsyncTask");
            activity.showLoadingDialog("", com.jalrolix.mocha35.R.string.loading);
            groupLoader.requestGroupList(new GroupListLoader.GroupListCallback() {
                @Override
                public void onError(int errno, String message) {
                    // Both callbacks close the loading dialog opened above; on error, the current
                    // list is kept and only a toast is shown.
                    activity.hideLoadingDialog();
                    activity.showToast(message);
                    updateNestedScrolling();
                }

                @Override
                public void onSuccess(ArrayList<ThreadModel> threads) {
                    // The flag is written before the redraw, so later reloads skip the server and
                    // use local threads.
                    appController.getPreferences().edit().
                            putBoolean("PREF_GET_LIST_GROUP_SUCCESS", true).apply();
                    activity.hideLoadingDialog();
                    reloadGroupsUi();
                }
            }, 0, 0);
        } else {
            reloadGroupsUi();
        }
    }

    @Override
    public void onThreadSelected(ThreadModel threadModel) {

    }

    @Override
    public void onMessageMoved(ChatMessage2 message, ThreadModel thread) {
        // Runs on the main thread via the RecyclerView's queue and redraws from local threads.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                reloadGroupsUi();
            }
        });
    }

    @Override
    public void onViewClick(View view, Object entry, int pos) {

    }

    @Override
    public void onThreadRenamed(String newName, ThreadModel thread) {

    }

    @Override
    public void onSend() {
        // Takes the fetch-or-redraw path on the main thread after a send.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadGroupsAsync();
            }
        });
    }
}
