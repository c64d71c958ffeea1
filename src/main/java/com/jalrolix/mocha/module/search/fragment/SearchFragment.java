/*
 * Abstract base for one tab of the search screen: subclasses supply doSearch, cancelSearch and
 * onEmptyKeySearch, while this class holds the keyword state, the comparators, the view states and
 * the click handling. Lifecycle order matters: onAttach stores the SearchAllActivity, onCreateView
 * binds the views, and onActivityCreated reads app, position and type and then runs initViews.
 * Keywords arrive through onKeySearchUpdated and are versioned. A search runs at once if the tab
 * is visible, or waits until setUserVisibleHint makes it visible. executeSearch runs a
 * ContactSearchTask that reports back to this fragment, and result clicks open a thread or
 * contact, record history and close the activity.
 */
package com.jalrolix.mocha.module.search.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.message.ContactBusiness;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha35.R;

import app.chat.room.InviteManager;

import chat.callback.extended.ContactChatCallback;
import chat.callback.extended.ResultCallback;

import social.ContactItem;
import searchmodel.HistoryItem;
import searchmodel.SearchHeader;

import app.contacts.ContactController;
import app.chat.room.ContactApi;
import app.contact.search.ContactSearchTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import app.holder.BaseFragment;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.callbacks.MessageEventAdapter;

import app.helper.ActivityNavigator;
import app.helper.ChangePrefixManager;
import app.helper.KeyboardUtils;
import app.helper.NetworkUtils;
import app.helper.PhoneNumberHelper;

import ui.feedadapter.FeedAdapter;

import filter.SearchFilter;

public abstract class SearchFragment extends BaseFragment implements ContactChatCallback, ResultCallback {
    protected Comparator<String> stringComparator;
    protected Comparator<String> stringComparatorDesc;
    protected Comparator<Object> nameComparator;
    protected Comparator<Object> recentComparator;
    protected ArrayList<Object> items;
    protected SearchAllActivity activity;
    protected ApplicationController app;

    /**
     * The current keyword. It starts empty, so no search runs until onKeySearchUpdated delivers a
     * non-blank keyword.
     */
    protected String keySearch = "";

