/*
 * Shows the user's call history in a RecyclerView and switches between a loading spinner, an
 * empty-state layout and the list. onCreateView registers the fragment with EventDispatcher and
 * CallHistoryManager, loads the data, builds the adapter and wires the clicks. The data callbacks
 * (onDataChanged, onInitialDataLoaded, onDataLoaded) post reloadHistory to a Handler created on
 * the UI thread, and reloadHistory refills the shared items list and refreshes the adapter. After
 * each refresh a NestedScrollEvent goes out over EventBus and nested scrolling is toggled, so the
 * enclosing tab can scroll when the list already fits on screen. onDestroyView nulls the handler
 * and unregisters both listeners, so callbacks that arrive later are dropped.
 */
package app.callhistory;

import app.base.LoginPromptFragment;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.CallHistoryManager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import app.model.call.CallHistory;

import adapter.ContactRecyclerAdapter;

import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;

import listener.ItemClickListener;

import app.helper.ActivityNavigator;
import app.helper.AppLauncher;
import app.helper.DeepLinkHandler;
import app.helper.DomainConfig;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.PermissionUtils;
import app.helper.PopupManager;
import app.chat.room.ReportApi;
import app.util3.LogHelper;

import java.util.ArrayList;

/**
 * Acts as the call manager's listener, the click handler for the keypad and empty-state views, the
 * load listener for EventDispatcher, and the popup menu's item listener.
 */
