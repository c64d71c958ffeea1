/*
 * Shows the user's phone contacts in a RecyclerView, with a favorites block above them when there
 * are both favorites and contacts, and turns taps on rows into contact actions. Every reload goes
 * through reloadDataAsync. It cancels any running ReloadDataTask and starts a new one. The task
 * reads the sorted contacts and the favorites off the main thread into shared fields, then builds
 * the row list on the main thread and gives it to the adapter. Reloads are triggered by visibility
 * changes, EventDispatcher refresh and list callbacks, the data-loaded callback and a successful
 * contact deletion. Anonymous logins never start a load.
 */
package app.profile;

import app.base.LoginPromptFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.ContactBusiness;
import app.message.ContactSyncManager;

import app.callbacks.ListLoadListener;
import app.callbacks.MessageEventAdapter;
import app.callbacks.RefreshListener;

import app.contacts.ContactController;
import app.chat.room.InviteManager;
import app.helper.ActivityNavigator;
import app.helper.EventDispatcher;
import app.helper.PermissionUtils;
import app.helper.PopupManager;
import app.dialog.DialogConfirm;
import app.util3.LogHelper;

import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import data.packages.DividerItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import ui.feedadapter.FeedAdapter;

public class HomeContactsFragment extends LoginPromptFragment implements RefreshListener, ListLoadListener, LoginPromptFragment.EmptyRetryListener, View.OnClickListener {
    private static final String TAG = "HomeContactsFragment";
    private RecyclerView recyclerView;
    private ApplicationController appController;
    private FeedAdapter adapter;
    private HomeActivityV2 activity;
    private Resources resources;
    private String emptyText;
    /**
     * Saved under "PageStateVisible" and restored in onCreate. It gates the reloads in
     * onCreateView, onDataLoaded and onPageStateVisible.
     */
    private boolean pageVisible = false;

    /**
     * The single load in flight, if any. reloadDataAsync replaces it and onDestroyView cancels it.
     */
    private ReloadDataTask reloadTask;
    /**
     * Stays null until the first load finishes, which is how onPageStateVisible tells that a load
     * is still needed.
     */
    private ArrayList<Object> items;
    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
     * onPostExecute also edits this list in place to insert the title row.
     */
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> favorites;