    private FeedAdapter adapter;
    @BindView(R.id.llRecent)
    LinearLayout llRecent;
    @BindView(R.id.rvRecent)
    RecyclerView rvRecent;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    protected Unbinder unbinder;
    /**
     * Read from the TYPE argument and used by showEmptyState to pick the empty icon. It stays 0
     * when no arguments are given.
     */
    protected int type;
    protected int position;
    /**
     * Set to true each time a new keyword, a retry or a deferred search calls doSearch.
     */
    protected boolean needReload = true;
    /**
     * True when a non-blank keyword arrived while the tab was not visible to the user.
     * setUserVisibleHint uses it to run that search later.
     */
    protected boolean waitingVisible;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tvResultCount)
    TextView tvResultCount;

    @BindView(R.id.empty_layout)
    View viewEmpty;
    @BindView(R.id.llEmptyLayout)
    LinearLayout llEmptyLayout;
    @BindView(R.id.icEmpty)
    ImageView icEmpty;
    @BindView(R.id.tvEmptyTitle)
    TextView tvEmptyTitle;
    @BindView(R.id.empty_text)
    TextView tvEmpty;
    @BindView(R.id.empty_retry_text1)
    TextView tvEmptyRetry1;
    @BindView(R.id.empty_retry_text2)
    TextView tvEmptyRetry2;

    @BindView(R.id.empty_retry_button)
    ImageView btnEmptyRetry;
    @BindView(R.id.empty_progress)
    View progressEmpty;
    @BindView(R.id.progress_loading)
    View progressLoading;

    /**
     * The highest filter version applied so far. Filters whose version is equal or lower are
     * ignored, so repeated or stale keywords never restart a search.
     */
    protected long keySearchVersion = 0L;
    /**
     * At most one task is kept. executeSearch detaches and cancels the previous task before
     * starting a new one.
     */
    protected ContactSearchTask searchTask;
    /**
     * Set to true by the onEmpty callback and read through isSearchFinished.
     */
    protected boolean searchFinished;

    /**
     * Builds the recent-list adapter with an empty list and maps its listener events. New and read
     * events open the item detail, sent runs the item action, failed offers an invite and seen
     * reports the contact. It touches rvRecent, so it must run after the views are bound.
     */
    private void initRecentAdapter() {
        adapter = new FeedAdapter(this.app, new ArrayList<>());
        adapter.setListener(new MessageEventAdapter() {
            @Override
            public void onNewMessage(Object entry) {
                super.onNewMessage(entry);
                ContactController.getInstance(app).openItemDetail(activity, entry);
            }
            @Override
            public void onMessageRead(Object entry) {
                super.onMessageRead(entry);
                ContactController.getInstance(app).openItemDetail(activity, entry);
            }
            @Override
            public void onMessageSent(Object entry) {
                super.onMessageSent(entry);
                ContactController.getInstance(app).onItemAction(activity, entry);
            }
            @Override
            public void onMessageFailed(Object entry) {
                super.onMessageFailed(entry);
                // Only Contact entries get the invite dialog, built from their name and phone
                // number; other entry types are ignored.
                if (entry instanceof Contact) {
                    Contact contact = (Contact) entry;
                    InviteManager.getInstance().showRecommendInviteDialog(app, activity, contact.getName(), contact.getPhoneNumber(), false);
                }
            }
            @Override
            public void onMessageSeen(Object entry) {
                super.onMessageSeen(entry);
                // Only contacts are reported; other entry types do nothing here.
                if (entry instanceof Contact) {
                    app.getReportManager().reportContact(activity, ((Contact) entry), false);
                }
            }
        });
        rvRecent.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        rvRecent.setItemAnimator(new DefaultItemAnimator());
        rvRecent.setAdapter(adapter);
    }

    /**
     * Fetches suggested numbers on the IO scheduler and delivers them on the main thread, where
     * the adapter can be changed. Failures go to onLoadError.
     */
    @SuppressLint("CheckResult")
    private void loadRecent() {
        io.reactivex.Observable.fromCallable(this::getRecentList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showRecent, SearchFragment::onLoadError);
    }

    private static void onLoadError(Throwable throwable) throws Exception {
        // errors while loading the recent list are ignored
    }

    private ArrayList getRecentList() throws Exception {
        return this.app.getContactManager().getSuggestedNumbers();
    }

    private void showRecent(ArrayList threads) throws Exception {
        // The result is copied into a new ArrayList before it is handed to the adapter, and the
        // whole list is then redrawn.
        adapter.replaceItems(new ArrayList<>(threads));
        adapter.notifyDataSetChanged();
    }


    /**
     * Handles three kinds of result: ThreadModel, Contact, and a ContactItem wrapping either of
     * those. Every handled path ends by finishing the activity. A ContactItem wrapping anything
     * else, or any other object, only hides the keyboard.
     */
    @Override
    public void onResultClick(Object msg) {
        // activity is set in onAttach and app in onActivityCreated, so a click that comes earlier
        // is ignored.
        if (activity == null || app == null) {
            return;
        }
        activity.hideKeyboard();
        if (msg instanceof ThreadModel) {
            ActivityNavigator.openThread(activity, (ThreadModel) msg);
            // Only threads of type 0 are saved to keyword history; other thread types open without
            // a record.
            if (((ThreadModel) msg).getThreadType() == 0) {
                HistoryItem item = new HistoryItem();
                item.setData(msg);
                activity.saveKeywordHistory(item);
            }
            activity.finish();
        } else if (msg instanceof Contact) {
            // A contact opens its existing thread when one exists for the phone number; otherwise
            // it opens the stranger or contact screen. The contact is saved to history in both
            // cases.
            ThreadModel thread = app.getMessageManager().
                    getThreadByNumber(((Contact) msg).getPhoneNumber());
            if (thread == null) {
                ActivityNavigator.openStrangerOrContact(activity, (Contact) msg);
            } else {
                ActivityNavigator.openThread(hostActivity, thread);
            }

            HistoryItem item = new HistoryItem();
            item.setData(msg);
            activity.saveKeywordHistory(item);
            activity.finish();
        } else if (msg instanceof ContactItem) {
            Object data = ((ContactItem) msg).getItem();
            if (data instanceof ThreadModel) {
                ActivityNavigator.openThread(activity, (ThreadModel) data);
                if (((ThreadModel) data).getThreadType() == 0) {
                    HistoryItem item = new HistoryItem();
                    item.setData(data);
                    activity.saveKeywordHistory(item);
                }
                activity.finish();
            } else if (data instanceof Contact) {
                ThreadModel thread = app.getMessageManager().
                        getThreadByNumber(((Contact) data).getPhoneNumber());
                if (thread == null) {
                    ActivityNavigator.openStrangerOrContact(activity, (Contact) data);
                } else {
                    ActivityNavigator.openThread(hostActivity, thread);
                }
                HistoryItem item = new HistoryItem();
                item.setData(data);
                activity.saveKeywordHistory(item);
                activity.finish();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_all;
    }

    /**
     * Starts a chat with a typed number. The steps are prefix conversion, parsing in the account's
     * region, rejecting numbers that fail to parse or are the user's own or are invalid, a server
     * lookup, then opening the thread. Each rejection shows a toast and returns before any network
     * call.
     */
    @Override
    public void onCreateThread(SearchHeader result) {
        if (activity == null || app == null) {
            return;
        }

        activity.hideKeyboard();
        // A blank result from the prefix conversion falls back to the number as the user entered
        // it.
        String number = ChangePrefixManager.getInstance(app)
                .toNewPrefix(result.getNumber());
        if (AppUtils.isBlank(number)) {
            number = result.getNumber();
        }

        // The entered number is parsed in the account's region.
        String currentRegion = app.getAccountManager().getRegionCode();
        Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getInstance().parseNumber(
                app.getPhoneNumberUtil(), number, currentRegion);
        if (phoneNumber == null) {
            activity.showToastOnUiThread(activity.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
            return;
        }

        // The parsed number is formatted as E.164 and then passed through formatNumber. The result
        // is compared with getMyJid and sent to the server, so it must be in the same form as the
        // account's own id.
        final String formatJid = PhoneNumberHelper.getInstance().formatNumber(app.getPhoneNumberUtil().format(phoneNumber,
                PhoneNumberUtil.PhoneNumberFormat.E164));
        String myNumJid = app.getAccountManager().getMyJid();
        // A blank formatted value skips the self check and goes on to the validity check.
        if (AppUtils.isNotBlank(formatJid)) {
            if (formatJid.equals(myNumJid)) {
                activity.showToastOnUiThread(activity.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
                return;
            }
        }

        // A successful parse does not prove the number is valid, so this second check can still
        // reject it with the same message.
        if (!PhoneNumberHelper.getInstance().isValidNumber(app.getPhoneNumberUtil(), phoneNumber)) {
            activity.showToastOnUiThread(activity.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
            return;
        }
        ArrayList<String> listNum = new ArrayList<>();
        listNum.add(formatJid);
        // The waiting dialog is dismissed in both callbacks, on success and on error.
        activity.showMessageDialog(null, activity.getString(R.string.waiting));
        ContactApi.getInstance(app).getContactsInfo(listNum, new ContactApi.ContactsInfoCallback() {
            @Override
            public void onContactsLoaded(ArrayList<Contact> contacts) {
                if (activity == null || app == null) {
                    return;
                }
                activity.dismissProgress();
                ContactBusiness contactBusiness = app.getContactManager();
                // Only one number was requested, so the first returned contact is the profile for
                // it. It is stored as a non-contact before its thread is opened.
                if (contacts != null && !contacts.isEmpty()) {
                    Contact contact = contacts.get(0);
                    contactBusiness.insertOrUpdateNonContact(contact, true, true);
                    ThreadModel mThread = app.getMessageManager().findExistingOrCreateNewThread(formatJid);
                    ActivityNavigator.openThread(activity, mThread);
                } else {
                    // no profile returned for the number
                    Contact contact = new Contact();
                    contact.setPhoneNumber(formatJid);
                    contact.setStatus(0);
                    contactBusiness.updateNonContactInfo(contact, true);

                    ThreadModel mThread = app.getMessageManager().findExistingOrCreateNewThread(formatJid);
                    mThread.setNotify(false);
                    ActivityNavigator.openThread(activity, mThread);
                }
                // Handler() binds to the calling thread's Looper. The activity is finished 150 ms
                // after the thread screen is launched, and finishActivity skips it if the activity
                // is already finishing.
                Handler handler = new Handler();
                handler.postDelayed(this::finishActivity, 150);
            }

            @Override
            public void onError(int errorCode) {
                // Only the activity is checked here: the dialog is dismissed and a generic
                // server-error toast is shown.
                if (activity != null) {
                    activity.dismissProgress();
                    activity.showToastOnUiThread(activity.getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                }
            }

            private void finishActivity() {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Wired to the retry button. It reruns the subclass search with the current keyword and forces
     * a reload.
     */
    private void onRetryClick(View view) {
        needReload = true;
        doSearch();
    }

    /**
     * Must run before executeSearch, or the task is given null comparators. Both string
     * comparators compare o2 against o1 ignoring case, so each sorts descending: "b" before "a".
     */
    protected void initComparators() {
        stringComparatorDesc = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareToIgnoreCase(o1);
            }
        };
        stringComparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareToIgnoreCase(o1);
            }
        };
        // A non-ContactItem, or a ContactItem with a null name, compares as "", so it sorts first.
        // For example, " Bob" and "alice" become "bob" and "alice", so alice comes first.
        nameComparator = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String n1 = "";
                String n2 = "";
                if (lhs instanceof ContactItem) {
                    String s = ((ContactItem) lhs).getName();
                    if (s != null) {
                        n1 = s.trim().toLowerCase(Locale.US);
                    }
                }
                if (rhs instanceof ContactItem) {
                    String s = ((ContactItem) rhs).getName();
                    if (s != null) {
                        n2 = s.trim().toLowerCase(Locale.US);
                    }
                }
                return n1.compareToIgnoreCase(n2);
            }
        };
        // Sorts newest first by getTimeOfLast. For example, t1=100 and t2=200 give a positive
        // result, so lhs is placed after rhs. Entries that do not wrap a ThreadModel count as 0
        // and sink to the end.
        recentComparator = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                try {
                    Long t1 = 0L;
                    Long t2 = 0L;
                    if (lhs instanceof ContactItem && ((ContactItem) lhs).getItem() instanceof ThreadModel) {
                        t1 = ((ThreadModel) ((ContactItem) lhs).getItem()).getTimeOfLast();
                    }
                    if (rhs instanceof ContactItem && ((ContactItem) rhs).getItem() instanceof ThreadModel) {
                        t2 = ((ThreadModel) ((ContactItem) rhs).getItem()).getTimeOfLast();
                    }
                    return t2.compareTo(t1);
                } catch (Exception e) {
                    return 0;
                }
            }
        };
    }

    /**
     * Called from onActivityCreated, after ButterKnife has bound the views. The swipe-to-refresh
     * gesture is disabled, and touches on the list or the empty view hide the keyboard.
     */
    protected void initViews() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }

        KeyboardUtils.setupHideKeyboard(recyclerView, activity);
        KeyboardUtils.setupHideKeyboard(viewEmpty, activity);
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setOnClickListener(this::onRetryClick);
        }
    }

    /**
     * Uses rvRecent, so it must be called after onCreateView has bound the views.
     */
    public void initFragment() {
        initRecentAdapter();
        loadRecent();
    }

    public abstract void doSearch();

    public abstract void cancelSearch();

    protected boolean isSearchFinished() {
        return searchFinished;
    }

    protected abstract void onEmptyKeySearch();

    @Override
    public void onOpenChatTab() {
        if (activity != null) {
            activity.selectChatTab();
        }
    }

    @Override
    public void onAnonymousClick() {
        if (activity != null) {
            activity.showLoginRequired();
        }
    }

    /**
     * Resets the tab titles only while the fragment is added, so a detached tab does not touch the
     * activity.
     */
    protected void refreshResult() {
        if (activity != null && this.isAdded()) {
            activity.resetTabTitles();
        }
    }

    /**
     * The old task's listener is cleared before the cancel so that late results cannot reach this
     * fragment. The new task runs on the shared thread pool with the current keySearch. If app is
     * still null, the method returns and leaves searchTask null.
     */
    protected void executeSearch() {
        if (searchTask != null) {
            searchTask.setListener(null);
            searchTask.cancel(true);
            searchTask = null;
        }

        if (app == null) {
            return;
        }

        searchTask = new ContactSearchTask(app);
        searchTask.setListener(this);
        searchTask.setMatchComparator(nameComparator);
        searchTask.setPrimaryComparator(recentComparator);
        searchTask.setKeyComparator(stringComparator);
        searchTask.setPieceComparator(stringComparatorDesc);
        searchTask.setFriendsOnly(false);
        searchTask.setAddNewMessage(true);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keySearch);
    }

    /**
     * Shows the not-found state: the list is hidden, the empty container is shown, and progress
     * and retry controls are hidden. The icon depends on type.
     */
    protected void showEmptyState() {
        LogHelper.logVerbose(TAG, "showLoadedEmpty");
        if (activity != null && this.isAdded() && !activity.isShowHistory()) {
            activity.showResult();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }

        if (llEmptyLayout != null) {
            llEmptyLayout.setVisibility(View.VISIBLE);
            // The not-found texts are set first so the default branch can replace them with the
            // no-history texts.
            tvEmpty.setText(R.string.not_found_search_hint);
            tvEmptyTitle.setText(R.string.not_find);
            // Cases 3 and 8 share the video icon and 7 and 9 share the news icon. Any other value,
            // including 0 when no TYPE argument was given, falls to the history icon.
            switch (type) {
                case 2:
                    icEmpty.setImageResource(R.drawable.ic_empty_contact);
                    break;
                case 5:
                    icEmpty.setImageResource(R.drawable.ic_empty_film);
                    break;
                case 3:
                case 8:
                    icEmpty.setImageResource(R.drawable.ic_empty_video);
                    break;
                case 6:
                    icEmpty.setImageResource(R.drawable.ic_empty_music);
                    break;
                case 7:
                case 9:
                    icEmpty.setImageResource(R.drawable.ic_empty_news);
                    break;
                case 4:
                    icEmpty.setImageResource(R.drawable.ic_empty_channel);
                    break;
                default:
                    // With an empty search text, the message says there is no search history
                    // rather than that nothing was found.
                    if (activity.getSearchText().isEmpty()) {
                        tvEmpty.setText(R.string.no_history_search_hint);
                        tvEmptyTitle.setText(R.string.no_history_search);
                    }
                    icEmpty.setImageResource(R.drawable.ic_empty_history);
                    break;
            }
        }

        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.GONE);
        }
        if (tvEmptyRetry1 != null) {
            tvEmptyRetry1.setVisibility(View.GONE);
        }
        if (tvEmptyRetry2 != null) {
            tvEmptyRetry2.setVisibility(View.GONE);
        }
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setVisibility(View.GONE);
        }
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the retry button and one of two retry texts. tvEmptyRetry1 is shown when a network is
     * connected and tvEmptyRetry2 when there is none. Unlike the empty and success states, it
     * leaves the swipe refresh untouched.
     */
    protected void showErrorState() {
        LogHelper.logVerbose(TAG, "showLoadedError");
        // Each state method first asks the activity to show the results pane, unless the history
        // pane is showing.
        if (activity != null && this.isAdded() && !activity.isShowHistory()) {
            activity.showResult();
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setVisibility(View.VISIBLE);
        }
        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.GONE);
        }
        if (llEmptyLayout != null) {
            llEmptyLayout.setVisibility(View.GONE);
        }

        if (NetworkUtils.isNetworkConnected(hostActivity)) {
            if (tvEmptyRetry1 != null) {
                tvEmptyRetry1.setVisibility(View.VISIBLE);
            }
            if (tvEmptyRetry2 != null) {
                tvEmptyRetry2.setVisibility(View.GONE);
            }
        } else {
            if (tvEmptyRetry1 != null) {
                tvEmptyRetry1.setVisibility(View.GONE);
            }
            if (tvEmptyRetry2 != null) {
                tvEmptyRetry2.setVisibility(View.VISIBLE);
            }
        }
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list and hides the empty container and the loading view, after stopping any
     * refresh spinner.
     */
    protected void showSuccessState(boolean empty) {
        LogHelper.logVerbose(TAG, "showLoadedSuccess");
        if (activity != null && this.isAdded() && !activity.isShowHistory()) {
            activity.showResult();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.GONE);
        }
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Loading is shown through the empty container's own progress view. The messages, retry
     * controls and progressLoading are hidden, so only progressEmpty is visible.
     */
    protected void showLoadingState() {
        LogHelper.logVerbose(TAG, "showLoading");
        if (activity != null && this.isAdded() && !activity.isShowHistory()) {
            activity.showResult();
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }
        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.VISIBLE);
        }
        if (llEmptyLayout != null) {
            llEmptyLayout.setVisibility(View.GONE);
        }
        if (tvEmptyRetry1 != null) {
            tvEmptyRetry1.setVisibility(View.GONE);
        }
        if (tvEmptyRetry2 != null) {
            tvEmptyRetry2.setVisibility(View.GONE);
        }
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setVisibility(View.GONE);
        }
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a keyword only when its version is newer. For example, with keySearchVersion 3, a
     * filter at version 3 is ignored and one at version 4 is applied. Any running search is
     * cancelled first. A blank keyword goes to onEmptyKeySearch; a non-blank one searches now or
     * waits for visibility.
     */
    public void onKeySearchUpdated(SearchFilter filter) {
        LogHelper.logDebug(TAG, "updateKeySearch: " + filter);
        if (keySearchVersion < filter.getVersion()) {
            keySearchVersion = filter.getVersion();
            keySearch = filter.getKeyword();
            cancelSearch();
            needReload = true;
            // Only SearchAllSubmitFragment instances reset the tab titles when the keyword
            // changes.
            if (this instanceof SearchAllSubmitFragment) {
                refreshResult();
            }
            if (AppUtils.isNotBlank(keySearch)) {
                waitingVisible = !getUserVisibleHint();
                if (getUserVisibleHint()) {
                    doSearch();
                }
            } else {
                onEmptyKeySearch();
            }
        }
    }

    /**
     * The recent list is shown only when it is requested and the adapter holds items. With isShow
     * true but 0 items, it stays GONE. Calls made before the views and adapter exist are ignored.
     */
    public void setRecentVisible(boolean isShow) {
        if (llRecent != null && this.adapter != null) {
            llRecent.setVisibility(adapter.getItemCount() > 0 && isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sizes above 20 are replaced by the search_max_result string in both the label and the tab
     * title. For example, 25 shows that string, and 1 uses the singular search_tab_result
     * formatted with "1".
     */
    protected void updateResultCount(int size, int tabType) {
        if (activity != null && this.isAdded()) {
            String count = String.valueOf(size);
            if (size > 20) {
                count = getString(R.string.search_max_result);
            }
            if (tvResultCount != null) {
                // Only SearchAllSubmitFragment shows the count label, and only for a positive
                // size. The formatted string resource is rendered as HTML.
                if (size > 0 && (this instanceof SearchAllSubmitFragment)) {
                    tvResultCount.setVisibility(View.VISIBLE);
                    tvResultCount.setText(Html.fromHtml(getString(size == 1 ? R.string.search_tab_result : R.string.search_tab_results, count)));
                } else {
                    tvResultCount.setVisibility(View.GONE);
                }
            }
            activity.setTabTitle(tabType, count);
        }
    }

    /**
     * Called by the search task when it finishes with no results.
     */
    @Override
    public void onEmpty() {
        searchFinished = true;
    }

    /**
     * Missing arguments leave position and type at 0. initViews runs here, after the views were
     * bound in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = ((ApplicationController) hostActivity.getApplication());
        Bundle b = getArguments();
        if (b != null) {
            position = b.getInt("POSITION");
            type = b.getInt("TYPE");
        }
        initViews();
    }

    /**
     * The host must be a SearchAllActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SearchAllActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife fills the @BindView fields from the view returned by BaseFragment. The
        // Unbinder is kept so onDestroyView can release them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * After unbind the bound view fields no longer hold the views, which is why the state methods
     * null-check them. The running search is cancelled as well.
     */
    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        cancelSearch();
        super.onDestroyView();
    }

    /**
     * Runs a search that was deferred while hidden, as long as the keyword is still non-blank.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (waitingVisible && AppUtils.isNotBlank(keySearch)) {
            needReload = true;
            doSearch();
        }
    }
}
