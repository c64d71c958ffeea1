/*
 * A contact picker whose list source, tap handling and notes are all chosen by an integer action
 * type taken from the fragment arguments. onCreateView builds the toolbar search box and list.
 * onResume registers with EventDispatcher and starts LoadContactsTask if app data is ready;
 * otherwise the load waits for onDataLoaded. A finished load is shown directly, or, when the
 * search box holds text, filtered through SearchContactTask. A tap is routed by action type to the
 * host's ChooseNumberListener, to a confirmation dialog, or to a request whose reply comes back
 * through AvnoRegisterCallback or CalloutGuideCallback. onPause unregisters, drops the Handler and
 * cancels both tasks.
 */
package app.profile;

import app.message.UserSession;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.ContactAdapter2;
import adapter.HeaderWrapperAdapter;

import app.callbacks.ListLoadListener;
import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;
import app.chat.room.GuestBookManager;
import app.chat.room.InviteManager;
import app.dialog.DialogConfirm;
import app.helper.AvnoManager;
import app.helper.ContactManager;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.MoneyFormatter;
import app.helper.PopupManager;
import app.message.CallHistoryManager;
import app.message.ContactBusiness;
import app.message.MessageManager;
import app.search.SearchUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.SectionItem;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;
import com.jalrolix.mocha35.R;

