/*
 * Lets the user start a chat by choosing a contact, typing a phone number, or picking the group or
 * broadcast option, and passes each choice to the host activity through ChatCreationListener.
 * Contacts load on a background LoadContactsTask into a list whose scrolling header holds a
 * favorites row and the group and broadcast options. Each edit of the search field runs a
 * SearchContactTask over the last loaded contacts, and its results replace the list items. An
 * empty result with a valid number shows a row that opens a chat with that number directly.
 * onAttach must store the activity and resources before onCreateView builds the views. onResume
 * registers with EventDispatcher and loads at once only if the app data is ready; otherwise
 * onDataLoaded starts the load, onStop unregisters, and onDestroyView cancels the running tasks.
 */
package app.profile;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.ContactBusiness;
import app.callbacks.ListLoadListener;
import app.callbacks.MessageEventAdapter;
import app.callbacks.RefreshListener;
import app.chat.room.InviteManager;
import app.helper.ActivityNavigator;
import app.helper.ChangePrefixManager;
import app.helper.ContactManager;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.MoneyFormatter;
import app.search.SearchUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;
import searchmodel.SearchResult;
import ui.feedadapter.FeedAdapter;
import adapter.HeaderFooterAdapter;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha35.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment for creating new chat conversations (1-1 or group)
 * Features: contact search, recent contacts display, group/broadcast options
 */
