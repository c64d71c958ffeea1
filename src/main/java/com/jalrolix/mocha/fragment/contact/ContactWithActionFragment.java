/*
 * Lets the user pick from favorite and sorted phone-number contacts to open a contact, its profile
 * or detail, invite it, or update it as a favorite, with a dialpad reachable from the list header.
 * onCreateView binds views, sets up the toolbar and recycler view, starts LoadContactsTask, then
 * wires search and the adapter listener and registers for contact events. LoadContactsTask reads
 * contacts in the background into the shared contacts and favoriteContacts fields, and
 * updateContactList rebuilds items from them. Typing runs SearchContactTask over a copy of
 * contacts, and clearing the text reloads. A running task is cancelled before a new one of its
 * kind starts, and both are cancelled in onDestroyView.
 */
package com.jalrolix.mocha.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.callbacks.DialogListener;
import app.callbacks.ListLoadListener;
import app.callbacks.MessageEventAdapter;
import app.callhistory.DialpadDialog;
import app.chat.room.InviteManager;
import app.contacts.ContactController;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.message.ContactBusiness;
import searchmodel.SearchResult;
import app.search.SearchUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.app.ApplicationController;
import data.packages.DividerItem;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import adapter.ExtraViewAdapter;
import adapter.HeaderFooterAdapter;
import ui.feedadapter.FeedAdapter;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;
import com.jalrolix.mocha35.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactWithActionFragment extends Fragment implements ListLoadListener {
    private static final String TAG = ContactWithActionFragment.class.getSimpleName();
    Unbinder unbinder;
    @BindView(R.id.fragment_choose_number_loading_progressbar)
    ProgressLoading fragmentChooseNumberLoadingProgressbar;
    @BindView(R.id.create_chat_header_chat_more_number)
    TextView createChatHeaderChatMoreNumber;
    @BindView(R.id.fragment_choose_number_listview)
    IndexableRecyclerView mRecyclerView;
    @BindView(R.id.tv_sms_out_to)
    EllipsisTextView tvSmsOutTo;
    @BindView(R.id.etSearch)
    ReengSearchView etSearch;
    @BindView(R.id.ivSearch)
    View ivSearch;
    @BindView(R.id.tvSearchTo)
    TextView tvSearchTo;
    @BindView(R.id.btnSearch)
    TextView btnSearch;
    private ContactListActivity activity;
    private Resources resources;
    private ApplicationController appController;
    private FeedAdapter adapter;
    private ArrayList<Object> items;
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> favoriteContacts;
    private LoadContactsTask loadTask;
    private SearchContactTask searchTask;
    private DialogListener listener;

    /**
     * No-op until setupRecyclerView has created the adapter.
     */
    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Click handler for the call view in the list header; opens the dialpad dialog.
     */
    private void onCallClick(View view) {
        showSettingsDialog();
    }

    /**
     * Hides the keyboard on the IME Done action; returning false leaves the editor's default
     * handling for the action in place.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(etSearch, activity);
        }
        return false;
    }

    /**
     * Returning false lets the search view still process the touch, so focus and cursor placement
     * happen as usual.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        KeyboardUtils.showKeyboard(activity, etSearch);
        return false;
    }

    /**
     * Posted 300 ms after setupSearch so the keyboard opens once the screen is laid out.
     */
    private void showKeyboard() {
        KeyboardUtils.showKeyboardOnFocus(activity, etSearch);
    }

    /**
     * Back and cancel both route to the activity's back handling; setupToolbar hides the back
     * button, so in practice only cancel is visible.
     */
    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    private void onCancelClick(View view) {
        activity.onBackPressed();
    }

    /**
     * The arguments bundle is empty; nothing in this fragment reads from it.
     */
    public static ContactWithActionFragment newInstance() {
        LogHelper.logVerbose(TAG, "ContactWithActionFragment newInstance ...");
        ContactWithActionFragment fragment = new ContactWithActionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds items in display order: an optional favorites header row, the favorites, then a
     * DividerItem and the contacts. The header is a Contact with a null id and the favorites
     * title, and it is added only when the first favorite has a non-null id, so a list that
     * already starts with a header row gets no second one. Example: 2 favorites and 5 contacts
     * give header, 2 favorites, divider and 5 contacts, 9 items in all. Search passes null
     * favorites, giving a divider followed by the results.
     */
    private void updateContactList(ArrayList<Contact> contacts, ArrayList<Contact> listFavorites) {
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();
        if (AppUtils.isNotEmptyList(listFavorites)) {
            if (listFavorites.get(0).getId() != null) {
                Contact contact = new Contact(null, resources.getString(R.string.list_favorite), -1);
                items.add(0, contact);
            }
            items.addAll(listFavorites);
        }
        if (AppUtils.isNotEmptyList(contacts)) {
            items.add(new DividerItem());
            items.addAll(contacts);
        }
        // Before the adapter exists, items is still rebuilt but nothing is shown until a later
        // call.
        if (adapter != null) {
            adapter.replaceItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels any pending load so only the newest task writes contacts and favoriteContacts. The
     * thread-pool executor keeps the load from queuing behind other AsyncTasks on the default
     * serial executor.
     */
    private void reloadData() {
        LogHelper.logDebug(TAG, "reloadDataAsyncTask");
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadContactsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancelling the previous search means an older keyword's results are not delivered, since a
     * cancelled AsyncTask skips onPostExecute. Keywords are ignored until items exists, that is
     * until the first load has run, and an empty keyword reloads the full list instead of
     * searching.
     */
    private void searchContacts(String keyword) {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (items == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            reloadData();
        } else {
            // tạo task search danh bạ
            searchTask = new SearchContactTask(appController);
            // The task copies the current contacts into its own list, so a later reload does not
            // change the set being searched.
            searchTask.addContacts(contacts);
            // All four comparators are passed unchanged to SearchUtils.searchContacts in
            // doInBackground.
            searchTask.setMatchComparator(SearchUtils.getReverseNameComparator());
            searchTask.setSortComparator(SearchUtils.getReverseStringComparator());
            searchTask.setOrderComparator(SearchUtils.getNameComparator());
            searchTask.setFilterComparator(SearchUtils.getIdComparator());
            searchTask.setListener(new SearchListener() {
                @Override
                public void onSearchFinished(String keyword, ArrayList<Contact> result) {
                    // Search results replace the whole list, with no favorites section.
                    updateContactList(result, null);
                }

                @Override
                public void onSearchStarted() {
                }
            });
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
        }
    }

    private void setupAdapterListener() {
        // Maps adapter callbacks to contact actions; the removed and updated callbacks only run
        // the base handling.
        adapter.setListener(new MessageEventAdapter() {
            @Override
            public void onNewMessage(Object entry) {
                super.onNewMessage(entry);
                ContactController.getInstance(appController).openContact(activity, entry);
            }

            @Override
            public void onMessageRemoved(Object entry) {
                super.onMessageRemoved(entry);
            }

            @Override
            public void onMessageUpdated(Object entry) {
                super.onMessageUpdated(entry);
            }

            @Override
            public void onMessageRead(Object entry) {
                super.onMessageRead(entry);
                ContactController.getInstance(appController).openProfile(activity, entry);
            }

            @Override
            public void onMessageSent(Object entry) {
                super.onMessageSent(entry);
                ContactController.getInstance(appController).openItemDetail(activity, entry);
            }

            @Override
            public void onMessageFailed(Object message) {
                super.onMessageFailed(message);
                // Entries that are not a Contact are ignored; the invite dialog is filled from the
                // contact's name and phone number.
                if (message instanceof Contact) {
                    Contact entry = (Contact) message;
                    InviteManager.getInstance().showRecommendInviteDialog(appController, activity, entry.getName(), entry.getPhoneNumber(), false);
                }
            }

            @Override
            public void onMessageSeen(Object entry) {
                super.onMessageSeen(entry);
                // Only contacts are updated; other entry types do nothing here.
                if (entry instanceof Contact) {
                    Contact entrySeen = (Contact) entry;
                    appController.getReportManager().updateFavorite(activity, entrySeen, false);
                }
            }
        });
        // Hides the keyboard whenever the list is scrolled.
        KeyboardUtils.hideKeyboardOnScroll(mRecyclerView, activity);
    }

    private void setupRecyclerView(LayoutInflater inflater) {
        mRecyclerView.setHideFastScroll(true);
        // Inflated with no parent because the header is handed to HeaderFooterAdapter rather than
        // attached to a ViewGroup.
        View headerView = inflater.inflate(R.layout.item_contact_with_action_header, null);
        headerView.findViewById(R.id.create_chat_header_call).setOnClickListener(this::onCallClick);
        // Starts empty; updateContactList fills it through replaceItems.
        adapter = new FeedAdapter(appController, new ArrayList<>());
        // The wrapper, not the FeedAdapter, is set on the RecyclerView so a header view can be
        // placed above the feed rows.
        ExtraViewAdapter extraViewAdapter = new HeaderFooterAdapter(adapter);
        mRecyclerView.setAdapter(extraViewAdapter);
        mRecyclerView.addOnScrollListener(appController.createRecyclerScroll(null));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Add header view to the recyclerview adapter
        extraViewAdapter.addHeaderView(headerView);
    }

    /**
     * The lint warning concerns setOnTouchListener without performClick; onSearchTouch returns
     * false, so the view's own touch handling still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of only spaces counts as empty and reloads the full list. Every
                // change starts a new search and cancels the previous one.
                String keyword = s.toString().trim();
                searchContacts(keyword);
            }
        });
        etSearch.setOnEditorActionListener(this::onEditorAction);
        etSearch.setOnTouchListener(this::onSearchTouch);
        etSearch.postDelayed(this::showKeyboard, 300L);
    }

    /**
     * Replaces the activity toolbar with the detail action bar, stretches the title across the
     * full width and centers it, hides the back, more and divider views, and shows an underlined
     * cancel text.
     */
    private void setupToolbar(LayoutInflater inflater) {
        View actionBar = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(actionBar);
        View parent = activity.getToolBar();
        EllipsisTextView mTvwTitle = parent.findViewById(R.id.ab_title);
        mTvwTitle.setText(resources.getString(R.string.title_new_call));
        // The cast holds only while the title's parent in ab_detail is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvwTitle.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTvwTitle.setGravity(Gravity.CENTER);
        ImageView backButton = parent.findViewById(R.id.ab_back_btn);
        View optionMenuButton = parent.findViewById(R.id.ab_more_btn);
        optionMenuButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onBackClick);
        backButton.setVisibility(View.GONE);
        TextView tvCancel = parent.findViewById(R.id.ab_cancel_text);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setPaintFlags(tvCancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCancel.setOnClickListener(this::onCancelClick);
        parent.findViewById(R.id.vDivider).setVisibility(View.GONE);
    }

    /**
     * getWindow can return null, so the keyboard animation style is set only when a window exists,
     * before the dialog is shown.
     */
    private void showSettingsDialog() {
        Dialog dialog = new DialpadDialog(activity, "");
        if (dialog.getWindow() != null)
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogKeyBoardAnimation;
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a ContactListActivity that also implements DialogListener. The first
        // cast is unguarded, and a failure of the second is logged and rethrown with a new
        // message.
        this.activity = (ContactListActivity) activity;
        appController = (ApplicationController) this.activity.getApplication();
        try {
            this.listener = (DialogListener) activity;
        } catch (ClassCastException classCastException) {
            LogHelper.logInfo(TAG, "ClassCastException", classCastException);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        resources = this.activity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(TAG, "ContactWithActionFragment onCreate ...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_choose_number, container, false);
        unbinder = ButterKnife.bind(this, root);
        root.findViewById(R.id.iv_keyboard).setVisibility(View.GONE);
        ivSearch.setVisibility(View.GONE);
        tvSearchTo.setVisibility(View.VISIBLE);
        etSearch.setHint("");
        setupToolbar(inflater);
        setupRecyclerView(inflater);
        // searchContacts ignores keywords until this load has created items.
        reloadData();
        setupSearch();
        setupAdapterListener();
        // Registered after the adapter exists so onListLoaded and onRefreshEnd can use it; removed
        // again in onDestroyView.
        EventDispatcher.getInstance().addContactListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unbinds views and cancels both tasks so neither delivers results to a destroyed view,
        // then stops listening for contact events.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        EventDispatcher.getInstance().removeContactListener(this);
    }

    @Override
    public void onListLoaded(ArrayList<Contact> entries) {
        // new Handler() binds to the calling thread's Looper, so this callback must arrive on a
        // Looper thread, and the refresh runs there after the current message.
        new Handler().post(this::notifyAdapterChanged);
    }

    @Override
    public void onSizeChanged(int size) {
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onRefreshEnd() {
        // A finished refresh reloads contacts and favorites from ContactBusiness.
        reloadData();
    }

    /**
     * Reads data in the background and touches the list and adapter only in onPostExecute, on the
     * UI thread.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContactBusiness contactBusiness = appController.getContactManager();
            // Builds the phone-number list on first use; later loads reuse it.
            if (!contactBusiness.isPhoneNumbersReady())
                contactBusiness.initPhoneNumberList();
            if (items == null)
                items = new ArrayList<>();
            else
                items.clear();
            contacts = contactBusiness.getSortedPhoneNumbers();
            favoriteContacts = contactBusiness.getFavoritePhoneNumbers();
            LogHelper.logDebug(TAG, "listFavorites: " + (favoriteContacts != null ? favoriteContacts.size() : "null"));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Puts a contacts header row in front only when the first row has a null id and a name
            // other than the menu_contacts title. Example: a first row with a real id, or a
            // null-id row already carrying that title, gets no header; a null-id row with any
            // other name gets one.
            if (AppUtils.isNotEmptyList(contacts) && contacts.get(0).getId() == null && !resources.getString(R.string.menu_contacts).equals(contacts.get(0).getName())) {
                final Contact headerContacts = new Contact(null, resources.getString(R.string.menu_contacts), -1);
                contacts.add(0, headerContacts);
            }
            updateContactList(contacts, favoriteContacts);
            super.onPostExecute(result);
        }
    }

    private interface SearchListener {
        void onSearchStarted();

        void onSearchFinished(String keyword, ArrayList<Contact> result);
    }

    /**
     * Static, so it reaches the fragment only through its listener; the controller is weakly held,
     * and the search is skipped once it has been collected.
     */
    private static class SearchContactTask extends AsyncTask<String, Void, ArrayList<Contact>> {
        private final String tag = "SearchContactTask";
        /**
         * A CopyOnWriteArrayList, so the list filled by addContacts on the UI thread can be read
         * safely by the background search.
         */
        private final CopyOnWriteArrayList<Contact> contacts;
        private final WeakReference<ApplicationController> controllerRef;
        private Comparator sortComparator;
        private Comparator matchComparator;
        private Comparator orderComparator;
        private Comparator filterComparator;
        private SearchListener listener;
        private String keyword;
        private long startTime;
        private int totalCount;

        public SearchContactTask(ApplicationController application) {
            controllerRef = new WeakReference<>(application);
            contacts = new CopyOnWriteArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onSearchStarted();
            }
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... params) {
            startTime = System.currentTimeMillis();
            totalCount = 0;
            ArrayList<Contact> results = new ArrayList<>();
            // Only the first parameter is used as the keyword.
            keyword = params[0];
            if (AppUtils.isReferenceAlive(controllerRef)
                    && AppUtils.isNotEmptyList(contacts)) {
                totalCount = contacts.size();
                SearchResult searchResult = SearchUtils.searchContacts(controllerRef.get(), keyword, contacts,
                        matchComparator, sortComparator, filterComparator, orderComparator);
                if (searchResult != null) {
                    // The keyword is replaced by the one SearchResult reports, and that is what
                    // onSearchFinished receives.
                    keyword = searchResult.getKeyword();
                    if (AppUtils.isNotEmptyList(searchResult.getResults())) {
                        // Non-Contact results are dropped. A collected controller, an empty
                        // contact list, or a null or empty result each yield an empty list, never
                        // null.
                        for (Object object : searchResult.getResults()) {
                            if (object instanceof Contact) {
                                results.add((Contact) object);
                            }
                        }
                    }
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            // Not invoked for a cancelled task, because AsyncTask calls onCancelled instead.
            if (listener != null) {
                listener.onSearchFinished(keyword, result);
            }
        }

        public void setOrderComparator(Comparator comparator) {
            this.orderComparator = comparator;
        }

        public void setMatchComparator(Comparator comparator) {
            this.matchComparator = comparator;
        }

        public void setFilterComparator(Comparator comparator) {
            this.filterComparator = comparator;
        }

        public void setSortComparator(Comparator comparator) {
            this.sortComparator = comparator;
        }

        public void addContacts(ArrayList<Contact> contacts) {
            // Null input is ignored; repeated calls append, so duplicates are kept.
            if (this.contacts != null && contacts != null) {
                this.contacts.addAll(contacts);
            }
        }

        public void setListener(SearchListener listener) {
            this.listener = listener;
        }
    }

}