    /**
     * Depends on activity, appController and resources having been set in onAttach. The adapter
     * starts empty and is only filled by updateEmptyState. The adapter listener is set right after
     * the adapter is created.
     */
    private void initViews(View view, LayoutInflater inflater, ViewGroup container) {
        recyclerView = (RecyclerView) view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        recyclerView.addOnScrollListener(appController.createRecyclerScroll(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new FeedAdapter(appController, new ArrayList<Object>());
        adapter.setShowDivider(true);
        recyclerView.setAdapter(adapter);
        setAdapterListener();

        // the official accounts' entry above the list (onClick)
        View viewAll = view.findViewById(R.id.tvViewAll);
        viewAll.setVisibility(View.VISIBLE);
        viewAll.setOnClickListener(this);

        // This fragment is passed as the empty-view retry listener; the empty view and login view
        // come from LoginPromptFragment.
        attachEmptyView(inflater, recyclerView, this);
        setupLoginView(inflater, container, view);
        emptyText = resources.getString(R.string.list_empty);
    }

    /**
     * Posts the reload to the main thread, so the AsyncTask is created and started there whichever
     * thread the callback came in on. It runs when the page is visible or the view has already
     * been built.
     */
    private void reloadOnUiThread() {
        if (pageVisible || adapter != null) {
            activity.runOnUiThread(() -> reloadDataAsync());
        }
    }

    /**
     * When the whole list fits on screen, the app bar is expanded and nested scrolling is turned
     * off. For example, with 4 rows, first=0 and last=3 match 0 and 4-1. With an empty adapter,
     * the first-position lookup returns RecyclerView.NO_POSITION (-1), so the else branch runs.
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

    public static HomeContactsFragment newInstance() {
        LogHelper.logVerbose(TAG, "HomeContactsFragment newInstance ...");
        HomeContactsFragment fragment = new HomeContactsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is not a HomeActivityV2. The fields are set before
        // super so that later callbacks can use them.
        this.activity = (HomeActivityV2) activity;
        appController = (ApplicationController) activity.getApplication();
        resources = this.activity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "OnResume");
        // On the first resume, the page is marked visible, which may start the first load through
        // onPageStateVisible.
        if (!pageVisible) {
            onPageStateVisible(true);
            updateNestedScrolling();
            pageVisible = true;
        }
        // While app data is still loading, a spinner is shown unless the login is anonymous;
        // onDataLoaded later replaces it with the list.
        if (!appController.isDataReady()) {
            if (!appController.getAccountManager().isAnonymousLogin()) {
                showLoading();
            }
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the task keeps onPostExecute from touching a destroyed view, and removing the
        // two listeners pairs with their registration in onCreateView.
        if (reloadTask != null) {
            reloadTask.cancel(true);
            reloadTask = null;
        }

        EventDispatcher.getInstance().removeRefreshListener(this);
        EventDispatcher.getInstance().removeListLoadListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PageStateVisible", pageVisible);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag written by onSaveInstanceState, so a recreated fragment that was
        // visible loads in onCreateView.
        if (savedInstanceState != null) {
            pageVisible = savedInstanceState.getBoolean("PageStateVisible", false);
        }
        // The isRegistered check avoids EventBus's error on double registration if onCreate runs
        // again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        initViews(layoutView, inflater, container);
        EventDispatcher.getInstance().addListLoadListener(this);
        EventDispatcher.getInstance().addRefreshListener(this);
        // reload data when page loaded
        if (pageVisible && appController.isDataReady()) {
            reloadDataAsync();
        }
        // Anonymous users get the login view from setupLoginView instead of an empty-list message.
        if (appController.getAccountManager().isAnonymousLogin()) {
            hideEmptyView();
        }
        return layoutView;
    }

    @Override
    public void onPause() {
        LogHelper.logDebug(TAG, "OnPause");
        super.onPause();
    }

    @Override
    protected String getLoginCategory() {
        return "Contacts";
    }

    @Override
    public void onRefreshStart() {
        reloadOnUiThread();
    }

    @Override
    public void onRefreshEnd() {
        reloadOnUiThread();
    }

    @Override
    public void onDataLoaded() {
        LogHelper.logDebug(TAG, "load data complate");
        // Only the visible page reloads; a hidden page loads when onPageStateVisible(true) finds
        // items still null.
        if (pageVisible) {
            reloadDataAsync();
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onListLoaded(ArrayList<Contact> list) {
        reloadOnUiThread();
    }

    @Override
    public void onSizeChanged(int size) {
        reloadOnUiThread();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogHelper.logDebug(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }

    public void onPageStateVisible(boolean visible) {
        LogHelper.logDebug(TAG, "onPageStateVisible: " + visible);
        pageVisible = visible;
        // Before onCreateView there is no list to fill, so only the flag is recorded.
        if (recyclerView == null) {
            return;
        }
        if (pageVisible && appController.isDataReady()) {
            // A page that already has rows is not reloaded just because it became visible again.
            if (items == null) {
                reloadDataAsync();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDataHomeContactEvent(ReloadDataEvent event) {
        LogHelper.logVerbose(TAG, "onReloadDataHomeContactEvent: ");
    }

    private void reloadDataAsync() {
        // Returning here keeps anonymous users from ever starting a ReloadDataTask.
        if (appController.getAccountManager().isAnonymousLogin()) return;
        LogHelper.logDebug(TAG, "reloadDataAsyncTask");
        // cancel(true) keeps the older task from running onPostExecute, so an out-of-date result
        // never replaces the newer one.
        if (reloadTask != null) {
            reloadTask.cancel(true);
            reloadTask = null;
        }
        reloadTask = new ReloadDataTask();
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        reloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // Only the "view all" header registers this fragment as its click listener.
        if (v.getId() == R.id.tvViewAll) {
            ActivityNavigator.openContactList(activity, 3);
        }
    }

    /**
     * Routes each adapter callback to a contact action; every override calls super first, then
     * acts on the tapped entry.
     */
    private void setAdapterListener() {
        adapter.setListener(new MessageEventAdapter() {
            @Override
            public void onNewMessage(Object entry) {
                super.onNewMessage(entry);
                ContactController.getInstance(appController).openItemDetail(activity, entry);
            }

            @Override
            public void onMessageUpdated(Object entry) {
                super.onMessageUpdated(entry);
                ContactController.getInstance(appController).onItemAction(activity, entry);
            }


            @Override
            public void onMessageRead(Object entry) {
                super.onMessageRead(entry);
                ContactController.getInstance(appController).openItemDetail(activity, entry);
            }

            @Override
            public void onMessageSent(Object entry) {
                super.onMessageSent(entry);
                ContactController.getInstance(appController).openProfile(activity, entry);
            }

            @Override
            public void onMessageRemoved(Object entry) {
                super.onMessageRemoved(entry);
                // Only contacts with a phone number get the one-item delete menu; other rows, such
                // as the title rows, are ignored.
                if (entry instanceof Contact) {
                    Contact item = ((Contact) entry);
                    if (item.getPhoneNumber() != null) {
                        TextPayload actionModel = new TextPayload(resources.getString(R.string.del_contact), -1, item, 100);
                        ArrayList<TextPayload> actions = new ArrayList<>();
                        actions.add(actionModel);
                        PopupManager.getInstance().showItemsDialog(activity, item.getName(), actions,
                                (view, item2, position) -> onDeleteClick(view, item2, position));
                    }
                }
            }

            @Override
            public void onMessageFailed(Object entry) {
                super.onMessageFailed(entry);
                // Opens an invite dialog for the contact, built from its name and jid number.
                if (entry instanceof Contact) {
                    Contact item = ((Contact) entry);
                    InviteManager.getInstance().showRecommendInviteDialog(appController, activity, item.getName(), item.getJidNumber(), false);
                }
            }

            private void onDeleteClick(View view, Object entry, int pos) {
                String phoneNumber = ((Contact) entry).getPhoneNumber();
                confirmDeleteContact(phoneNumber);
            }

            @Override
            public void onMessageSeen(Object entry) {
                super.onMessageSeen(entry);
                // Only Contact entries open the detail screen through the report manager.
                if (entry instanceof Contact) {
                    appController.getReportManager().openContactDetail(activity, (Contact) entry, false);
                }
            }
        });
    }

    private void confirmDeleteContact(String number) {
        // Without WRITE_CONTACTS, only the permission request (request code 8) is made and no
        // dialog is shown; the user has to choose delete again after granting it.
        if (PermissionUtils.isPermissionMissing(activity, Manifest.permission.WRITE_CONTACTS)) {
            PermissionUtils.requestPermissionWithSettings(activity, Manifest.permission.WRITE_CONTACTS, 8);
        } else {
            // The number travels through setData and comes back as the positive callback's
            // argument, which deleteContact casts back to String.
            new DialogConfirm(activity, true)
                    .setTitleText(resources.getString(R.string.title_delete_contact))
                    .setMessageText(resources.getString(R.string.msg_delete_contact))
                    .setNegativeText(resources.getString(R.string.cancel))
                    .setPositiveText(resources.getString(R.string.ok))
                    .setData(number)
                    .setPositiveCallback(o -> {
                        deleteContact(o);
                    })
                    .show();
        }
    }

    private void deleteContact(Object o) {
        String number = (String) o;
        // The sync manager action is set before the delete and reset to -1 afterwards, so it
        // brackets the deletion whether or not it succeeds.
        ContactSyncManager.getInstance(activity).setAction(1004);
        // On success, the phone number list is rebuilt before reloading so the new task reads the
        // list without the deleted number.
        if (appController.getContactManager().deleteContact(number)) {
            appController.getContactManager().initPhoneNumberList();
            reloadDataAsync();
        }
        ContactSyncManager.getInstance(activity).setAction(-1);
    }

    /**
     * Always hands the new rows to the adapter first. The empty message is shown only when there
     * are no rows and no favorites; if favorites exist without contacts, the view is hidden even
     * though the list is empty.
     */
    private void updateEmptyState() {
        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
        if (items == null || items.isEmpty()) {
            if (favorites == null || favorites.isEmpty()) {
                showEmptyMessage(emptyText);
                return;
            }
        }
        hideEmptyView();
    }

    /**
     * Reads contact data on a worker thread and builds rows on the main thread; all state it
     * touches lives in the fragment's fields.
     */
    private class ReloadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The adapter is created in onCreateView, so a spinner appears only if a load starts
            // before the view exists.
            if (adapter == null)
                showLoading();
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... voids) {
            ContactBusiness business = appController.getContactManager();
            // Builds the phone number list on the first use, so getSortedPhoneNumbers has data to
            // return.
            if (!business.isPhoneNumbersReady()) {
                business.initPhoneNumberList();
            }
            contacts = business.getSortedPhoneNumbers();
            favorites = business.getFavoritePhoneNumbers();
            LogHelper.logDebug(TAG, "listFavorites: " + (favorites != null ? favorites.size() : "null"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // AsyncTask skips this method for a cancelled task, so only the latest load reaches
            // the adapter.
            hideEmptyView();
            // A new list is built on the main thread each time, so the list the adapter is
            // showing is never modified in place.
            items = new ArrayList<>();
            // contacts.get(0) is replaced when it has a phone number or is the title row of an
            // earlier load (named like the section title), so repeated reloads keep exactly one
            // title; the section header that ContactBusiness puts first has no phone number and
            // stays below the title.
            if (contacts != null && !contacts.isEmpty()) {
                if (contacts.get(0).getPhoneNumber() != null ||
                        resources.getString(R.string.menu_contacts).equals(contacts.get(0).getName())) {
                    contacts.remove(0);
                }
                Contact contactTitle = new Contact(null, resources.getString(R.string.menu_contacts), 5);
                contacts.add(0, contactTitle);
                // the friends met on the app: its "view all" carries action 2 (ContactController.onItemAction)
                items.add(new Contact(null, resources.getString(R.string.social_tab_friend), 2));
                // Without favorites, the friends row is at index 0 and the contacts title at index
                // 1, followed by the contacts.
                items.addAll(contacts);
             }
            // Favorites appear only when there are also contacts. Layout: favorites title at 0,
            // favorites at 1..n, divider at n+1, then the friends row and the contacts title. For
            // example, 2 favorites puts the divider at index 3.
            if (favorites != null && favorites.size() > 0 && contacts != null && contacts.size() > 0) {
                Contact favoriteTitle = new Contact(null, resources.getString(R.string.list_favorite), -1);
                items.add(0, favoriteTitle);
                items.addAll(1, favorites);
                items.add(favorites.size() + 1, new DividerItem());
            }
            updateEmptyState();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * An EventBus event type with no data; onReloadDataHomeContactEvent subscribes to it on the
     * main thread and only logs.
     */
    public static class ReloadDataEvent {

    }
}