public class CreateChatFragment extends Fragment
        implements ListLoadListener, RefreshListener, View.OnClickListener {

    // ===== Actions =====
    private static final int GROUP_NEW = 21;
    /**
     * Action codes that onClick hands to ChatCreationListener.onSelectAction: 21 for the group
     * header row and 31 for the broadcast header row.
     */
    private static final int BROADCAST_NEW = 31;

    // ===== Constants =====
    private final String tag = CreateChatFragment.class.getSimpleName();

    // ===== Views =====
    private RecyclerView recyclerView;
    /**
     * Found inside headerView, not the root layout, so the favorites row scrolls with the contact
     * list.
     */
    private RecyclerView favoriteRecyclerView;
    private TextView noteText;
    private ProgressLoading progressBar;
    private ReengSearchView searchEditText;
    private ImageView searchButton;
    private TextView searchToText;

    // Header views
    private View headerView;
    private View headerGroup;
    private View headerBroadcast;
    /**
     * Comes from the root layout. updateEmptyState shows it only when a search finds nothing and
     * the query passes the number checks.
     */
    private View headerChatMore;
    private TextView chatMoreNumber;
    private View optionCreateChat;
    private View favoriteLayout;

    // ===== State =====
    private int actionType;
    /**
     * Last search query, replaced by the keyword the search task returns. updateEmptyState and the
     * chat-more click read it.
     */
    private String searchString;
    /**
     * Stays null until the first reloadFavoriteContacts finishes, and is reassigned on that task's
     * background thread.
     */
    private ArrayList<Contact> favoriteList;

    // ===== Adapters =====
    private FeedAdapter adapter;
    private HeaderFooterAdapter adapterWrapper;
    private FeedAdapter favoriteAdapter;
    private HeaderFooterAdapter favoriteAdapterWrapper;

    // ===== Data =====
    private ArrayList<Object> contacts = new ArrayList<>();
    /**
     * Sorted phone contacts from the last completed LoadContactsTask. SearchContactTask searches
     * only these, so it finds nothing before the first load ends.
     */
    private ArrayList<Contact> recentContacts = new ArrayList<>();

    // ===== Tasks =====
    private LoadContactsTask loadContactsTask;
    /**
     * Each running task is kept so the next run can cancel it first.
     */
    private SearchContactTask searchContactTask;

    // ===== Dependencies =====
    private ApplicationController applicationController;
    private BaseSlidingFragmentActivity baseActivity;
    private Resources res;
    /**
     * The host activity, cast in onAttach. It receives group, broadcast and contact choices from
     * the main list.
     */
    private ChatCreationListener listener;

    // ===== Listeners =====
    MessageEventAdapter itemContactListener = new MessageEventAdapter() {
        @Override
        public void onMessageUpdated(Object item) {
            super.onMessageUpdated(item);
        }

        // A tap on a favorite opens its thread directly through ActivityNavigator, while a tap in
        // the main list goes through ChatCreationListener instead.
        @Override
        public void onMessageRead(Object object) {
            super.onMessageRead(object);
            if (object instanceof Contact) {
                Contact contact = (Contact) object;
                String myNumber = applicationController.getAccountManager().getMyNumber();

                // A null own number counts as different, so the thread opens. Only an exact match
                // with the contact's number shows the cannot-message-yourself toast.
                if (myNumber == null || !myNumber.equals(contact.getNumber())) {
                    ThreadModel threadMessage = applicationController.getMessageManager()
                            .findOrCreateThread(contact.getNumber());
                    ActivityNavigator.openThread(baseActivity, threadMessage);
                } else {
                    baseActivity.showToastOnUi(R.string.msg_not_send_me);
                }
            }
        }

        @Override
        public void onMessageFailed(Object item) {
            // A failed event on a favorite offers the invite dialog for that contact's name and
            // number.
            super.onMessageFailed(item);
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                InviteManager.getInstance().showRecommendInviteDialog(applicationController,
                        baseActivity, contact.getName(), contact.getNumber(), false);
            }
        }
    };

    /**
     * Shows or hides the favorite contacts section
     */
    private void showFavoriteSection() {
        // Hides the section while favoriteList is null, which holds until the first favorites
        // reload finishes.
        if (favoriteList != null && !favoriteList.isEmpty()) {
            LogHelper.logDebug(tag, "favorite size: " + favoriteList.size());
            favoriteLayout.setVisibility(View.VISIBLE);
            // updateFavoriteList checks the list again, then builds the favorite adapter on its
            // first call and refreshes it on later calls.
            updateFavoriteList();
        } else {
            LogHelper.logDebug(tag, "favorite empty");
            favoriteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize views
     */
    private void initViews(View view, ViewGroup container, LayoutInflater inflater) {
        // Setup custom toolbar
        View toolBar = baseActivity.getToolBar();
        // The ab_detail view is inflated without a parent and given to the activity. The back,
        // cancel, more, title and divider views are then looked up through the toolbar.
        View customView = inflater.inflate(R.layout.ab_detail, null);
        baseActivity.setCustomViewToolBar(customView);

        // Back button
        View backButton = toolBar.findViewById(R.id.ab_back_btn);
        // The back button is hidden and the underlined cancel text is shown in its place. Both
        // lead to onBackPressed.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onBackClick);

        // Cancel button
        TextView cancelButton = (TextView) toolBar.findViewById(R.id.ab_cancel_text);
        cancelButton.setVisibility(View.VISIBLE);
        // ORs in the underline flag so the paint flags already set are kept.
        cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cancelButton.setOnClickListener(this::onCancelClick);

        // More button - hide it
        toolBar.findViewById(R.id.ab_more_btn).setVisibility(View.GONE);

        // Title
        EllipsisTextView titleText = (EllipsisTextView) toolBar.findViewById(R.id.ab_title);
        // The cast requires the title's parent to be a RelativeLayout. CENTER_HORIZONTAL keeps the
        // title centred.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setText(R.string.new_message);

        // Hide divider
        toolBar.findViewById(R.id.vDivider).setVisibility(View.GONE);

        // Search view
        searchEditText = (ReengSearchView) view.findViewById(R.id.etSearch);
        searchEditText.setHint("");

        // Search button
        searchButton = (ImageView) view.findViewById(R.id.ivSearch);
        searchButton.setVisibility(View.GONE);

        // Search to text
        searchToText = (TextView) view.findViewById(R.id.tvSearchTo);
        searchToText.setVisibility(View.VISIBLE);

        // Main views
        recyclerView = (RecyclerView) view.findViewById(R.id.create_chat_recyclerview);
        noteText = (TextView) view.findViewById(R.id.create_chat_note_text);
        progressBar = (ProgressLoading) view.findViewById(R.id.create_chat_progressbar);

        // Header views
        headerChatMore = view.findViewById(R.id.create_chat_header_chat_more);
        chatMoreNumber = (TextView) view.findViewById(R.id.create_chat_header_chat_more_number);

        // Initialize visibility
        noteText.setVisibility(View.GONE);
        headerChatMore.setVisibility(View.GONE);
        // Starts disabled and hidden. onResume shows it when data isn't ready, and the search
        // callbacks toggle it.
        progressBar.setEnabled(false);
        progressBar.setVisibility(View.GONE);

        // Hide keyboard and show it after delay
        KeyboardUtils.hideKeyboard(view, baseActivity);
        // The keyboard is hidden first, then shown after 300 ms through a post on the search
        // field's message queue.
        searchEditText.postDelayed(this::showKeyboard, 300L);

        // Setup header view
        headerView = inflater.inflate(R.layout.item_recent_favourite_contact, null);
        optionCreateChat = headerView.findViewById(R.id.llOptionCreateChat);
        optionCreateChat.setVisibility(View.VISIBLE);

        headerGroup = headerView.findViewById(R.id.create_chat_header_group);
        headerBroadcast = headerView.findViewById(R.id.create_chat_header_broadcast);

        // Setup favorite recycler view
        favoriteRecyclerView = (RecyclerView) headerView.findViewById(R.id.rvFavorite);
        // updateFavoriteList replaces this layout manager when it first builds the favorite
        // adapter.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(applicationController);
        favoriteRecyclerView.setLayoutManager(horizontalLayoutManager);

        favoriteLayout = headerView.findViewById(R.id.llFavorite);

        view.findViewById(R.id.iv_keyboard).setVisibility(View.GONE);
    }

    /**
     * Initialize arguments and dependencies
     */
    private void initArguments(Bundle savedInstanceState) {
        // Every loader, search and contact listener reaches managers through this controller.
        applicationController = (ApplicationController) baseActivity.getApplicationContext();

        // Get action type from arguments or saved state
        if (getArguments() != null) {
            // Arguments take precedence over saved state. newInstance always supplies an empty
            // Bundle, so getInt yields 0 here, and onActivityCreated may later overwrite the value
            // from saved state.
            actionType = getArguments().getInt("action_type");
        } else if (savedInstanceState != null) {
            actionType = savedInstanceState.getInt("action_type");
        }

        // Set empty state text
        noteText.setText(res.getString(R.string.not_find));
    }

    /**
     * Setup contacts RecyclerView
     */
    private void setupContactsList() {
        // Starts empty. displayResults replaces its items after each load or search.
        adapter = new FeedAdapter(applicationController, new ArrayList<Object>(), false, true);
        adapterWrapper = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(adapterWrapper);
        recyclerView.addOnScrollListener(applicationController.createRecyclerScroll(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Add header
        adapterWrapper.addHeader(headerView);
        setupItemListener();
    }

    /**
     * Load all contacts asynchronously
     */
    private void loadContacts() {
        if (loadContactsTask != null) {
            // cancel(true) keeps the older task's onPostExecute from running, so only the newest
            // load updates the list.
            loadContactsTask.cancel(true);
        }
        loadContactsTask = new LoadContactsTask();
        // Runs on the thread pool, so the load can overlap the search and favorites tasks instead
        // of waiting on the serial executor.
        loadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handle back button click
     */
    private void onBackClick(View view) {
        baseActivity.onBackPressed();
    }

    /**
     * Handle cancel button click
     */
    private void onCancelClick(View view) {
        baseActivity.onBackPressed();
    }

    /**
     * Show keyboard
     */
    private void showKeyboard() {
        KeyboardUtils.showKeyboard(baseActivity, searchEditText);
    }

    /**
     * Create new instance
     */
    public static CreateChatFragment newInstance() {
        // Always passes an empty Bundle, so actionType starts at 0.
        CreateChatFragment fragment = new CreateChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Display search results
     */
    private void displayResults(ArrayList<Object> results) {
        // The label row is a Contact with a null number. Tapping it in the main list hits the
        // empty-number branch and shows the error toast.
        Contact contactAll = new Contact(null, res.getString(R.string.menu_contacts), -1);
        // The label is prepended unless the first item is already a Contact with that name.
        // Because displayResults alters the list passed in, showing the stored contacts list twice
        // doesn't add a second label: [A, B] becomes [label, A, B] and stays that way. An empty
        // list gets no label, so updateEmptyState still sees it as empty.
        if (!results.isEmpty() && results.get(0) != null) {
            if (!(results.get(0) instanceof Contact) || !((Contact) results.get(0)).getName()
                    .equals(res.getString(R.string.menu_contacts))) {
                results.add(0, contactAll);
            }
        }
        // Replaces every item, then refreshes the whole list.
        adapter.replaceItems(results);
        adapter.notifyDataSetChanged();
        updateEmptyState(searchString, results);
    }

    /**
     * Update favorite contacts list
     */
    private void updateFavoriteList() {
        // The adapter is built once. Later calls pass a fresh copy of favoriteList, separate from
        // the field that the next reload reassigns.
        if (favoriteList != null && !favoriteList.isEmpty()) {
            favoriteLayout.setVisibility(View.VISIBLE);
            if (favoriteAdapter == null) {
                favoriteAdapter = new FeedAdapter(applicationController, new ArrayList<Object>(favoriteList), false, true);
                favoriteAdapterWrapper = new HeaderFooterAdapter(favoriteAdapter);
                favoriteRecyclerView.setAdapter(favoriteAdapterWrapper);
                favoriteRecyclerView.addOnScrollListener(applicationController.createRecyclerScroll(null));
                favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
                favoriteRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // Routes favorite taps to itemContactListener rather than the main list's
                // listener.
                favoriteAdapter.setListener(itemContactListener);
            } else {
                favoriteAdapter.replaceItems(new ArrayList<>(favoriteList));
                favoriteAdapter.notifyDataSetChanged();
            }
        } else {
            favoriteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reload favorite recent contacts
     */
    private void reloadFavoriteContacts() {
        LogHelper.logVerbose(tag, "reloadFavoriteRecentContact");
        // favoriteList is assigned in doInBackground and then read in onPostExecute on the UI
        // thread. This task isn't kept in a field.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ContactBusiness contactManager = applicationController.getContactManager();
                favoriteList = contactManager.getFavoritePhoneNumbers();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showFavoriteSection();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Search contacts based on query
     */
    private void searchContacts(String query) {
        // Cancels and drops the previous search so its results can't be shown after a newer query.
        if (searchContactTask != null) {
            searchContactTask.cancel(true);
            searchContactTask = null;
        }

        // An empty query (the watcher trims, so this includes whitespace) shows favorites again
        // and reloads the full list. With the field empty, the load then displays all contacts.
        if (TextUtils.isEmpty(query)) {
            showFavoriteSection();
            loadContacts();
        } else {
            // Favorites are hidden while a non-empty query is being searched.
            favoriteLayout.setVisibility(View.GONE);
            searchString = query;
            searchContactTask = new SearchContactTask(applicationController);
            // Copies the current recentContacts into the task's own list. If none are loaded yet,
            // the task returns an empty result, and the next finished load repeats the search.
            searchContactTask.addContacts(recentContacts);
            // The four comparators are handed unchanged to SearchUtils.searchContacts in the
            // task's background step.
            searchContactTask.setSecondaryComparator(SearchUtils.getReverseNameComparator());
            searchContactTask.setPrimaryComparator(SearchUtils.getReverseStringComparator());
            searchContactTask.setSortComparator(SearchUtils.getNameComparator());
            searchContactTask.setFilterComparator(SearchUtils.getIdComparator());
            searchContactTask.setSearchListener(new SearchListener() {
                @Override
                public void onSearchResult(String query, ArrayList<Object> contacts) {
                    // The query returned here is the task's keyword, which SearchUtils may have
                    // rewritten. updateEmptyState and the chat-more row use that keyword.
                    searchString = query;
                    if (progressBar != null) {
                        progressBar.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                    }
                    displayResults(contacts);
                }

                @Override
                public void onSearchStart() {
                    if (progressBar != null) {
                        progressBar.setEnabled(true);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Runs with searchString, which equals query at this point.
            searchContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchString);
        }
    }

    /**
     * Setup item click listener
     */
    private void setupItemListener() {
        // Main list taps: the label row and any item with no number show an error toast, your own
        // number shows a toast, and any other contact's thread goes to the host through
        // onContactSelected.
        adapter.setListener(new MessageEventAdapter() {
            @Override
            public void onMessageUpdated(Object item) {
                super.onMessageUpdated(item);
            }

            @Override
            public void onMessageRead(Object object) {
                super.onMessageRead(object);
                if (object instanceof Contact) {
                    String contactNumber = ((Contact) object).getNumber();
                    String myNumber = applicationController.getAccountManager().getMyNumber();

                    // The empty check comes first so equals is never called on a null number. A
                    // null own number makes equals false, so the thread is created.
                    if (TextUtils.isEmpty(contactNumber)) {
                        baseActivity.showToastOnUi(R.string.e601_error_but_undefined);
                    } else if (contactNumber.equals(myNumber)) {
                        baseActivity.showToastOnUiThread(res.getString(R.string.msg_not_send_me),
                                Toast.LENGTH_SHORT);
                    } else {
                        ThreadModel threadMessage = applicationController
                                .getMessageManager()
                                .findOrCreateThread(contactNumber);
                        listener.onContactSelected(threadMessage);
                    }
                } else {
                    baseActivity.showToastOnUi(R.string.e601_error_but_undefined);
                }
            }
        });
    }

    /**
     * Setup click listeners
     */
    private void setupClickListeners() {
        // The group, broadcast and chat-more rows all go through onClick, which switches on the
        // view id.
        headerGroup.setOnClickListener(this);
        headerBroadcast.setOnClickListener(this);
        headerChatMore.setOnClickListener(this);
        setupSearchWatcher();
    }

    /**
     * Setup search view text watcher
     */
    private void setupSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every edit with trimmed text, so leading or trailing spaces never
                // start a separate search.
                searchContacts(s.toString().trim());
            }
        });
    }

    /**
     * Update empty state views
     */
    private void updateEmptyState(String query, ArrayList<Object> results) {
        // When the result is empty, the chat-more row appears only if the parse gives 0 and
        // ContactManager accepts the query as a valid number. In every other empty case the
        // not-found note shows.
        int offerNumber = MoneyFormatter.parse(query);
        if (results != null && !results.isEmpty()) {
            headerChatMore.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
        } else {
            if (offerNumber == 0 && ContactManager.getInstance().isValidNumber(query)) {
                headerChatMore.setVisibility(View.VISIBLE);
                // Fills the chat_more string with the query, which is the number the chat-more
                // click will dial.
                chatMoreNumber.setText(String.format(res.getString(R.string.chat_more), query));
                noteText.setVisibility(View.GONE);
            } else {
                noteText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onListLoaded(ArrayList<Contact> contactList) {
        // Sent to the UI thread because loadContacts touches views and starts an AsyncTask, which
        // must run on the main thread.
        baseActivity.runOnUiThread(this::loadContacts);
    }

    @Override
    public void onSizeChanged(int size) {
        // Not used
    }

    @Override
    public void onDataLoaded() {
        // The contact listener is registered either here, once data becomes ready, or in onResume
        // when data is already ready.
        EventDispatcher.getInstance().addContactListener(this);
        baseActivity.runOnUiThread(this::loadContacts);
    }

    @Override
    public void onRefreshStart() {
        baseActivity.runOnUiThread(this::loadContacts);
    }

    @Override
    public void onRefreshEnd() {
        baseActivity.runOnUiThread(this::loadContacts);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so a saved value replaces whatever initArguments read from the
        // arguments.
        if (savedInstanceState != null) {
            actionType = savedInstanceState.getInt("action_type");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        LogHelper.logDebug(tag, "onAttach :");
        // Stores the activity and its resources before onCreateView uses them. The cast throws if
        // the host isn't a BaseSlidingFragmentActivity.
        baseActivity = (BaseSlidingFragmentActivity) activity;
        res = baseActivity.getResources();
        try {
            // The host must implement ChatCreationListener. Otherwise attaching fails with a
            // ClassCastException.
            listener = (ChatCreationListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(tag, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                baseActivity.onBackPressed();
                break;
            case R.id.create_chat_header_broadcast:
                listener.onSelectAction(BROADCAST_NEW);
                break;
            case R.id.create_chat_header_chat_more:
                // Chat-more: the trimmed query is converted to its new prefix when
                // ChangePrefixManager returns a non-null value, and otherwise used as typed. The
                // chat is then started directly instead of through the listener.
                String destination = searchString.trim();
                String oldNumber = destination;
                String newNumber = ChangePrefixManager.getInstance(applicationController)
                        .toNewPrefix(oldNumber);
                if (newNumber != null) {
                    oldNumber = newNumber;
                }
                applicationController.getMessageManager().startChatWithNumber(baseActivity, oldNumber);
                break;
            case R.id.create_chat_header_group:
                listener.onSelectAction(GROUP_NEW);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_chat, container, false);
        // Order matters: initArguments sets text on noteText found by initViews, setupContactsList
        // needs headerView, and setupClickListeners needs the header rows and the search field.
        initViews(rootView, container, inflater);
        initArguments(savedInstanceState);
        setupContactsList();
        setupClickListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling both tracked tasks stops their onPostExecute from touching views that are now
        // destroyed.
        if (loadContactsTask != null) {
            loadContactsTask.cancel(true);
            loadContactsTask = null;
        }
        if (searchContactTask != null) {
            searchContactTask.cancel(true);
            searchContactTask = null;
        }
    }

    @Override
    public void onResume() {
        LogHelper.logDebug(tag, "onResume");
        // The load listener is always registered. Without ready data, the progress bar shows until
        // onDataLoaded starts the load.
        EventDispatcher.getInstance().addLoadListener(this);
        if (applicationController.isDataReady()) {
            EventDispatcher.getInstance().addContactListener(this);
            LogHelper.logDebug(tag, "isDataReady");
            loadContacts();
            reloadFavoriteContacts();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Save current action type
        outState.putInt("action_type", actionType);
        // Keeps actionType across recreation, for onActivityCreated to restore.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registrations made in onResume and onDataLoaded, so no contact or load events
        // arrive while stopped.
        EventDispatcher.getInstance().removeLoadListener(this);
        EventDispatcher.getInstance().removeContactListener(this);
    }

    /**
     * AsyncTask to load contacts
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        /**
         * Set in the background step and read in onPostExecute, which publishes it as
         * recentContacts for later searches.
         */
        private ArrayList<Contact> sortedContacts;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {
            ContactBusiness contactBusiness = applicationController.getContactManager();
            ArrayList<Object> results = new ArrayList<>();
            sortedContacts = contactBusiness.getSortedPhoneNumbers();
            if (!sortedContacts.isEmpty()) {
                // The same contacts are copied into an Object list for displayResults.
                results.addAll(sortedContacts);
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> objects) {
            super.onPostExecute(objects);
            // Both lists are replaced on the UI thread. If the field holds text, the search reruns
            // on the new contacts instead of showing the full list.
            contacts = objects;
            recentContacts = sortedContacts;
            String text = searchEditText.getText().toString().trim();

            if (!TextUtils.isEmpty(text)) {
                searchContacts(text);
            } else {
                progressBar.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                displayResults(contacts);
            }
        }
    }

    /**
     * AsyncTask to search contacts
     */
    private static class SearchContactTask extends AsyncTask<String, Void, ArrayList<Object>> {
        private final String taskName = "SearchContactTask";
        /**
         * A static nested class has no reference to the fragment. The controller is held weakly,
         * and results go back only through searchListener.
         */
        private final WeakReference<ApplicationController> controllerRef;
        /**
         * Filled once by addContacts before execution, then read in the background step.
         */
        private final CopyOnWriteArrayList<Contact> contacts;
        private SearchListener searchListener;
        private long startTime;
        private String query;
        private int resultCount;
        private Comparator primaryComparator;
        private Comparator sortComparator;
        private Comparator filterComparator;
        private Comparator secondaryComparator;

        public SearchContactTask(ApplicationController controller) {
            controllerRef = new WeakReference<>(controller);
            contacts = new CopyOnWriteArrayList<>();
        }

        @Override
        protected ArrayList<Object> doInBackground(String... strings) {
            startTime = System.currentTimeMillis();
            resultCount = 0;

            ArrayList<Object> results = new ArrayList<>();
            query = strings[0];

            // Returns an empty list if the controller is gone or there are no contacts. query is
            // already set, so the listener still receives the typed text.
            if (!AppUtils.isReferenceAlive(controllerRef) || !AppUtils.isNotEmptyList(contacts)) {
                return results;
            }

            resultCount = contacts.size();

            // Comparators not set through the setters are passed as null.
            SearchResult searchResult = SearchUtils.searchContacts(controllerRef.get(), query,
                    contacts, secondaryComparator, primaryComparator, filterComparator, sortComparator);

            if (searchResult != null) {
                // The result's keyword replaces the typed query, and onSearchResult returns that
                // keyword.
                query = searchResult.getKeyword();
                if (AppUtils.isNotEmptyList(searchResult.getResults())) {
                    results.addAll(searchResult.getResults());
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> results) {
            // Runs on the UI thread and is skipped when the task was cancelled, so a replaced
            // search never reports.
            if (searchListener != null) {
                searchListener.onSearchResult(query, results);
            }
        }

        public void setSortComparator(Comparator comparator) {
            this.sortComparator = comparator;
        }

        public void setSecondaryComparator(Comparator comparator) {
            this.secondaryComparator = comparator;
        }

        public void setFilterComparator(Comparator comparator) {
            this.filterComparator = comparator;
        }

        public void setPrimaryComparator(Comparator comparator) {
            this.primaryComparator = comparator;
        }

        public void addContacts(ArrayList<Contact> contactList) {
            // A null list is ignored. Otherwise the contacts are appended to any added earlier.
            if (contacts != null && contactList != null) {
                contacts.addAll(contactList);
            }
        }

        public void setSearchListener(SearchListener listener) {
            this.searchListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step, so the progress bar shows before
            // the search starts.
            if (searchListener != null) {
                searchListener.onSearchStart();
            }
        }
    }

    /**
     * Listener for search results
     */
    private interface SearchListener {
        /**
         * Both callbacks are called from SearchContactTask's onPreExecute and onPostExecute, so
         * they run on the UI thread.
         */
        void onSearchResult(String query, ArrayList<Object> results);

        void onSearchStart();
    }

    /**
     * Listener for chat creation actions
     */
    public interface ChatCreationListener {
        /**
         * The host receives GROUP_NEW or BROADCAST_NEW from the header rows, and a
         * found-or-created thread from a main list tap.
         */
        void onSelectAction(int actionType);

        void onContactSelected(ThreadModel thread);
    }
}
