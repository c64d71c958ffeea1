/*
 * A screen that lists the device's phone contacts in an indexed, scrolling list, with a toolbar
 * for back, search and an overflow menu. A tap on a contact opens a chat thread or an invite
 * dialog, and a long press offers edit and delete. onResume starts LoadContactsTask when app data
 * is ready; otherwise onDataLoaded starts it later. The task builds a fresh list in the
 * background, stores it in allContacts on the main thread, then either reruns the current search
 * or creates or updates the adapter. Typing starts a SearchContactTask over a copy of allContacts,
 * and its results go through updateList. Popup and dialog choices return through onViewClick as
 * integer type codes; contactListener, the handler and both tasks exist only between onResume and
 * onPause.
 */
package app.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.message.ContactBusiness;
import app.message.ContactSyncManager;
import app.message.UserSession;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;
import com.jalrolix.mocha35.R;

import app.chat.room.InviteManager;
import app.search.SearchUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import searchmodel.SearchResult;

import adapter.ContactAdapter2;
import adapter.HeaderWrapperAdapter;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.callbacks.DialogListener;
import app.callbacks.ListLoadListener;
import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;

import app.helper.ActivityNavigator;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.PermissionUtils;
import app.helper.PopupManager;

/**
 * Popup and dialog choices arrive through onViewClick. Data-ready, contact-change and presence
 * events arrive through the listener methods that onResume registers with EventDispatcher.
 */
