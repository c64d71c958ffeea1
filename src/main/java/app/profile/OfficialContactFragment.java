/*
 * Shows the official accounts in a RecyclerView under a custom toolbar that switches between a
 * title bar and a search field. A tapped account opens either a chat thread or a deep link. On
 * resume, if the app's data is ready, loadContacts first shows the cached filtered items from the
 * search manager and then asks RoomChatManager for a fresh list. Typing in the search field
 * instead runs searchRunnable one second later through the shared Handler, and its results replace
 * the contacts field. The adapter is built on the first list shown after each view is created and
 * is reused through showContacts after that.
 */
package app.profile;

import app.base.EmptyStateFragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.ItemCacheManager;

import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.ContactAdapter;

import app.util3.LogHelper;

import app.callbacks.RefreshListener;

import app.helper.DeepLinkHandler;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.PopupManager;

import app.chat.room.RoomChatManager;

import listener.ItemClickListener;

/**
 * The host activity must be a ContactListActivity that also implements OnThreadSelectedListener,
 * because onAttach casts it to both. onRetry reloads the list when the empty view's retry is used,
 * and onDataLoaded does nothing.
 */
public class OfficialContactFragment extends EmptyStateFragment
        implements RefreshListener, EmptyStateFragment.EmptyRetryListener {

    private final static String TAG = "OfficialContactFragment";
    private View rootView;
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView searchBackButton;
    private ImageView moreButton;
    private View actionBarView;
    private ReengSearchView searchView;
    private View searchLayout;
    private RecyclerView recyclerView;
    private View detailLayout;
    private EllipsisTextView titleView;
    private ApplicationController app;
    private OnThreadSelectedListener threadSelectedListener;
    private ContactListActivity activity;
    private ArrayList<OfficialAccount> contacts;
    private ContactAdapter adapter;
    private Resources resources;
    /**
     * Read from the arguments or the saved state with a default of 1, and written back in
     * onSaveInstanceState.
     */
    private int displayType;
    private ItemCacheManager contactManager;
    /**
     * Set by the second argument of setSearchMode. A tap on a list item passes false, so typed
     * text starts no search until the search back or search button calls setSearchMode with true
     * again.
     */
    private boolean searchEnabled = true;
    /**
     * Holds not_find while the search field is shown and list_empty in title mode, so an empty
     * result and an empty list show different messages.
     */
    private String emptyText;
    private Handler handler;
    /**
     * The runnable reads the field's text when it runs, not the text from when it was posted.
     * Because of this the last typed value is the one searched. It does nothing if the field is
     * hidden or empty.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchView.getVisibility() != View.VISIBLE) {
                return;
            }
            String queryContent = searchView.getText().toString();
            if (TextUtils.isEmpty(queryContent)) {
                return;
            }
            ItemCacheManager.ItemListListener listener = new ItemCacheManager.ItemListListener() {
                @Override
                public void onItemsLoaded(ArrayList<OfficialAccount> items) {
                    LogHelper.logVerbose(TAG, "size: " + items.size());
                    // Search results replace the contacts field, so the shared list now holds the
                    // filtered accounts rather than the full list.
                    contacts = items;
                    if (adapter == null) {
                        setupAdapter(contacts);
                    } else {
                        showContacts(contacts);
                    }
                    if (contacts == null || contacts.isEmpty()) {
                        showEmptyMessage(emptyText);
                    } else {
                        hideEmptyView();
                    }
                }

                @Override
                public void onError(int errorCode, String desc) {
                    // On failure the list keeps whatever it showed. The toast appears only when
                    // there is nothing to show.
                    hideEmptyView();
                    if (contacts == null || contacts.isEmpty()) {
                        activity.showToastOnUiThread(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                    }
                }
            };
            RoomChatManager.getInstance(app).searchOfficer(queryContent, listener);
        }
    };

    private void bindSearchBackListener() {
        searchBackButton.setOnClickListener(v -> onSearchBackClicked(v));
    }

    private void bindSearchButtonListener() {
        searchButton.setOnClickListener(v -> onSearchClicked(v));
    }

    /**
     * Called only from setupAdapter, because the adapter must exist before its click listener can
     * be set.
     */
    private void setupRecyclerListeners() {
        recyclerView.setOnTouchListener((v, event) -> onListTouched(v, event));
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object obj) {
                OfficialAccount account = (OfficialAccount) obj;
                if (account == null || TextUtils.isEmpty(account.getServiceId())) return;
                // the opened account is kept, as its chat (and the chat's settings) read it by its id
                contactManager.updateItem(account.getServiceId(), account.getAlias(), account.getAvatarUrl(),
                        account.getState(), account.getFollowState());

                // Leaves search mode and clears the field. The false second argument blocks
                // further searches until search mode is set again with true.
                setSearchMode(false, false);
                // Type 0 gets or creates an official thread and hands it to the activity. Type 1
                // opens the account through DeepLinkHandler. Any other type does nothing beyond
                // the steps above.
                if (account.getType() == 0) {
                    ThreadModel threadModel = app.getMessageManager()
                            .getOrCreateOfficialThread(account.getServiceId(), account.getAlias(), account.getAvatarUrl(), 0);
                    if (threadModel != null) {
                        threadSelectedListener.onThreadSelected(threadModel);
                    }
                } else if (account.getType() == 1) {
                    DeepLinkHandler.getInstance().openOfficialAccount(app ,activity, account.getServiceId(), account.getAlias(), account.getAvatarUrl());
                }
            }

            @Override
            public void onItemLongClick(View view, int pos, Object obj) {
            }
        });
        // The adapter is built once per view, so these listeners are also set only once per view,
        // when setupAdapter first runs for it.
        recyclerView.addOnScrollListener(app.createRecyclerScroll(null));
    }

    private void setupSearchListeners() {

        TextWatcher textWatcher = new TextWatcher() {

            // Non-empty text with searching enabled shows the spinner and debounces a search.
            // Empty text restores the cached filtered list and cancels any pending search, but
            // only if that cache is non-empty. Otherwise the last results stay on screen.
            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                if (!TextUtils.isEmpty(content)) {
                    if (searchEnabled) {
                        showLoading();
                        searchContactsDelayed(content);
                    }
                } else if (contactManager.getFilteredItems() != null && !contactManager.getFilteredItems().isEmpty()) {
                    contacts = contactManager.getFilteredItems();
                    showContacts(contacts);
                    handler.removeCallbacks(searchRunnable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        };
        searchView.addTextChangedListener(textWatcher);
        searchView.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
        searchView.setOnTouchListener((v, event) -> onSearchTouched(v, event));
    }

    private void setupListeners() {
        bindBackButtonListener();
        bindSearchButtonListener();
        bindSearchBackListener();
        setupSearchListeners();
    }

    /**
     * searchEnabled is set before the text is cleared, so the watcher that setText fires sees the
     * new value. Clearing the field also restores the cached list through that watcher.
     */
    private void setSearchMode(boolean enableSearchMode, boolean enableService) {
        this.searchEnabled = enableService;
        searchView.setText("");
        if (enableSearchMode) {
            searchLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            emptyText = resources.getString(R.string.not_find);
        } else {
            searchLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            emptyText = resources.getString(R.string.list_empty);
        }
    }

    /**
     * With search text present in search mode, the search is rerun instead, so a fresh full list
     * does not overwrite what the user searched for. The parameter hides the field of the same
     * name.
     */
    private void refreshList(ArrayList<OfficialAccount> contacts) {
        String searchText = searchView.getText().toString();
        if (searchLayout.getVisibility() == View.VISIBLE && searchText != null && searchText.trim().length() > 0) {
            searchContactsDelayed(searchText.trim());
        } else {
            if (adapter == null) {
                setupAdapter(contacts);
            } else {
                showContacts(contacts);
            }
        }
    }

    /**
     * The toolbar is inflated with no parent and handed to the activity. Its views are then looked
     * up through activity.getToolBar() rather than the inflated view.
     */
    private void initToolbar(View view, ViewGroup container, LayoutInflater inflater) {
        View toolbarView = inflater.inflate(R.layout.ab_contacts, null);
        activity.setCustomViewToolBar(toolbarView);
        actionBarView = activity.getToolBar();

        backButton = (ImageView) actionBarView.findViewById(R.id.ab_back_btn);
        moreButton = (ImageView) actionBarView.findViewById(R.id.ab_more_btn);
        searchButton = (ImageView) actionBarView.findViewById(R.id.ab_search_btn);
        searchButton.setVisibility(View.GONE);
        titleView = (EllipsisTextView) actionBarView.findViewById(R.id.ab_title);
        searchBackButton = (ImageView) actionBarView.findViewById(R.id.ab_search_back);
        detailLayout = actionBarView.findViewById(R.id.ab_detail_ll);
        searchLayout = actionBarView.findViewById(R.id.ab_search_ll);
        searchView = (ReengSearchView) actionBarView.findViewById(R.id.ab_search_view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The fragment itself is the retry listener, so the empty view's retry leads to onRetry.
        attachEmptyView(inflater, recyclerView, this);
        emptyText = resources.getString(R.string.list_empty);

        moreButton.setVisibility(View.GONE);

        // ẩn keyboard
        KeyboardUtils.hideKeyboardOnTouch(view, activity);

        // Starts in title mode with searching enabled. Listeners are attached only after this, so
        // the text reset here fires no watcher.
        setSearchMode(false, true);
    }

    private void onBackClicked(View v) {
        activity.onBackPressed();
    }

    private void onSearchBackClicked(View v) {
        KeyboardUtils.hideKeyboard(searchView, activity);
        setSearchMode(false, true);
    }

    private void onSearchClicked(View v) {
        setSearchMode(true, true);
        searchView.requestFocus();
        searchView.setSelection(0);
        KeyboardUtils.showKeyboard(activity, searchView);
    }

    /**
     * Returning false lets the RecyclerView still handle the touch, so scrolling works while the
     * keyboard is hidden.
     */
    private boolean onListTouched(View v, MotionEvent event) {
        KeyboardUtils.hideSoftKeyboard(activity);
        return false;
    }

    /**
     * Returning false keeps the default IME handling after the keyboard is hidden on Done.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(searchView, activity);
        }
        return false;
    }

    private boolean onSearchTouched(View v, MotionEvent event) {
        KeyboardUtils.showKeyboard(activity, searchView);
        return false;
    }

    /**
     * danh sách OnFragmentInteractionListener mà activity cần implement
     */
    public interface OnThreadSelectedListener {
        void onThreadSelected(ThreadModel threadModel);
    }

    public OfficialContactFragment() {
        // Required empty public constructor
    }

    /**
     * The type is stored under the same key that onCreateView and onSaveInstanceState use.
     */
    public static OfficialContactFragment newInstance(int type) {
        OfficialContactFragment fragment = new OfficialContactFragment();
        Bundle args = new Bundle();
        args.putInt("display_type_list", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty view is updated before the data. If the list is empty and the empty view is
     * already shown, its current message is left as is.
     */
    private void showContacts(ArrayList<OfficialAccount> datas) {
        if (datas == null || datas.isEmpty()) {
            if (isEmptyShown()) {
                // Do nothing
            } else {
                showEmptyMessage(emptyText);
            }
        } else {
            hideEmptyView();
        }
        // This creates the adapter when none exists yet for this view, for example on the first
        // load after onCreateView.
        if (adapter == null) {
            setupAdapter(datas);
        } else {
            adapter.setItems(datas);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the cached list at once, with null turned into an empty list, then asks the server for
     * the full list. An empty cache does not show the empty message here; the server reply decides
     * it.
     */
    private void loadContacts() {
        contacts = contactManager.getFilteredItems();
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        if (!contacts.isEmpty()) {
            hideEmptyView();
        }

        String searchText = searchView.getText().toString();
        if (searchLayout.getVisibility() == View.VISIBLE && searchText != null && searchText.trim().length() > 0) {
            searchContactsDelayed(searchText.trim());
        } else {
            refreshList(contacts);
        }

        ItemCacheManager.ItemListListener loadListener = new ItemCacheManager.ItemListListener() {

            @Override
            public void onItemsLoaded(ArrayList<OfficialAccount> items) {
                contacts = items;
                // Going through refreshList means a server reply that arrives during an active
                // search starts a new search instead of replacing the results.
                refreshList(contacts);

                if (contacts == null || contacts.isEmpty()) {
                    showEmptyMessage(emptyText);
                } else {
                    hideEmptyView();
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                hideEmptyView();
                if (contacts == null || contacts.isEmpty()) {
                    activity.showToastOnUiThread(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                }
            }
        };

        RoomChatManager.getInstance(app).getListOfficer(loadListener);
    }

    /* search delay */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void searchContactsDelayed(String query) {
        LogHelper.logDebug(TAG, "searchContactAsynctask ");
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 1000);
    }

    @Override
    public void onDataLoaded() {
    }

    /**
     * The reload is posted to the Handler, which is null after onStop or onDetach. A retry in that
     * state is dropped.
     */
    @Override
    public void onRetry() {
        LogHelper.logDebug(TAG, "load data complate");
        if (handler == null) return;
        handler.post(() -> loadContacts());
    }

    @Override
    public void onAttach(Activity activity) {
        // Every field the fragment needs later is set here, before super.onAttach, so the
        // lifecycle calls that follow can rely on them.
        this.activity = (ContactListActivity) activity;
        this.app = (ApplicationController) this.activity.getApplication();
        try {
            // A host that does not implement OnThreadSelectedListener fails here with a rethrown
            // ClassCastException.
            threadSelectedListener = (OnThreadSelectedListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        resources = this.activity.getResources();
        contactManager = app.getSearchManager();
        handler = new Handler();
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PopupManager.getInstance().dismissListPopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        if (getArguments() != null) {
            // Arguments take priority over the saved state. If neither exists, displayType stays
            // 0.
            displayType = getArguments().getInt("display_type_list", 1);
        } else {
            if (savedInstanceState != null) {
                displayType = savedInstanceState.getInt("display_type_list", 1);
            }
        }
        initToolbar(rootView, container, inflater);
        setupListeners();
        titleView.setText(resources.getString(R.string.menu_officials));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes the next view build a new one and attach listeners to its new
        // RecyclerView.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        threadSelectedListener = null;
        // Clearing the Handler here, as in onStop, makes onRetry ignore calls until a new Handler
        // exists.
        handler = null;
    }

    @Override
    public void onPause() {
        LogHelper.logDebug(TAG, "OnPause");
        EventDispatcher.getInstance().removeLoadListener(this);
        super.onPause();
    }

    /**
     * When data is not ready, only the spinner is shown; nothing in this fragment loads the list
     * in that case.
     */
    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "OnResume");
        final boolean isDataReady = app.isDataReady();
        if (isDataReady) {
            loadContacts();
        } else {
            showLoading();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("display_type_list", displayType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Registered here and removed in onPause. A new Handler is created on each start for
        // posted searches and retries.
        EventDispatcher.getInstance().addLoadListener(this);
        handler = new Handler();
        super.onStart();
    }

    @Override
    public void onStop() {
        // After this, onRetry does nothing. searchContactsDelayed creates a new Handler if it is
        // called while the field is null.
        handler = null;
        PopupManager.getInstance().dismissListPopup();
        super.onStop();
    }

    private void bindBackButtonListener() {
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    /**
     * Callers check that adapter is null before calling this, so the layout manager, animator and
     * listeners are set up once per adapter.
     */
    private void setupAdapter(ArrayList<OfficialAccount> favors) {
        adapter = new ContactAdapter(app, favors);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        setupRecyclerListeners();
    }
}