public class CallHistoryFragment extends LoginPromptFragment implements CallHistoryManager.CallHistoryListener, View.OnClickListener,
        RefreshListener, ViewItemListener {

    private static final String TAG = "CallHistoryFragment";

    /**
     * Holds the manager's list from the last successful load. It stays null until loadHistory
     * finds data ready and is used only for the emptiness checks; items is what the adapter shows.
     */
    private ArrayList<CallHistory> callHistories;
    /**
     * Given to the adapter when the adapter is created. loadHistory clears and refills this same
     * list in place, so notifyDataSetChanged alone shows new rows.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ContactRecyclerAdapter adapter;
    private View rootView;
    private View noHistoryLayout;
    private TextView noteEmpty;
    private ProgressLoading loadingView;
    private RelativeLayout noThreadLayout;
    private CallHistoryManager callManager;
    private Handler handler;
    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;
    private Resources mRes;
    /**
     * Checked and cleared in onResume; while true, the next resume opens the contact list once.
     */
    private boolean pendingOpenKeyboard;
    /**
     * Starts true. onResume reloads contacts only while this is false and sets it back to true
     * afterwards.
     */
    private boolean permissionRequested = true;

    /**
     * The first call builds the adapter through setupRecyclerView. Later calls re-read the divider
     * position, hand over items, redraw and recompute the empty state.
     */
    private void updateAdapter() {
        if (adapter == null) {
            setupRecyclerView();
        } else {
            adapter.setDisplayMode(CallHistoryManager.getInstance().getVideoDividerPosition());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }

        // Update scroll state sau khi update adapter / data changed
        updateNestedScrolling();
    }

    /**
     * Bật/tắt nested scroll của RecyclerView tùy theo danh sách có hiển thị hết hay không,
     * đồng thời báo trạng thái cho TabMobileFragment.
     */
    private void updateNestedScrolling() {
        // Can be reached from setUserVisibleHint before onCreateView has built the list, so it
        // does nothing until both exist.
        if (recyclerView == null || adapter == null) return;

        // With no history there is nothing to scroll, so the parent is told to take the scroll and
        // the list's own nested scrolling is switched off.
        if (callHistories == null || callHistories.isEmpty()) {
            EventBus.getDefault().post(new TabMobileFragment.NestedScrollEvent(true));
            recyclerView.setNestedScrollingEnabled(false);
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        // Both positions count only fully shown rows and are NO_POSITION when no row is fully on
        // screen, for example before the first layout.
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        // Example: with 5 adapter rows all fully visible, first is 0 and last is 4, which equals 5
        // - 1, so the list fits and the parent scrolls. With 20 rows and last at 7, the list keeps
        // nested scrolling.
        if ((firstVisible == 0 && lastVisible == adapter.getItemCount() - 1) || firstVisible == RecyclerView.NO_POSITION) {
            EventBus.getDefault().post(new TabMobileFragment.NestedScrollEvent(true));
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            EventBus.getDefault().post(new TabMobileFragment.NestedScrollEvent(false));
            recyclerView.setNestedScrollingEnabled(true);
        }
    }

    private boolean hasContactPermissions() {
        if (getActivity() != null) {
            // Both the read and the write contact permission must come back as 1 for this to be
            // true. Without an attached activity the result is false.
            int selfPermissionRead = PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_CONTACTS);
            int selfPermissionWrite = PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_CONTACTS);
            return selfPermissionRead == 1 &&
                    selfPermissionWrite == 1;
        }
        return false;
    }

    /**
     * The empty layout appears only when there is no history and the spinner is hidden. This keeps
     * it from showing during a load. noteEmpty is hidden in every case.
     */
    private void updateEmptyView() {
        if (callHistories != null && !callHistories.isEmpty()) {
            noHistoryLayout.setVisibility(View.GONE);
        } else {
            if (loadingView.getVisibility() == View.VISIBLE) {
                noHistoryLayout.setVisibility(View.GONE);
            } else {
                noHistoryLayout.setVisibility(View.VISIBLE);
            }
        }
        noteEmpty.setVisibility(View.GONE);
    }

    private void initViews() {
        noHistoryLayout = rootView.findViewById(R.id.call_history_no_history_layout);
        recyclerView = rootView.findViewById(R.id.call_history_recycler);
        noteEmpty = rootView.findViewById(R.id.call_history_note_empty);
        loadingView = rootView.findViewById(R.id.call_history_loading_progressbar);
        noThreadLayout = rootView.findViewById(R.id.rlNoThreadRoot);
        KeyboardUtils.setupHideKeyboard(rootView, activity);

        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the list only when both the manager and the application report their data loaded.
     * Otherwise it shows the spinner and starts initData, and the finished load comes back through
     * the listener callbacks into reloadHistory. The adapter is not touched here, so callers must
     * notify it.
     */
    private void loadHistory() {
        if (callManager.isDataReady() && app.isDataLoaded()) {
            loadingView.setVisibility(View.GONE);
            callHistories = callManager.getCallHistories();
            items.clear();
            items.addAll(callHistories);
            updateEmptyView();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            callManager.initData();
            noHistoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the adapter to exist. It always does when this runs from the handler, because
     * onCreateView builds the adapter before any post can happen.
     */
    private void reloadHistory() {
        loadHistory();
        adapter.notifyDataSetChanged();
        updateNestedScrolling();
    }

    /**
     * Attaches an empty argument Bundle so getArguments is non-null.
     */
    public static CallHistoryFragment newInstance() {
        CallHistoryFragment fragment = new CallHistoryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * A banner with an empty link does nothing. Otherwise it shows the alert and refreshes the
     * list, then opens the link according to the type: 1 as an in-app link, 2 as a deep link, 3 as
     * an external app or its store page, and 4 through the confirm-and-report call. Any other type
     * only gets the alert and the refresh.
     */
    private void handleBannerClick(BannerMocha banner) {
        int type = banner.getType();
        String link = banner.getLink();
        String textConfirm = banner.getConfirm();

        if (TextUtils.isEmpty(link)) {
            return;
        }
        activity.showAlert(
                mRes.getString(R.string.ga_category_banner),
                banner.getTitle(),
                mRes.getString(R.string.ga_label_banner_click));

        updateAdapter();

        if (type == 1) {
            // inapp
            DomainConfig.getInstance(app);
            DomainConfig.openLinkDefault(app, activity, link);
        } else if (type == 2) {
            // DEEPLINK
            DeepLinkHandler.getInstance().tryOpenLink(activity, link);
        } else if (type == 3) {
            // external app
            AppLauncher.openAppOrStore(activity, link);
        } else if (type == 4) {
            // fakemo
            ReportApi.sendFakemoWithConfirm(app, activity, textConfirm, link, "inbox_banner");
        }
    }

    /**
     * The adapter keeps a reference to items rather than a snapshot, which is what lets
     * loadHistory update it in place. Over-scroll glow is turned off so the list edge does not
     * fight the parent's nested scroll.
     */
    private void setupRecyclerView() {
        if (items == null) {
            items = new ArrayList<>();
        }

        adapter = new ContactRecyclerAdapter(app, items);
        adapter.setDisplayMode(CallHistoryManager.getInstance().getVideoDividerPosition());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        setupListeners();
    }

    private void setupListeners() {
        // A tap chooses what ContactDetailActivity gets. A saved contact sends its number_id with
        // detail type 1. A known stranger sends name, number and avatar with type 3. An unknown
        // number sends the raw number with type 1. A long press opens or creates the chat thread
        // for the number, and the menu button starts a call.
        adapter.setActionListener(new ContactRecyclerAdapter.ContactItemActionListener() {
            @Override
            public void onItemClicked(CallHistory callHistory) {
                String mNumber = callHistory.getFriend();
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                Bundle bundleContact = new Bundle();
                Contact friendInfo = app.getContactManager().getContact(mNumber);
                if (friendInfo == null) {
                    StrangerChatInfo strangerPhoneNumber = app.getPushManager().getStrangerInfo(mNumber);
                    if (strangerPhoneNumber != null) {
                        bundleContact.putInt("CONTACT_DETAIL_TYPE", 3);
                        bundleContact.putString("name", strangerPhoneNumber.getName());
                        bundleContact.putString("STRANGER_PHONE_NUMBER", strangerPhoneNumber.getPhoneNumber());
                        bundleContact.putString("lc_avatar", strangerPhoneNumber.getAvatar());
                    } else {
                        bundleContact.putInt("CONTACT_DETAIL_TYPE", 1);
                        bundleContact.putString("number", mNumber);
                    }
                } else {
                    bundleContact.putInt("CONTACT_DETAIL_TYPE", 1);
                    bundleContact.putString("number_id", friendInfo.getNumberId());
                }

                intent.putExtras(bundleContact);
                activity.startIntent(intent, true);
            }

            @Override
            public void onItemLongClicked(CallHistory callHistory) {
                ThreadModel createdThread = app.getMessageManager().getOrCreateThread(callHistory.getFriend());
                app.getReportManager().navigateToThread(createdThread, activity, false, true);
            }

            @Override
            public void onItemMenuClicked(CallHistory callHistory) {
                app.getReportManager().callFriend(activity, callHistory.getFriend());
            }
        });

        // Rows can hold CallHistory or banner items. History rows open the detail screen, banners
        // go to handleBannerClick, and any other item type is ignored.
        adapter.setCallback(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                // click vào iem
                if (item instanceof CallHistory) {
                    ActivityNavigator.openCallHistoryDetail(activity, (CallHistory) item);
                } else if (item instanceof BannerMocha) {
                    BannerMocha banner = (BannerMocha) item;
                    handleBannerClick(banner);
                }
            }

            @Override
            public void onMenuClick(View view, int pos, final Object item) {
                // click vào menu
                showItemMenu(item);
            }
        });
    }

    private void setupNoThreadClick() {
        noThreadLayout.setOnClickListener(this);
        rootView.findViewById(R.id.call_history_open_keyboard).setOnClickListener(this);
    }

    /**
     * The host must be a BaseSlidingFragmentActivity or the cast throws. The context, resources
     * and manager are cached here, before super, so they are ready for onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (BaseSlidingFragmentActivity) activity;
        app = (ApplicationController) this.activity.getApplicationContext();
        mRes = this.activity.getResources();
        callManager = CallHistoryManager.getInstance();
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here. Views are found before loadHistory toggles the spinner. Listeners
        // are registered before loadHistory can call initData, so its completion is not missed.
        // The adapter is built after items has been filled.
        rootView = inflater.inflate(R.layout.fragment_call_history, container, false);
        handler = new Handler();

        initViews();
        EventDispatcher.getInstance().addLoadListener(this);
        callManager.addListener(this);
        loadHistory();
        setupRecyclerView();
        setupNoThreadClick();
        setupLoginView(inflater, container, rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The keypad button opens the dial pad dialog with a keyboard slide animation, and the
        // empty-state view opens the contact list in mode 5.
        switch (id) {
            case R.id.call_history_open_keyboard:
                DialpadDialog dialog = new DialpadDialog(activity, "");
                Window window = dialog.getWindow();
                if (null != window) {
                    window.getAttributes().windowAnimations = R.style.DialogKeyBoardAnimation;
                }
                dialog.show();
                break;

            case R.id.rlNoThreadRoot:
                ActivityNavigator.openContactList(activity, 5);
                break;

            case R.id.img_search_back:
                KeyboardUtils.hideKeyboard(activity);
                activity.onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the divider position after rotation or another config change and redraws, but
        // only once the adapter exists.
        if (adapter != null) {
            adapter.setDisplayMode(CallHistoryManager.getInstance().getVideoDividerPosition());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged() {
        // A null handler means the view is gone, so the reload is dropped. Posting also moves work
        // from the manager's calling thread onto the UI thread.
        if (handler == null) return;
        handler.post(CallHistoryFragment.this::reloadHistory);
    }

    @Override
    public void onInitialDataLoaded() {
        // Like the other callbacks, this is dropped if it arrives after onDestroyView.
        if (handler == null) return;
        handler.post(CallHistoryFragment.this::reloadHistory);
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that any callback racing with teardown sees null and skips posting a
        // reload onto destroyed views.
        handler = null;
        EventDispatcher.getInstance().removeLoadListener(this);
        callManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDataLoaded() {
        if (handler == null) return;
        handler.post(CallHistoryFragment.this::reloadHistory);
    }

    @Override
    public void onViewClick(View view, Object item, int action) {
        // Action 100 is the delete entry built in showItemMenu. The manager's change notification
        // then comes back through onDataChanged and reloads the list.
        if (action == 100) {
            CallHistory callHistory = (CallHistory) item;
            callManager.deleteCallHistory(callHistory);
        }
    }

    /**
     * Only history items get a menu, and it holds a single delete entry that carries the item and
     * action 100. This fragment is passed as the listener, so a choice lands in onViewClick.
     * Contacts return at once, and other types leave the menu empty, so no dialog appears.
     */
    private void showItemMenu(final Object item) {
        ArrayList<TextPayload> menu = new ArrayList<>();
        String threadId = null;
        if (item instanceof CallHistory) {
            CallHistory history = (CallHistory) item;
            threadId = app.getMessageManager().getThreadIdByNumber(history.getFriend());
            menu.add(new TextPayload(mRes.getString(R.string.delete), -1, item, 100));
        } else if (item instanceof Contact) {
            return;
        }

        if (!menu.isEmpty()) {
            PopupManager.getInstance().showItemsDialog(activity, threadId, menu, this);
        }
    }


    @Override
    protected String getLoginCategory() {
        return "Call";
    }

    @Override
    public void onResume() {
        // Runs before super and relies on the views from onCreateView, so it refreshes the empty
        // state against the current spinner visibility.
        updateEmptyView();
        super.onResume();

        if (!permissionRequested && hasContactPermissions()) {
            app.startContactReload();
            permissionRequested = true;
        }

        if (pendingOpenKeyboard) {
            pendingOpenKeyboard = false;
            ActivityNavigator.openContactList(activity, 5);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a hint that turns visible recomputes scrolling and, once the view exists, redraws
        // rows that may have gone stale while the tab was hidden.
        if (isVisibleToUser) {
            updateNestedScrolling();
            if (getView() != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        LogHelper.logVerbose(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