public class ContactListFragment extends Fragment implements
        ViewItemListener, ListLoadListener, RefreshListener {

    private static final String TAG = "ContactListFragment";
    private Resources resources;
    private ContactBusiness contactBusiness;
    private ApplicationController app;
    private ContactListActivity activity;
    private Handler handler;
    /**
     * The user's own jid number, read in onAttach. Contact jid numbers are compared with it so a
     * tap on oneself shows a toast, or opens the user's own profile, instead of a thread.
     */
    private String myNumber;
    private View rootView, actionBarView;

    private IndexableRecyclerView recyclerView;

    private EllipsisTextView titleText;
    private ProgressLoading loadingBar;
    private TextView noteText;
    private ImageView backButton;

    private ArrayList<TextPayload> menuItems;

    /**
     * Gate that afterTextChanged checks before searching. setSearchMode writes it before clearing
     * the text, so clearing with false starts no search.
     */
    private boolean searchAllowed = true;
    private LoadContactsTask loadTask;
    private SearchContactTask searchTask;
    private UserSession account;
    /**
     * Last list published by LoadContactsTask.onPostExecute. searchContacts returns early while
     * this is still null, so typing before the first load finishes searches nothing.
     */
    private ArrayList<Object> allContacts;
    private ArrayList<Contact> contacts;
    private ImageView moreButton, searchButton, searchBackButton;
    private View detailLayout, searchLayout;
    private ReengSearchView searchView;
    private HeaderWrapperAdapter headerAdapter;
    private ContactAdapter2 adapter;
    /**
     * The host activity cast in onAttach. It receives the selected thread, edit, add, input and
     * dismiss requests. onDetach sets it to null.
     */
    private DialogListener callback;
    /**
     * Set to this fragment only once data is known ready, and set to null in onPause. Every popup
     * and dialog gets it as the receiver, so choices reach onViewClick only while the fragment is
     * resumed.
     */
    private ViewItemListener contactListener;

    /**
     * Replaces every child of the activity's toolbar with the ab_contacts layout, then looks up
     * the toolbar and list views that the other methods use. It must run before setupListeners,
     * which binds click handlers on these fields. The inflate has no parent, which is why
     * onCreateView suppresses InflateParams.
     */
    private void setupActionBar(View inflatedView, ViewGroup container, LayoutInflater inflater) {
        ViewGroup toolbar = activity.getToolBar();
        actionBarView = toolbar;
        toolbar.removeAllViews();
        View view = inflater.inflate(R.layout.ab_contacts, null);
        ((Toolbar) actionBarView).addView(view);

        backButton = actionBarView.findViewById(R.id.ab_back_btn);
        moreButton = actionBarView.findViewById(R.id.ab_more_btn);
        searchButton = actionBarView.findViewById(R.id.ab_search_btn);
        titleText = actionBarView.findViewById(R.id.ab_title);
        searchBackButton = actionBarView.findViewById(R.id.ab_search_back);

        detailLayout = actionBarView.findViewById(R.id.ab_detail_ll);
        searchLayout = actionBarView.findViewById(R.id.ab_search_ll);
        searchView = actionBarView.findViewById(R.id.ab_search_view);

        titleText.setText(resources.getString(R.string.title_contact_list));
        searchButton.setVisibility(View.VISIBLE);

        recyclerView = inflatedView.findViewById(R.id.fragment_contact_listview);
        noteText = (TextView) inflatedView.findViewById(R.id.fragment_contact_note_text);
        loadingBar = inflatedView.findViewById(R.id.fragment_contact_loading_progressbar);
        noteText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        KeyboardUtils.setupHideKeyboard(inflatedView, activity);
        // Starts in title mode with searching permitted; this also clears any text left in the
        // search view.
        setSearchMode(false, true);
    }

    /**
     * Relies on setupActionBar having filled every button and searchView field; a null field here
     * would throw.
     */
    private void setupListeners() {
        bindBackClick();
        bindSearchClick();
        bindMoreClick();
        bindSearchBackClick();
        bindSearchView();
    }

    private void bindBackClick() {
        backButton.setOnClickListener(this::onBackClick);
    }

    private void bindSearchClick() {
        searchButton.setOnClickListener(this::onSearchClick);
    }

    private void bindMoreClick() {
        moreButton.setOnClickListener(this::onMoreClick);
    }

    private void bindSearchBackClick() {
        searchBackButton.setOnClickListener(this::onSearchBackClick);
    }

    private void bindSearchView() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                // The fast-scroll index is hidden while a query is present and shown again when
                // the text becomes empty, including when setSearchMode clears it.
                recyclerView.setHideFastScroll(!TextUtils.isEmpty(query));
                // When searchAllowed is false the watcher only adjusts fast scroll, so text
                // cleared by setSearchMode(false, false) triggers no search.
                if (searchAllowed) {
                    searchContacts(query);
                }
            }
        });
        searchView.setOnEditorActionListener(this::onSearchEditorAction);
        searchView.setOnTouchListener(this::onSearchTouch);
    }

    /**
     * Called only from setupAdapter, because the click listener belongs to the newly created
     * adapter.
     */
    private void bindListListeners() {
        recyclerView.setOnTouchListener(this::onListTouch);

        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int pos, Object item) {
                // Rows that are not a Contact, or contacts without a contact id, get no context
                // menu.
                if (!(item instanceof Contact)) {
                    return;
                }
                Contact contact = (Contact) item;
                if (contact.getContactId() == null) {
                    return;
                }
                PopupManager.getInstance().showItemsDialog(activity,
                        contact.getName(),
                        buildContextMenu(contact),
                        contactListener);
            }

            @Override
            public void onItemClick(View view, int pos, Object item) {
                if (!(item instanceof Contact)) {
                    return;
                }
                Contact contact = (Contact) item;
                if (contact.getContactId() == null) {
                    return;
                }
                // Three outcomes. Your own number shows a toast. An app user, or a contact where
                // both sides are operator users, closes search without re-enabling it and hands an
                // existing or new thread to the activity. Any other contact gets the invite
                // dialog.
                app.getAccountManager().refreshState();
                if (myNumber != null && myNumber.equals(contact.getJidNumber())) {
                    activity.showToastOnUiThread(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
                } else if (contact.isAppUser() || (app.getAccountManager().isOperatorUser() && contact.isOperatorUser())) {
                    setSearchMode(false, false);
                    ThreadModel thread = app.getMessageManager().findExistingOrCreateNewThread(contact.getJidNumber());
                    callback.onItemSelect(thread);
                } else {
                    InviteManager.getInstance().showRecommendInviteDialog(app, activity,
                            contact.getName(), contact.getJidNumber(), false);
                }
            }
        });
        recyclerView.addOnScrollListener(app.getScrollListener(null));
    }

    /**
     * The first argument picks the layout: true shows the search bar and sets the empty note to
     * "not found", false shows the title and sets it to "list empty". The second argument becomes
     * searchAllowed before the text is cleared, so it decides whether that clearing starts a
     * search.
     */
    private void setSearchMode(boolean searching, boolean searchAllowed) {
        this.searchAllowed = searchAllowed;
        searchView.setText("");

        if (searching) {
            searchLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            noteText.setText(resources.getString(R.string.not_find));
        } else {
            searchLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            noteText.setText(resources.getString(R.string.list_empty));
        }
    }

    /**
     * Returns true only when it closed an open search bar. Otherwise it returns false and does
     * nothing.
     */
    public boolean handleBackPress() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(searchView, activity);
            setSearchMode(false, true);
            return true;
        }
        return false;
    }

    /**
     * Creates the fragment with an empty argument bundle. All setup happens later, in onAttach and
     * onCreateView.
     */
    public static ContactListFragment newInstance() {
        LogHelper.info(TAG, "ContactListFragment newInstance ...");
        ContactListFragment fragment = new ContactListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Built once in onAttach for the overflow popup. Each entry carries its type code with a null
     * item, and the popup returns that code to onViewClick.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<>();

        // 107: add new contact
        TextPayload addItem = new TextPayload(resources.getString(R.string.add_new_contact), -1, null,
                107);
        menuItems.add(addItem);

        // 184: invite friend
        TextPayload invite = new TextPayload(resources.getString(R.string.title_invite_friend), -1, null,
                184);
        menuItems.add(invite);
    }

    /**
     * An open search bar with a non-blank query wins, so new data is filtered again by the trimmed
     * query. Otherwise the first call builds the adapter and later calls replace its items.
     */
    private void reloadList(ArrayList<Object> contacts) {
        String query = searchView.getText().toString();
        if (searchLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(query.trim())) {
            searchContacts(query.trim());
        } else if (adapter == null) {
            setupAdapter(contacts);
        } else {
            updateList(contacts);
        }
    }

    /**
     * An empty or null list shows the note text, whose wording setSearchMode chose. With an
     * adapter present, the items are swapped, the section index is fetched again from
     * contactBusiness, and the header adapter is reattached for the index bar.
     */
    private void updateList(ArrayList<Object> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }

        if (adapter == null) {
            setupAdapter(contacts);
            return;
        }

        adapter.setItems(contacts);
        headerAdapter.setSectionItems(contactBusiness.getIndexList());
        headerAdapter.notifyDataSetChanged();
        recyclerView.setIndexAdapter(headerAdapter);
    }

    /**
     * The previous task is cancelled first. A cancelled AsyncTask skips onPostExecute, so only the
     * newest load publishes allContacts.
     */
    private void loadContacts() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadContactsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Any running search is cancelled, so an older keyword's results cannot overwrite a newer one.
     * The new task gets its own copy of allContacts and the four SearchUtils comparators. It runs
     * on the pool executor, and its result reaches updateList on the main thread.
     */
    private void searchContacts(String keyword) {
        LogHelper.debug(TAG, "searchContactAsynctask ");
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (allContacts == null) {
            return;
        }

        searchTask = new SearchContactTask(app);
        searchTask.addContacts(allContacts);
        searchTask.setFilterComparator(SearchUtils.getReverseNameComparator());
        searchTask.setSecondaryComparator(SearchUtils.getReverseStringComparator());
        searchTask.setSortComparator(SearchUtils.getNameComparator());
        searchTask.setMatchComparator(SearchUtils.getIdComparator());
        searchTask.setListener(new SearchListener() {
            @Override
            public void onSearchStart() {

            }

            @Override
            public void onSearchResult(String keyword, ArrayList<Object> result) {
                updateList(result);
            }
        });
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    /**
     * Builds ContactAdapter2 with this fragment as its view listener and wraps it in
     * HeaderWrapperAdapter with the section index. onDestroyView sets adapter to null, so this
     * runs again for each new view.
     */
    private void setupAdapter(ArrayList<Object> contacts) {
        LogHelper.info(TAG, "setAdapter ... ");
        if (contacts == null || contacts.isEmpty()) {
            noteText.setVisibility(View.VISIBLE);
        } else {
            noteText.setVisibility(View.GONE);
        }
        adapter = new ContactAdapter2(app, contacts, this,
                1, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        headerAdapter = new HeaderWrapperAdapter(adapter, app);
        headerAdapter.setSectionItems(contactBusiness.getIndexList());
        recyclerView.setAdapter(headerAdapter);
        bindListListeners();
    }

    /**
     * A null handler means the fragment is paused, so the event is dropped and onResume decides
     * whether to load instead. Otherwise the listener is enabled and the reload is posted to the
     * main thread.
     */
    @Override
    public void onDataLoaded() {
        LogHelper.debug(TAG, "load data complate");
        if (handler == null) {
            return;
        }
        EventDispatcher.getInstance().addLoadDataListener(this);
        contactListener = this;
        handler.post(this::reloadContacts);
    }

    @Override
    public void onSizeChanged(int size) {

    }

    @Override
    public void onRefreshStart() {
    }

    /**
     * A finished contact refresh posts a full reload through loadContacts.
     */
    @Override
    public void onRefreshEnd() {
        LogHelper.debug(TAG, "onContactChange");
        handler.post(this::reloadOnContactChange);
    }

    /**
     * Presence changes only redraw rows already held by the adapter; no new list is loaded.
     */
    @Override
    public void onListLoaded(ArrayList<Contact> list) {
        LogHelper.debug(TAG, "presence change: ");
        handler.post(this::refreshAdapter);
    }

    /**
     * Edit is listed before delete. Both entries carry the contact, so onViewClick can read its
     * contact id.
     */
    private ArrayList<TextPayload> buildContextMenu(Contact contact) {
        TextPayload titleMenu = new TextPayload(resources.getString(R.string.del_contact), -1, contact,
                100);

        TextPayload editMenu = new TextPayload(resources.getString(R.string.edit_contact), -1, contact,
                101);
        ArrayList<TextPayload> items = new ArrayList<>();
        items.add(editMenu);
        items.add(titleMenu);
        return items;
    }

    /**
     * If WRITE_CONTACTS still needs requesting, it is requested with request code 8 and no dialog
     * is shown. The confirm dialog appears only on a later attempt once the permission no longer
     * needs requesting. The dialog hands the contact id, as a String item, back to onViewClick.
     */
    private void confirmDeleteContact(String contactId) {
        if (PermissionUtils.shouldRequestPermission(activity, Manifest.permission.WRITE_CONTACTS)) {
            PermissionUtils.requestPermission(activity,
                    Manifest.permission.WRITE_CONTACTS,
                    8);
            return;
        }
        String okText = resources.getString(R.string.ok);
        String cancelText = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.title_delete_contact);
        String message = resources.getString(R.string.msg_delete_contact);
        // 129: the confirmed deletion comes back through onViewClick
        PopupManager.getInstance().showAlertDialog(activity, title,
                message, okText, cancelText, contactListener,
                contactId, 129);
    }

    /**
     * An inner class, so it reads and writes the fragment's fields directly. Its phone-number list
     * is initialized lazily the first time it is not ready.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Object> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            if (!contactBusiness.isPhoneNumbersReady()) {
                contactBusiness.initPhoneNumberList();
            }
            // A new list is filled on each load and handed over on the main thread in
            // onPostExecute, so a list already held by the adapter or a search is never changed.
            ArrayList<Object> list = new ArrayList<>();
            contacts = contactBusiness.getSortedPhoneNumbers();
            if (contacts != null && !contacts.isEmpty()) {
                list.addAll(contacts);
            }
            loaded = list;
            return null;
        }

        /**
         * The loading bar appears only when no adapter exists yet, so reloads after the first one
         * refresh without it.
         */
        @Override
        protected void onPreExecute() {
            if (adapter == null) {
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.setEnabled(true);
            }
            super.onPreExecute();
        }

        /**
         * Runs on the main thread. The fresh list is published before being shown, so a search
         * started from here already sees the new data.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            allContacts = loaded;
            loadingBar.setEnabled(false);
            loadingBar.setVisibility(View.GONE);
            String query = searchView.getText().toString();
            if (searchLayout.getVisibility() == View.VISIBLE
                    && !TextUtils.isEmpty(query.trim())) {
                searchContacts(query.trim());
            } else {
                reloadList(allContacts);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Both callbacks come from AsyncTask's onPreExecute and onPostExecute, so they run on the main
     * thread.
     */
    private interface SearchListener {

        void onSearchStart();

        void onSearchResult(String keyword, ArrayList<Object> result);
    }

    /**
     * A static nested class holds no reference to the fragment itself, and the application
     * controller is held only weakly. Results leave through the listener.
     */
    private static class SearchContactTask extends AsyncTask<String, Void, ArrayList<Object>> {

        private final WeakReference<ApplicationController> controllerRef;
        private final String taskName = "SearchContactTask";
        private final CopyOnWriteArrayList<Object> contacts;
        private SearchListener listener;
        private Comparator sortComparator;
        private Comparator filterComparator;
        private Comparator secondaryComparator;
        private Comparator matchComparator;
        private long startTime;
        private int resultCount;
        private String keyword;

        public SearchContactTask(ApplicationController app) {
            controllerRef = new WeakReference<>(app);
            contacts = new CopyOnWriteArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onSearchStart();
            }
        }

        /**
         * Returns an empty list when hasReference reports the controller gone or there are no
         * contacts to search. The keyword is replaced by the one the SearchResult reports, and
         * that is the value passed on to the listener.
         */
        @Override
        protected ArrayList<Object> doInBackground(String... strings) {
            startTime = System.currentTimeMillis();
            resultCount = 0;
            ArrayList<Object> contacts = new ArrayList<>();
            keyword = strings[0];
            if (!AppUtils.hasReference(controllerRef)) {
                return contacts;
            }
            if (!AppUtils.isNotEmpty(this.contacts)) {
                return contacts;
            }
            resultCount = this.contacts.size();
            SearchResult result = SearchUtils.searchContacts(
                    controllerRef.get(),
                    keyword,
                    this.contacts,
                    filterComparator,
                    secondaryComparator,
                    matchComparator,
                    sortComparator);
            if (result != null) {
                keyword = result.getKeyword();
                if (AppUtils.isNotEmpty(result.getResults())) {
                    contacts.addAll(result.getResults());
                }
            }
            return contacts;
        }

        /**
         * Not called after cancel(true), so a search superseded in searchContacts or onPause
         * delivers nothing.
         */
        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            if (listener != null) {
                listener.onSearchResult(keyword, result);
            }
        }

        public void setSortComparator(Comparator comparator) {
            this.sortComparator = comparator;
        }

        public void setFilterComparator(Comparator comparator) {
            this.filterComparator = comparator;
        }

        public void setMatchComparator(Comparator comparator) {
            this.matchComparator = comparator;
        }

        public void setSecondaryComparator(Comparator comparator) {
            this.secondaryComparator = comparator;
        }

        /**
         * A null list is ignored. Entries are appended, so two calls would search duplicate
         * entries.
         */
        public void addContacts(ArrayList<Object> list) {
            if (contacts != null && list != null) {
                contacts.addAll(list);
            }
        }

        public void setListener(SearchListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Back goes to the activity rather than to handleBackPress, so an open search bar is not
     * closed first here.
     */
    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    /**
     * While paused, contactListener is null, so choices from this popup have no receiver.
     */
    private void onMoreClick(View view) {
        PopupManager.getInstance().showListPopup(moreButton, contactListener, this.menuItems);
    }

    private void reloadOnContactChange() {
        loadContacts();
    }

    private void reloadContacts() {
        loadContacts();
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Enters search mode with empty text, focuses the field, puts the caret at the start and opens
     * the keyboard.
     */
    private void onSearchClick(View view) {
        setSearchMode(true, true);
        searchView.requestFocus();
        searchView.setSelection(0);
        KeyboardUtils.showKeyboard(activity, searchView);
    }

    /**
     * Returning false leaves the event to normal handling, so the list still scrolls after the
     * keyboard hides.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        KeyboardUtils.hideSoftKeyboard(activity);
        return false;
    }

    /**
     * Returning false keeps the editor's default action handling after the keyboard is hidden.
     */
    private boolean onSearchEditorAction(View v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(searchView, activity);
        }
        return false;
    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        KeyboardUtils.showKeyboard(activity, searchView);
        return false;
    }

    private void onSearchBackClick(View v) {
        KeyboardUtils.hideKeyboard(searchView, activity);
        setSearchMode(false, true);
    }

    /**
     * The type code decides how the item is cast. Most codes expect a Contact, 129 expects the
     * String contact id, and the overflow codes 107 and 184 ignore the item, which is null.
     */
    @Override
    public void onViewClick(View view, Object item, int type) {
        Contact contact;
        String number;
        switch (type) {
            case 100: // delete contact
                contact = (Contact) item;
                confirmDeleteContact(contact.getContactId());
                break;
            case 101: // edit contact
                setSearchMode(false, false);
                callback.onTitleChanged(((Contact) item).getContactId());
                break;

            case 107: // add new contact
                callback.onConfirm();
                break;

            case 1013:
                callback.onInputText(((Contact) item).getJidNumber());
                break;

            // Leaves search without re-enabling it, then opens the user's own profile for their
            // own number and the contact screen for anyone else.
            case 106:
                contact = (Contact) item;
                setSearchMode(false, false);
                KeyboardUtils.hideKeyboard(searchView, activity);
                if (myNumber != null && myNumber.equals(contact.getJidNumber())) {
                    ActivityNavigator.openMyProfile(activity);
                    return;
                }
                ActivityNavigator.openStrangerOrContact(activity, contact);
                break;
            case 123:
                callback.onDismiss();
                break;
            case 125: // star
                number = ((Contact) item).getContactId();
                contactBusiness.setContactStarred(number, true);
                break;
            case 126: // unstar
                number = ((Contact) item).getContactId();
                contactBusiness.setContactStarred(number, false);
                break;

            case 184: // invite friend
                callback.onInputText("");
                break;
            case 134:
                activity.showToastOnUiThread(
                        resources.getString(R.string.e666_not_support_function), Toast.LENGTH_SHORT);
                break;
            // The item is the contact id that confirmDeleteContact passed to the dialog; the
            // deletion runs off the main thread.
            case 129: // deletion confirmed
                number = (String) item;
                new DeleteContactTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
                break;

            default:
                break;
        }
    }

    /**
     * Runs in this order. onPreExecute sets the sync action to 1004 and shows a waiting dialog.
     * doInBackground deletes the contact and, only on success, rebuilds the phone-number list and
     * refreshes threads. onPostExecute resets the action to -1, dismisses progress and shows an
     * error dialog on failure. The strings are read on the main thread when the task is
     * constructed.
     */
    private class DeleteContactTask extends AsyncTask<String, Void, Boolean> {

        private final String deleteTitle = resources
                .getString(R.string.title_delete_contact);
        private final String deleteErrorMessage = resources
                .getString(R.string.msg_delete_contact_error);
        private final String waitingMessage = resources.getString(R.string.msg_waiting);
        private String phone;

        @Override
        protected Boolean doInBackground(String... strings) {
            phone = strings[0];
            if (contactBusiness.deleteContact(phone)) {
                contactBusiness.initPhoneNumberList();
                app.getMessageManager().refreshThreads();
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ContactSyncManager.getInstance(activity).setAction(-1);
            activity.dismissProgress();
            if (!result) {
                activity.showDialogMessage(deleteErrorMessage, deleteTitle);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            ContactSyncManager.getInstance(activity).setAction(1004);
            activity.showMessageDialog(deleteTitle, waitingMessage);
            super.onPreExecute();
        }
    }

    /**
     * The activity must be a ContactListActivity, which the first cast enforces outside the try,
     * and a DialogListener. Resources, managers, the user's number and the menu are set here,
     * before onCreateView uses them.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (ContactListActivity) activity;
        app = (ApplicationController) this.activity.getApplication();
        try {
            this.callback = (DialogListener) activity;
        } catch (ClassCastException e) {
            LogHelper.error(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        resources = this.activity.getResources();
        contactBusiness = app.getContactManager();
        account = app.getAccountManager();
        myNumber = account.getJidNumber();
        initMenuItems();
        super.onAttach(activity);
    }

    /**
     * Closes every popup PopupManager has open whenever the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PopupManager.getInstance().dismissAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info(TAG, "ContactListFragment onCreate ...");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.debug(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);
        setupActionBar(rootView, container, inflater);
        setupListeners();
        return rootView;
    }

    /**
     * Clearing the adapter makes the next load build a fresh one for the new view through
     * setupAdapter.
     */
    @Override
    public void onDestroyView() {
        LogHelper.debug(TAG, "onDestroyView");
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Unregisters all three event listeners, cancels both tasks so neither posts results, and sets
     * handler to null. A null handler makes any late onDataLoaded a no-op.
     */
    @Override
    public void onPause() {
        LogHelper.debug(TAG, "OnPause");
        contactListener = null;
        EventDispatcher.getInstance().removeLoadDataListener(this);
        EventDispatcher.getInstance().removeContactChangeListener(this);
        EventDispatcher.getInstance().removePresenceChangeListener(this);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        handler = null;
        super.onPause();
    }

    /**
     * A new handler is created before the load listener is registered, so a data-ready event can
     * post its reload. If data is already ready, loading starts at once.
     */
    @Override
    public void onResume() {
        LogHelper.debug(TAG, "OnResume");
        EventDispatcher.getInstance().addContactChangeListener(this);
        EventDispatcher.getInstance().addPresenceChangeListener(this);
        handler = new Handler();
        EventDispatcher.getInstance().addLoadDataListener(this);
        // If data is not ready yet, only the loading bar is shown; onDataLoaded starts the
        // load later.
        if (app.isDataReady()) {
            contactListener = this;
            loadContacts();
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Closes any popups still open when the fragment stops.
     */
    @Override
    public void onStop() {
        PopupManager.getInstance().dismissAll();
        super.onStop();
    }

}