import searchmodel.SearchResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChooseNumberFragment extends Fragment implements
        ListLoadListener, RefreshListener, ViewItemListener {
    private final String tag = ChooseNumberFragment.class.getSimpleName();
    /**
     * Package-private, like activity, so that AvnoRegisterCallback and CalloutGuideCallback can
     * reach them. app is set in initData and activity in onAttach.
     */
    ApplicationController app;
    BaseSlidingFragmentActivity activity;
    private View rootView;
    private View rootSearchView;
    private IndexableRecyclerView listView;
    private TextView noteText, broadcastNote;
    private FrameLayout avatarFrame;
    private EllipsisTextView numberContent;
    private ImageView headerArrow;
    private ImageView backButton;
    private ImageView moreButton;
    private ReengSearchView searchView;
    private View inviteLayout;
    private View actionBarView;
    /**
     * Created in onResume and set to null in onPause. onDataLoaded treats null as "not resumed"
     * and ignores the event.
     */
    private Handler handler;
    /**
     * Result of the last finished LoadContactsTask. It stays null until the first load completes,
     * and searchContacts does nothing while it is null.
     */
    private ArrayList<Contact> contacts;
    // application
    private UserSession accountBusiness;
    private ContactBusiness contactBusiness;
    private MessageManager messageManager;
    private String myNumber;
    private ProgressLoading progressBar;
    /**
     * Section index items written by LoadContactsTask.doInBackground on a worker thread. They are
     * read on the main thread when updateList builds or refreshes the search adapter.
     */
    private ArrayList<SectionItem> displayList;
    private ContactAdapter2 listAdapter;
    private HeaderWrapperAdapter searchAdapter;
    private View headerView;
    /**
     * Set to this in onResume and cleared in onStop. It is passed to PopupManager so that an OK
     * press in a dialog comes back to onViewClick with the dialog's type code.
     */
    private ViewItemListener listenerSelf;
    /**
     * At most one load and one search task are kept. Starting a new one cancels the previous one
     * first.
     */
    private LoadContactsTask loadTask;
    private SearchContactTask searchTask;
    // data
    private int actionType;
    private int threadType;
    /**
     * Only newInstanceForThread writes this field. buildShareMessage uses it to find the thread
     * whose title goes into the share text.
     */
    private int threadId;
    /**
     * The host activity, cast in onAttach and cleared in onDetach. This is why several call sites
     * check it for null.
     */
    private ChooseNumberListener callback;
    private Resources resources;
    private LayoutInflater layoutInflater;
    private ArrayList<TextPayload> presentList;
    private Button buttonInvite;
    private String guestBookId;
    private int guestBookPageId;
    private String packageId;
    /**
     * Optional custom confirmation text for action types 45 and 46. It may contain the
     * placeholders [msisdn] or [name].
     */
    private String message;

    public ChooseNumberFragment() {
        // Required empty public constructor
    }

    private void setupBackClick() {
        backButton.setOnClickListener(this::onBackClick);
    }

    private void setupInviteClick() {
        buttonInvite.setOnClickListener(this::onInviteClick);
    }

    /**
     * Called only from the branch of updateList that first creates the adapter. The click listener
     * and scroll listener are therefore attached once per adapter, and again after onDestroyView
     * forces a rebuild.
     */
    private void setupListListener() {
        listAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position, Object item) {

            }

            @Override
            public void onItemClick(View view, int position, Object obj) {
                if (obj instanceof Contact) {
                    Contact contact = (Contact) obj;
                    // Rows whose contact has no id do nothing for every action type.
                    if (contact.getContactId() == null) return;
                    // For type 20, picking your own number only shows a toast. An app user, or a
                    // contact on the home operator while the account is also on it, is returned
                    // through onNumberSelected. Anyone else gets the invite share screen instead.
                    if (actionType == 20) {
                        String contactNumber = contact.getJidNumber();
                        app.getAccountManager().getJid();
                        if (contactNumber.equals(myNumber)) {
                            activity.showToastOnUiThread(
                                    resources.getString(R.string.msg_not_send_me),
                                    Toast.LENGTH_SHORT
                            );
                        } else if (contact.isAppUser() || (app.getAccountManager().isHomeOperator() && contact.isHomeOperator())) {
                            callback.onNumberSelected(contact.getJidNumber());
                        } else {
                            InviteManager.getInstance().openSharedContent(
                                    app,
                                    activity,
                                    contact.getName(),
                                    contact.getJidNumber(),
                                    false
                            );
                        }
                    } else if (actionType == 23) {
                        shareContact(contact);
                    } else if (actionType == 37) {
                        // Only asks for confirmation here. The assignment itself starts when the
                        // dialog's OK returns type 132 to onViewClick.
                        assignGuestBook(contact);
                    } else if (actionType == 38) {
                        // This local shadows the field and re-reads the account's JID number at
                        // tap time. A null number skips the self check.
                        String myNumber = app.getAccountManager().getJidNumber();
                        if (myNumber != null && myNumber.equals(contact.getJidNumber())) {
                            activity.showToastOnUi(R.string.msg_not_select_me);
                        } else if (callback != null) {
                            callback.onContactAction(contact);
                        }
                    } else if (actionType == 24) {
                        if (callback != null) {
                            callback.onContactSelected(contact);
                        }
                    } else if (actionType == 41) {
                        showCallSubscriptionDialog(contact);
                    } else if (actionType == 45 || actionType == 46) {
                        // Both types share one dialog. The text and the request sent on OK depend
                        // on which of the two it is.
                        showCallConfirmDialog(contact, packageId);
                    } else if (actionType == 47){
                        callback.onNumberSelected(contact.getJidNumber());
                    } else if (actionType == 49){
                        activity.finish();
                    }
                }
            }
        });

        listView.addOnScrollListener(app.createRecyclerScroll(null));
    }

    private void setupListeners() {
        setupSearchListeners();
        setupBackClick();
        setupInviteClick();
    }

    private void setupSearchListeners() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the search with the full text. searchContacts cancels the
                // search still running, so only the newest keyword's result normally reaches the
                // list.
                String keyword = s.toString();
                // The fast-scroll index is hidden while any keyword is typed and shown again when
                // the box is cleared.
                listView.setHideFastScroll(!TextUtils.isEmpty(keyword));
                searchContacts(keyword);
            }
        });

        // Both handlers return false, so the search box still gets its normal editor and touch
        // handling after the keyboard is shown or hidden.
        searchView.setOnEditorActionListener(this::onEditorAction);
        searchView.setOnTouchListener(this::onSearchTouch);
    }

    /**
     * Called after each finished load. An empty load shows an empty-list message and hides the
     * invite footer. A non-empty load switches noteText to the not-found text that updateList
     * reveals when a search matches nothing.
     */
    private void updateEmptyState() {
        if (contacts == null || contacts.isEmpty()) {
            if (actionType == 20) {
                noteText.setText(resources.getString(R.string.list_choose_empty));
            } else {
                noteText.setText(resources.getString(R.string.list_empty));
            }
            inviteLayout.setVisibility(View.GONE);
            buttonInvite.setVisibility(View.GONE);
        } else {
            inviteLayout.setVisibility(View.VISIBLE);
            noteText.setText(resources.getString(R.string.not_find));
            buttonInvite.setVisibility(View.VISIBLE);
        }

        // The call-for-free note is shown only for action types 41 and 46 and is hidden for every
        // other type.
        if (actionType == 41
                || actionType == 46) {
            broadcastNote.setVisibility(View.VISIBLE);
            broadcastNote.setText(resources.getString(R.string.msg_select_number_call_free));
        } else {
            broadcastNote.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the header row together with its three child views, because the header is shown only
     * as the "chat more" offer in updateChatMore.
     */
    private void setHeaderVisibility(int visibility) {
        headerView.setVisibility(visibility);
        avatarFrame.setVisibility(visibility);
        numberContent.setVisibility(visibility);
        headerArrow.setVisibility(visibility);
    }

    /**
     * The contact travels with the dialog, so onViewClick receives it back as the object for type
     * 132.
     */
    private void assignGuestBook(Contact contact) {
        String title = resources.getString(R.string.guest_book_title_assign);
        String okString = resources.getString(R.string.ok);
        String cancelString = resources.getString(R.string.cancel);
        String content = String.format(resources.getString(R.string.guest_book_confirm_assign), contact.getName());
        PopupManager.getInstance().showAlertDialog(activity, title, content, okString, cancelString
                , listenerSelf, contact, 132);
    }

    /**
     * The status passed to the positive listener is ignored. Any positive press starts callCallout
     * for this contact.
     */
    private void showCallSubscriptionDialog(Contact contact) {
        String content = String.format(resources.getString(R.string.call_subscription_confirm_choose_user), contact.getJidNumber());
        String okString = resources.getString(R.string.ok), cancelString = resources.getString(R.string.cancel);
        DialogConfirm dialog = new DialogConfirm(activity, true);
        dialog.setLabel(null);
        dialog.setMessage(content);
        dialog.setPositiveLabel(okString);
        dialog.setNegativeLabel(cancelString);
        dialog.setPositiveListener(status -> callCallout(contact, status));
        dialog.show();
    }

    private void showCallConfirmDialog(Contact contact, String packId) {
        // The keyboard is hidden first so that it does not stay over the dialog.
        KeyboardUtils.hideKeyboard(searchView, activity);
        String content = "";
        // With no custom message, type 45 uses the register-free-number text and type 46 the
        // subscription text, each formatted with the JID number. With a message such as "Call
        // [msisdn]?" and number 12345, the dialog reads "Call 12345?".
        if (TextUtils.isEmpty(message)) {
            if (actionType == 45)
                content = String.format(resources.getString(R.string.register_free_num_call), contact.getJidNumber());
            else
                content = String.format(resources.getString(R.string.call_subscription_confirm_choose_user), contact.getJidNumber());
        } else {
            if (message.contains("[msisdn]"))
                content = message.replace("[msisdn]", contact.getJidNumber());
            if (message.contains("[name]"))
                content = message.replace("[name]", contact.getName());
        }
        String okString = resources.getString(R.string.ok),
                cancelString = resources.getString(R.string.cancel);
        DialogConfirm dialog = new DialogConfirm(activity, true);
        dialog.setLabel(null);
        dialog.setMessage(content);
        dialog.setPositiveLabel(okString);
        dialog.setNegativeLabel(cancelString);
        dialog.setPositiveListener(status -> sendCallRequest(contact, packId, status));
        dialog.show();
    }

    /**
     * The OK press returns type 129 to onViewClick, which hands the contact to the host through
     * onContactAction.
     */
    private void shareContact(Contact c) {
        String content = buildShareMessage(c.getName(), threadId);
        String okStr = resources.getString(R.string.ok);
        String cancelStr = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.title_share_contact);
        PopupManager.getInstance().showAlertDialog(activity, title, content, okStr, cancelStr
                , listenerSelf, c, 129);
    }

    /**
     * Only action type 20 has a header. When a search finds nothing, the keyword has number type 0
     * and ContactManager accepts it as a valid number, the header offers to chat with that typed
     * number and the not-found note is hidden. Any match or any other keyword hides the header.
     */
    private void updateChatMore(String keyword, ArrayList<Contact> finalList) {
        if (actionType == 20) {
            int number = MoneyFormatter.getNumberType(keyword);

            if (finalList != null && !finalList.isEmpty()) {
                setHeaderVisibility(View.GONE);
            } else if (number == 0 && ContactManager.getInstance().isValidNumber(keyword)) {
                numberContent.setText(String.format(resources.getString(R.string.chat_more), keyword));
                setHeaderVisibility(View.VISIBLE);
                noteText.setVisibility(View.GONE);
            } else {
                setHeaderVisibility(View.GONE);
                noteText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The search box must be set as the toolbar's custom view before the back, more and search
     * views are looked up on the toolbar. The invite layout and header are inflated unattached
     * because the list adapter adds them later as footer and header.
     */
    private void initViews(View view, ViewGroup container) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarView = activity.getToolBar();

        View abSearchBox = layoutInflater.inflate(R.layout.ab_search_box, null);
        activity.setCustomViewToolBar(abSearchBox);

        inviteLayout = layoutInflater.inflate(R.layout.button_layout, container, false);

        backButton = actionBarView.findViewById(R.id.ab_back_btn);
        moreButton = actionBarView.findViewById(R.id.ab_more_btn);
        searchView = actionBarView.findViewById(R.id.ab_search_view);

        listView = view.findViewById(R.id.fragment_choose_number_listview);
        listView.setHideFastScroll(true);
        noteText = view.findViewById(R.id.fragment_choose_number_note_text);
        progressBar = view.findViewById(R.id.fragment_choose_number_loading_progressbar);

        buttonInvite = inviteLayout.findViewById(R.id.button_invite);

        headerView = layoutInflater.inflate(R.layout.header_chat_more, container, false);
        avatarFrame = headerView.findViewById(R.id.chat_more_avatar_frame);
        numberContent = headerView.findViewById(R.id.chat_more_number_content);
        headerArrow = headerView.findViewById(R.id.chat_more_number_arrow_icon);

        broadcastNote = view.findViewById(R.id.choose_number_broadcast_note);
        rootSearchView = view.findViewById(R.id.root_search);
        // Not every layout variant has a root_search view, so it is hidden only when it exists.
        if (rootSearchView != null)
            rootSearchView.setVisibility(View.GONE);

        setHeaderVisibility(View.GONE);
        noteText.setVisibility(View.GONE);

        progressBar.setEnabled(false);
        progressBar.setVisibility(View.GONE);
        KeyboardUtils.setupHideOnTouch(view, activity);

        searchView.postDelayed(new Runnable() {

            @Override
            public void run() {
                searchView.requestFocus();
            }
        }, 150);
    }

    /**
     * Must run after initViews because it writes to noteText and moreButton. It reads app from the
     * activity, and onResume later depends on that. Keys missing from the arguments leave fields
     * at 0 or null.
     */
    private void initData() {
        app = (ApplicationController) activity.getApplicationContext();
        accountBusiness = app.getAccountManager();
        contactBusiness = app.getContactManager();
        messageManager = app.getMessageManager();

        myNumber = accountBusiness.getJidNumber();

        if (getArguments() != null) {
            actionType = getArguments().getInt("action_type");
            threadType = getArguments().getInt("thread_type");
            guestBookId = getArguments().getString("guest_book_id");
            guestBookPageId = getArguments().getInt("guest_book_page_id");
            packageId = getArguments().getString("package_id");
            message = getArguments().getString("msg");
        }

        if (actionType == 20) {
            noteText.setText(resources.getString(R.string.list_choose_empty));
        } else {
            noteText.setText(resources.getString(R.string.not_find));
        }

        moreButton.setVisibility(View.GONE);
    }

    private void startLoadContacts() {
        // A cancelled AsyncTask does not run onPostExecute, so an older load cannot overwrite the
        // list after a newer one has started.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadContactsTask();
        // Uses the shared thread pool, so a load and a search can run at the same time.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The thread title is resolved through the message manager. It fills the second slot of the
     * share text, after the contact name.
     */
    private String buildShareMessage(String contactName, int threadId) {
        LogHelper.logVerbose(tag, "contactName " + contactName + " ; threadId " + threadId);
        ThreadModel thread = messageManager.findThreadById(threadId);
        String threadTitle = app.getMessageManager().getThreadTitle(thread);
        return String.format(resources.getString(R.string.msg_share_contact), contactName, threadTitle);
    }

    private void requestAssign(final Contact contact) {
        // A null JID number, or the signed-in account's own number, is refused with a toast and
        // sends no request.
        if (contact.getJidNumber() == null || contact.getJidNumber().equals(app.getAccountManager().getJidNumber())) {
            activity.showToastOnUi(R.string.guest_book_alert_assigned_me);
        } else {
            activity.showProgress(null, R.string.waiting);
            GuestBookManager.getInstance(app).assignPage(guestBookId, guestBookPageId, contact.getJidNumber(), new GuestBookManager.AssignCallback() {
                @Override
                public void onError(int errorCode) {
                    activity.dismissProgress();
                    activity.showToastOnUi(R.string.request_send_error);
                    if (callback != null) {
                        // Failure is still reported to the host, as onAssignSelected(null), so the
                        // host can tell it apart from a success.
                        callback.onAssignSelected(null);
                    }
                }

                @Override
                public void onSuccess() {
                    activity.dismissProgress();
                    if (callback != null) {
                        callback.onAssignSelected(contact);
                    }
                }
            });
        }
    }

    /**
     * Rebuilt on every attach as a single TextPayload labelled with the present string. Its type
     * is 124, the type that onViewClick treats as a close request.
     */
    private void addPresentItem() {
        presentList = new ArrayList<>();
        TextPayload textPayload = new TextPayload(resources.getString(R.string.present), -1, null, 124);
        presentList.add(textPayload);
    }

    /**
     * Both reload paths just restart the load, which cancels any load in progress.
     */
    private void reloadContacts() {
        startLoadContacts();
    }

    private void reloadContactsOnResume() {
        startLoadContacts();
    }

    private void notifyListChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    // ==========================================================================
    // Click & UI Listener Methods
    // ==========================================================================

    private void onBackClick(View view) {
        // Delegates to the activity, so the activity's back handling decides whether the screen
        // closes.
        activity.onBackPressed();
    }

    private void onInviteClick(View view) {
        if (callback != null) {
            // The invite button does not invite anyone itself; it asks the host to close this
            // screen.
            callback.onCloseRequested();
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(searchView, activity);
        }
        return false;
    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        KeyboardUtils.showKeyboard(activity, searchView);
        return false;
    }

    // ==========================================================================
    // Business Logic Methods
    // ==========================================================================

    private void callCallout(Contact contact, Object status) {
        // The progress dialog stays up until CalloutGuideCallback dismisses it on either outcome.
        activity.showProgress("", R.string.loading);
        // Registers the contact's number and name with the fixed source "calloutguide". The reply
        // arrives in CalloutGuideCallback, which can finish the activity.
        CallHistoryManager.getInstance().setUserFree(contact.getJidNumber(), contact.getName(), "calloutguide", new CalloutGuideCallback(this, contact));
    }

    private void sendCallRequest(Contact contact, String packId, Object status) {
        activity.showProgress("", R.string.loading);
        AvnoRegisterCallback avnoCallback = new AvnoRegisterCallback(this, contact);
        // Type 45 sends the JID number and raw number together with the package id. Every other
        // caller, which in the click routing is only type 46, registers the whole contact to the
        // package instead. Both replies go to the same AvnoRegisterCallback.
        if (actionType == 45) {
            AvnoManager.getInstance(app).setCalledLimited(packId, contact.getJidNumber(), contact.getRawNumber(), avnoCallback);
        } else {
            AvnoManager.getInstance(app).registerFreeNumberPackage(contact, packId, avnoCallback);
        }
    }

    // ==========================================================================
    // Factory Methods
    // ==========================================================================

    public static ChooseNumberFragment newInstance(int actionType) {
        // Settings go into the arguments Bundle so that they survive recreation of the fragment.
        // initData reads them back by the same keys.
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstance(int actionType, int threadType) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putInt("thread_type", threadType);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstanceForThread(int actionType, int threadType, int threadId) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putInt("thread_type", threadType);
        args.putInt("thread_id", threadId);
        // shareContact reads this field, not the Bundle, so the thread id is also copied here
        // directly.
        fragment.threadId = threadId;
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstanceForGuestBook(int actionType, String guestBookId, int pageId) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("guest_book_id", guestBookId);
        args.putInt("guest_book_page_id", pageId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment newInstanceForPackage(int actionType, String packageId, String message) {
        ChooseNumberFragment fragment = new ChooseNumberFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("package_id", packageId);
        args.putString("msg", message);
        fragment.setArguments(args);
        return fragment;
    }

    // ==========================================================================
    // Search & Update List Methods
    // ==========================================================================

    /**
     * @param list           contacts to show
     * @param isSearchResult true to replace the adapter data and refresh the index
     */
    private void updateList(ArrayList<Contact> list, boolean isSearchResult) {
        // The note's visibility follows the list passed in, even when the adapter already exists
        // and the list itself is not used.
        if (list == null || list.isEmpty()) {
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }
        // The first call only builds the adapters and returns early. The header is always added,
        // but the invite footer only for type 20, and the list click listeners are attached at
        // this point.
        if (listAdapter == null) {
            listAdapter = new ContactAdapter2(app, list, null, 4);

            listView.setLayoutManager(new LinearLayoutManager(activity));
            listView.setItemAnimator(new DefaultItemAnimator());

            /* create search adapter */
            searchAdapter = new HeaderWrapperAdapter(listAdapter, app);
            searchAdapter.setSectionItems(displayList);
            listView.setAdapter(searchAdapter);
            searchAdapter.addHeaderView(headerView);
            if (actionType == 20) {
                searchAdapter.addFooterView(inviteLayout);
            }
            setupListListener();
            return;
        }

        // A non-search update only redraws the current adapter data. A search result replaces the
        // adapter's contacts and section items and then rebuilds the fast-scroll sections.
        if (!isSearchResult) {
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.setContacts(list);
            searchAdapter.setSectionItems(displayList);
            searchAdapter.notifyDataSetChanged();
        }

        // If the list somehow has no adapter attached, the bare contact adapter is set, without
        // the header and footer wrapper.
        if (listView.getAdapter() == null) {
            listView.setAdapter(listAdapter);
        }

        if (isSearchResult) {
            listView.refreshSections(listAdapter);
        }
    }

    private void searchContacts(String keyword) {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        // Before the first load finishes there is nothing to filter, and the keyword is picked up
        // again in LoadContactsTask.onPostExecute.
        if (contacts == null) {
            return;
        }

        searchTask = new SearchContactTask(app);
        // The task gets its own copy of the loaded contacts, so a reload replacing the contacts
        // field does not change a search already running.
        searchTask.addCachedContacts(contacts);
        searchTask.setNameComparator(SearchUtils.getReverseNameComparator());
        searchTask.setSortComparator(SearchUtils.getReverseStringComparator());
        searchTask.setPhoneComparator(SearchUtils.getNameComparator());
        searchTask.setStatusComparator(SearchUtils.getIdComparator());

        searchTask.setListener(new SearchListener() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchResult(String keyword, ArrayList<Contact> finalList) {
                // The keyword passed on is the one the search reports back, which may differ from
                // the typed text, and it drives the "chat more" header.
                updateList(finalList, true);
                updateChatMore(keyword, finalList);
            }
        });

        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    private void onViewsReady() {
    }

    // ==========================================================================
    // Listener Callback Methods
    // ==========================================================================

    @Override
    public void onListLoaded(ArrayList<Contact> arrayList) {
        // Only a redraw is needed here, posted to the main thread through the handler created in
        // onResume.
        handler.post(this::notifyListChanged);
    }

    @Override
    public void onSizeChanged(int size) {
    }

    @Override
    public void onDataLoaded() {
        // A null handler means the fragment is paused. The event is then ignored and onResume
        // handles the next load.
        if (handler == null) return;
        // Registers the contact listener that onResume skipped while data was not ready, then
        // reloads on the main thread.
        EventDispatcher.getInstance().addContactListener(this);
        handler.post(this::reloadContactsOnResume);
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onRefreshEnd() {
        // This has no null check, unlike onDataLoaded, so it relies on not being called while
        // paused.
        handler.post(this::reloadContacts);
    }

    @Override
    public void onViewClick(View view, Object object, int type) {
        // The type is the code the dialog was opened with: 124 closes, 129 comes from
        // shareContact, 132 from assignGuestBook. Other codes do nothing.
        switch (type) {
            case 124:
                if (callback != null)
                    callback.onCloseRequested();
                break;
            case 129:
                Contact c = (Contact) object;
                callback.onContactAction(c);
                break;
            case 132:
                requestAssign((Contact) object);
                break;
            default:
                break;
        }
    }

    // ==========================================================================
    // Lifecycle Override Methods
    // ==========================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so saved values replace the ones initData read from the
        // arguments. The keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            actionType = savedInstanceState.getInt("action_type");
            threadType = savedInstanceState.getInt("thread_type");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        LogHelper.logDebug(tag, "onAttach :");
        // The activity is stored before the cast check, so a failed cast still throws, with the
        // cause logged first.
        this.activity = (BaseSlidingFragmentActivity) activity;
        resources = ((BaseSlidingFragmentActivity) activity).getResources();
        try {
            callback = (ChooseNumberListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(tag, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Needs resources, so it runs after they are read from the activity.
        addPresentItem();
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open list popup is closed on rotation and similar changes rather than left showing.
        PopupManager.getInstance().dismissListPopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_number, container, false);
        initViews(rootView, container);
        initData();
        onViewsReady();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapters belong to the destroyed view, so they are dropped. The next updateList then
        // builds new ones for the new list view.
        listAdapter = null;
        searchAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventDispatcher.getInstance().removeLoadListener(this);
        EventDispatcher.getInstance().removeContactListener(this);
        // Setting the handler to null is what makes a later onDataLoaded ignore the event while
        // paused.
        handler = null;

        // Both tasks are cancelled so that neither can touch views after the fragment stops being
        // visible.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public void onResume() {
        LogHelper.logDebug(tag, "onResume");
        // A fresh Handler is made on each resume because onPause discards the previous one.
        handler = new Handler();
        listenerSelf = this;
        EventDispatcher.getInstance().addLoadListener(this);
        // Before app data is ready only the spinner is shown. The load starts later through
        // onDataLoaded, which registers the contact listener and reloads.
        if (app.isDataReady()) {
            EventDispatcher.getInstance().addContactListener(this);
            startLoadContacts();
            LogHelper.logDebug(tag, "isDataReady");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("action_type", actionType);
        outState.putInt("thread_type", threadType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        PopupManager.getInstance().dismissListPopup();
        // After this, dialogs opened from the list are given a null listener until the next
        // resume.
        listenerSelf = null;
        super.onStop();
    }

    // ==========================================================================
    // Async Tasks
    // ==========================================================================

    private class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            // If either the group list or the phone number list is empty, the load returns an
            // empty list for every action type.
            if (contactBusiness.getGroupList().isEmpty() || contactBusiness.getPhoneNumberList().isEmpty()) {
                return new ArrayList<>();
            }

            // These types show the full sorted phone list with the shared index. Types 38, 41, 45
            // and 46 use the fake-status list, and type 24 uses the list with header; each builds
            // its own index. Any other type returns an empty list.
            if (actionType == 20
                    || actionType == 23
                    || actionType == 26
                    || actionType == 37
                    ||actionType == 47
                    ||actionType == 49 ) {

                displayList = contactBusiness.getIndexList();
                return contactBusiness.getSortedPhoneNumbers();
            } else if (actionType == 38) {
                displayList = contactBusiness.buildIndexList(contactBusiness.getFakeStatusPhoneNumbers());
                return contactBusiness.getFakeStatusPhoneNumbers();
            } else if (actionType == 41
                    || actionType == 46) {

                displayList = contactBusiness.buildIndexList(contactBusiness.getFakeStatusPhoneNumbers());
                return contactBusiness.getFakeStatusPhoneNumbers();
            } else if (actionType == 24) {
                displayList = contactBusiness.buildIndexList(contactBusiness.getPhoneNumberListWithHeader());
                return contactBusiness.getPhoneNumberListWithHeader();
            } else if (actionType == 45) {
                displayList = contactBusiness.buildIndexList(contactBusiness.getFakeStatusPhoneNumbers());
                return contactBusiness.getFakeStatusPhoneNumbers();
            }

            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> list) {
            progressBar.setVisibility(View.GONE);
            progressBar.setEnabled(false);
            contacts = list;
            updateEmptyState();
            // A reload keeps the current filter: when the box has text, the search is re-run over
            // the new contacts. Otherwise the whole list is shown with isSearchResult true, so the
            // adapter data and section index are replaced.
            String searchKeyword = searchView.getText().toString().trim();
            if (!TextUtils.isEmpty(searchKeyword)) {
                searchContacts(searchKeyword);
            } else {
                updateList(contacts, true);
            }
            super.onPostExecute(list);
        }
    }

    /**
     * Static, with only a weak reference to the application controller, so a running search does
     * not keep the fragment or controller reachable. Its results come back only through the
     * listener.
     */
    private static class SearchContactTask extends AsyncTask<String, Void, ArrayList<Contact>> {
        private final CopyOnWriteArrayList<Contact> contactsCache;
        private final WeakReference<ApplicationController> controllerRef;
        private final String tagName = "SearchContactTask";
        private String keyword;
        private long startTime;
        private int cacheSize;
        private Comparator nameComparator;
        private Comparator sortComparator;
        private Comparator statusComparator;
        private Comparator phoneComparator;
        private SearchListener listener;

        public SearchContactTask(ApplicationController app) {
            controllerRef = new WeakReference<>(app);
            contactsCache = new CopyOnWriteArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onSearchStart();
            }
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... strings) {
            startTime = System.currentTimeMillis();
            cacheSize = 0;
            ArrayList<Contact> finalList = new ArrayList<>();

            keyword = strings[0];

            // If the controller has been collected or the cache is empty, the task returns an
            // empty list and keeps the keyword it was given.
            if (AppUtils.isReferenceAlive(controllerRef) && AppUtils.isNotEmptyList(contactsCache)) {
                cacheSize = contactsCache.size();

                SearchResult result = SearchUtils.searchContacts(
                        controllerRef.get(),
                        keyword,
                        contactsCache,
                        nameComparator,
                        sortComparator,
                        statusComparator,
                        phoneComparator
                );

                if (result != null) {
                    // The keyword reported back is the one SearchUtils returns, not necessarily
                    // the raw input.
                    keyword = result.getKeyword();
                    if (AppUtils.isNotEmptyList(result.getResults())) {
                        // Convert Object list to Contact list
                        for (Object obj : result.getResults()) {
                            // Results that are not Contact objects are dropped, so the list holds
                            // only contacts.
                            if (obj instanceof Contact)
                                finalList.add((Contact) obj);
                        }
                    }
                }
            }

            return finalList;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> finalList) {
            // Runs on the main thread, so the listener can update views directly.
            if (listener != null) {
                listener.onSearchResult(keyword, finalList);
            }
        }

        public void setPhoneComparator(Comparator phoneComparator) {
            this.phoneComparator = phoneComparator;
        }

        public void setNameComparator(Comparator comparator) {
            this.nameComparator = comparator;
        }

        public void setStatusComparator(Comparator statusComparator) {
            this.statusComparator = statusComparator;
        }

        public void setSortComparator(Comparator sortComparator) {
            this.sortComparator = sortComparator;
        }

        public void addCachedContacts(ArrayList<Contact> cachedContacts) {
            // Elements are copied into the copy-on-write cache when this is called. A null list
            // adds nothing, and the search then returns empty.
            if (contactsCache != null && cachedContacts != null) {
                contactsCache.addAll(cachedContacts);
            }
        }

        public void setListener(SearchListener listener) {
            this.listener = listener;
        }
    }

    // ==========================================================================
    // Interfaces
    // ==========================================================================

    /**
     * Callbacks of {@link SearchContactTask}.
     */
    private interface SearchListener {
        void onSearchStart();

        void onSearchResult(String keyword, ArrayList<Contact> result);
    }

    /**
     * The host activity must implement this; onAttach throws ClassCastException otherwise. Which
     * method fires depends on the action type and the dialog code handled in onViewClick.
     */
    public interface ChooseNumberListener {
        void onContactAction(Contact mContact);

        void onCloseRequested();

        void onContactSelected(Contact selectedContact);

        void onAssignSelected(Contact contact);

        void onNumberSelected(String number);
    }
}
