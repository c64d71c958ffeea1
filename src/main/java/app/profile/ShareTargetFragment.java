/*
 * Lets the user pick a chat thread or contact as the target for forwarding a message, sharing a
 * list of messages, or sending a song. On resume, once app data is ready, LoadThreadsTask filters
 * and sorts the message manager's threads in the background. Its result seeds a SearchThreadTask,
 * which adds the contact list and runs a keyword search; every edit of the search box starts a new
 * one. Results fill the adapter and decide whether the "chat with this number" row or the empty
 * note is shown. Item clicks branch on actionType and on item kind, then report to the host
 * through ShareActionListener, either directly or after a confirm popup that answers through
 * onViewClick.
 */
package app.profile;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ListLoadListener;
import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;
import app.chat.room.InviteManager;
import app.helper.ContactComparators;
import app.helper.ContactManager;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.OnMediaClickHandler;
import app.helper.PopupManager;
import listener.ItemClickListener;
import app.message.MessageManager;
import app.message.MusicSessionManager;
import app.message.UserSession;
import constants.MessageEnums;
import app.search.SearchUtils;
import searchmodel.SearchResult;
import recycler.RecyclerUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;
import adapter.HeaderFooterAdapter;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.MessageList;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha35.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import adapter.MessageListAdapter2;

public class ShareTargetFragment extends Fragment implements ListLoadListener, ViewItemListener, RefreshListener {
    private static final String TAG = "ShareTargetFragment";
    /**
     * Selects the click behaviour (26, 28, 29), the thread filter in LoadThreadsTask (28 keeps
     * only type 0 threads), the search hint, and whether the footer is added (20). It comes from
     * arguments and is overwritten by saved state when present.
     */
    private int actionType;
    /**
     * Message being forwarded. newInstance sets it directly, and it is re-read from arguments or
     * saved state only when the host is ChooseContactActivity. Text messages are forwarded on
     * click; any other type, or null, goes through a confirm popup first.
     */
    private ChatMessage2 reengMessage;
    private int threadType;
    private HeaderFooterAdapter headerAdapter;
    private BaseSlidingFragmentActivity activity;
    private ShareActionListener shareListener;
    private ApplicationController app;
    private UserSession userManager;
    private String currentUserNumber;
    private RecyclerView recyclerView;
    private LinearLayout shareOnMediaLayout;
    private TextView shareOnMediaText;
    private ImageView shareOnMediaImage;
    private ProgressLoading loadingProgress;
    private TextView emptyNote;
    private View actionBarView;
    private LayoutInflater inflater;
    private ReengSearchView searchView;
    private ImageView moreButton;
    private ImageView backButton;
    /**
     * At most one load runs at a time; startLoadThreads and onPause cancel the previous task
     * before dropping it.
     */
    private LoadThreadsTask loadTask;
    private MessageListAdapter2 threadAdapter;
    /**
     * Latest output of LoadThreadsTask. It is null when the message manager has no threads, and
     * addThreads then adds nothing.
     */
    private ArrayList<ThreadModel> threadList;
    private MessageManager messageManager;
    /**
     * Replaced on every search; the old task is cancelled, so only the newest one reaches
     * onPostExecute and updates the list.
     */
    private SearchThreadTask searchTask;
    /**
     * The four comparators stay null until initSorters runs after the first load, and are handed
     * to every SearchThreadTask created afterwards.
     */
    private Comparator nameComparator;
    private Comparator timeComparator;
    private Comparator statusComparator;
    private Comparator typeComparator;
    /**
     * Last query used for display logic. onResults overwrites it with the keyword reported back by
     * the search, and the more-chat row reads it as the phone number to open.
     */
    private String searchQuery;
    /**
     * Non-null only between onResume and onPause, so onDataLoaded also uses it as a "resumed"
     * flag.
     */
    private Handler handler;
    private Resources resources;
    private OnMediaClickHandler shareHelper;

    private View moreChatView;
    private View rootView;
    private TextView moreChatCount;
    private boolean showShareOnMedia = false;

    private MusicSessionManager musicManager;
    private MediaModel mediaModel;

    private ThreadModel selectedThread;
    private ViewItemListener dialogListener;
    /**
     * Messages to share. A non-empty list is what enables action 29 clicks and the share-on-media
     * buttons.
     */
    private MessageList messageArray;
    /**
     * Inflated in bindViews but attached as a list footer only when actionType is 20.
     */
    private View buttonLayout;

    /**
     * Static task holding the controller through a WeakReference. It searches a snapshot of
     * threads plus contacts in the background and reports the keyword and results to the listener
     * on the main thread.
     */
    private static class SearchThreadTask extends AsyncTask<String, Void, ArrayList<Object>> {

        private final String logName = "SearchThreadTask";
        private final WeakReference<ApplicationController> controllerRef;
        private SearchResultListener listener;
        /**
         * Filled in two steps: addThreads puts in the loaded threads before execute, then
         * doInBackground adds the contact list after them. The copy-on-write list lets the
         * main-thread add and the background read use the same list.
         */
        private final CopyOnWriteArrayList<Object> threadSnapshot;

        private String keyword;
        private long startTime;
        private int resultCount;

        private Comparator statusSorter;
        private Comparator typeSorter;
        private Comparator timeSorter;
        private Comparator nameSorter;

        public SearchThreadTask(ApplicationController controller) {
            controllerRef = new WeakReference<>(controller);
            threadSnapshot = new CopyOnWriteArrayList<>();
        }

        /**
         * If the controller has been collected, it returns an empty list and keyword stays
         * params[0]. resultCount is set to the number of candidates searched, not the number of
         * matches. keyword is replaced by the one SearchResult reports, and the listener receives
         * that value.
         */
        protected ArrayList<Object> doInBackground(String... params) {
            startTime = System.currentTimeMillis();
            resultCount = 0;
            keyword = params[0];

            ArrayList<Object> rawResults = new ArrayList<>();

            // The snapshot can be non-empty from threads alone, so a search still runs when the
            // contact list contributes nothing.
            if (AppUtils.isReferenceAlive(controllerRef) && threadSnapshot != null) {
                threadSnapshot.addAll(controllerRef.get().getContactManager().getContactList());

                if (AppUtils.isNotEmptyList(threadSnapshot)) {
                    resultCount = threadSnapshot.size();
                    SearchResult searchResult = SearchUtils.searchContacts(
                            controllerRef.get(), keyword, threadSnapshot,
                            timeSorter, nameSorter, typeSorter, statusSorter
                    );

                    if (searchResult != null) {
                        keyword = searchResult.getKeyword();
                        if (AppUtils.isNotEmptyList(searchResult.getResults())) {
                            rawResults.addAll(searchResult.getResults());
                        }
                    }
                }
            }
            return rawResults;
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a search replaced by a newer one
         * never reaches the listener.
         */
        protected void onPostExecute(ArrayList<Object> result) {
            if (listener != null) {
                listener.onResults(keyword, result);
            }
        }

        public void setStatusComparator(Comparator sorter) {
            statusSorter = sorter;
        }

        public void setTimeComparator(Comparator sorter) {
            timeSorter = sorter;
        }

        public void setTypeComparator(Comparator sorter) {
            typeSorter = sorter;
        }

        public void setNameComparator(Comparator sorter) {
            nameSorter = sorter;
        }

        /**
         * Must be called before execute, because doInBackground starts reading the snapshot. A
         * null list is ignored.
         */
        @SuppressWarnings("unchecked")
        public void addThreads(ArrayList<ThreadModel> threads) {
            if (threadSnapshot != null && threads != null) {
                threadSnapshot.addAll(threads);
            }
        }

        public void setResultListener(SearchResultListener listener) {
            this.listener = listener;
        }

        /**
         * Runs on the main thread before doInBackground.
         */
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onSearchStart();
            }
        }
    }

    /**
     * Called once per initAdapter. It also adds the scroll listener, so a second initAdapter would
     * add another one.
     */
    private void setAdapterListener() {
        threadAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position, Object userData) {

            }

            @Override
            public void onItemClick(View view, int position, Object data) {
                KeyboardUtils.hideKeyboard(searchView, activity);

                if (data instanceof ThreadModel) {
                    ThreadModel selectedThread = (ThreadModel) data;
                    // Action 26 refuses type 3 threads with a toast. Otherwise a text message is
                    // forwarded at once, and any other message type shows a confirm popup with
                    // code 143 and the thread as payload, which onViewClick handles.
                    if (actionType == 26) {
                        if (selectedThread.getThreadType() == 3) {
                            activity.showToastOnUi(R.string.cant_forward_msg_to_room);
                            return;
                        }
                        if (reengMessage != null && reengMessage.getMessageType() == MessageEnums.MessageType.text) {
                            shareListener.onForwardMessage(selectedThread);
                        } else {
                            String name = app.getMessageManager().resolveThreadName(selectedThread);
                            String message = "";
                            // The ChooseContactActivity text names the message type through
                            // buildForwardConfirm, which reads reengMessage. Other hosts use the
                            // generic share_confirm text.
                            if (activity instanceof ChooseContactActivity) {
                                message = buildForwardConfirm(name);
                            } else {
                                message = String.format(resources.getString(R.string.share_confirm), name);
                            }

                            PopupManager.getInstance().showAlertDialog(
                                    activity, "", message,
                                    resources.getString(R.string.ok),
                                    resources.getString(R.string.cancel),
                                    dialogListener,
                                    selectedThread, 143
                            );
                        }
                    } else if (actionType == 28) {
                        // Action 28 sends the song to the thread; nothing happens when no song was
                        // passed in.
                        if (mediaModel != null) {
                            sendToThread(selectedThread, null, mediaModel);
                        }
                    } else if (actionType == 29) {
                        // Action 29 opens the thread only when there are messages to share.
                        if (messageArray != null && !messageArray.getMessages().isEmpty()) {
                            shareListener.onOpenThread(selectedThread);
                        }
                    }
                } else if (data instanceof Contact) {
                    Contact contact = (Contact) data;
                    // Contacts without an id are ignored.
                    if (contact.getId() == null) return;

                    String phoneNumber = contact.getNumber();
                    userManager.reloadAccount();

                    // Sending to the user's own number is refused. currentUserNumber was captured
                    // in readArguments.
                    boolean isOwnNumber = phoneNumber.equals(currentUserNumber);
                    if (isOwnNumber) {
                        activity.showToastOnUiThread(resources.getString(R.string.msg_not_send_me), 0);
                        return;
                    }

                    // Non-app users get the shared-content invite flow instead of a send. The
                    // exception is when both the user and the contact are in network; then
                    // shouldOpenShared is false and the action branches below run.
                    boolean shouldOpenShared = !contact.isAppUser();
                    if (userManager.isInNetwork() && contact.isInNetwork()) {
                        shouldOpenShared = false;
                    }

                    if (shouldOpenShared) {
                        InviteManager.getInstance().openSharedContent(
                                app, activity, contact.getName(),
                                contact.getNumber(), false
                        );
                    } else if (actionType == 26) {
                        // Same rule as the thread branch, but it forwards by number. The confirm
                        // popup uses code 144 with the contact as payload.
                        if (reengMessage != null && reengMessage.getMessageType() == MessageEnums.MessageType.text) {
                            shareListener.onForwardToNumber(phoneNumber);
                        } else {
                            String displayName = contact.getName();
                            String message = "";
                            if (activity instanceof ChooseContactActivity) {
                                message = buildForwardConfirm(displayName);
                            } else {
                                message = String.format(resources.getString(R.string.share_confirm), displayName);
                            }

                            PopupManager.getInstance().showAlertDialog(
                                    activity, "", message,
                                    resources.getString(R.string.ok),
                                    resources.getString(R.string.cancel),
                                    dialogListener, contact, 144
                            );
                        }
                    } else if (actionType == 28) {
                        if (mediaModel != null) {
                            sendToThread(null, contact, mediaModel);
                        }
                    } else if (actionType == 29) {
                        if (messageArray != null && !messageArray.getMessages().isEmpty()) {
                            // Action 29 resolves the contact's thread by number before asking the
                            // host to open it.
                            ThreadModel thread = messageManager.getThreadByNumber(phoneNumber);
                            shareListener.onOpenThread(thread);
                        }
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(app.createRecyclerScroll(null));
    }

    /**
     * Must run after bindViews and readArguments, because it attaches listeners to the views those
     * steps find.
     */
    private void setupListeners() {
        setupSearchListeners();
        setupBackListener();
        setupShareClicks();
        setupMoreChatClick();
    }

    /**
     * Action 28 uses the music hint; every other action uses the plain search hint.
     */
    private void updateSearchHint() {
        if (actionType == 28) {
            searchView.setHint(resources.getString(R.string.search_hint_keeng_together_music));
        } else {
            searchView.setHint(resources.getString(R.string.search));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSearchListeners() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new background search with the untrimmed text, cancelling
                // the running one.
                searchThreads(s.toString());
            }
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(searchView, activity);
            }
            // Returning false lets the default IME action handling continue after the keyboard is
            // hidden.
            return false;
        });

        searchView.setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.showKeyboard(activity, searchView);
            // Returning false lets the touch still reach the view for focus and cursor placement.
            return false;
        });
    }

    private void setupMoreChatClick() {
        moreChatView.setOnClickListener(view -> {
            // Does nothing once the host listener has been cleared on detach.
            if (shareListener == null) return;

            // With action 29 and messages present, a thread is created and opened only when the
            // query is a valid phone number. It returns in every case, so the send below runs only
            // for other actions or when the list is empty.
            if (actionType == 29) {
                if (messageArray != null && !messageArray.getMessages().isEmpty()) {
                    if (ContactManager.getInstance().isValidPhoneNumber(searchQuery)) {
                        ThreadModel newThread = messageManager.createThreadWithNumber(searchQuery);
                        shareListener.onOpenThread(newThread);
                    }
                    return;
                }
            }

            // Sends reengMessage to the typed number through the message manager.
            app.getMessageManager().sendMessageToPhoneNumber(activity, searchQuery, reengMessage);
        });
    }

    private void setupShareClicks() {
        shareOnMediaLayout.setOnClickListener(this::onShareClick);
        shareOnMediaText.setOnClickListener(this::onShareOnMediaClick);
        shareOnMediaImage.setOnClickListener(this::onShareImageClick);
    }

    /**
     * Both rows stay hidden when there is nothing to share (no messages and no reengMessage) or
     * the query is empty, so in action 28 they never show. Example: query "0912345678" is a valid
     * number and the results hold only group threads. Then hasResults is true and hasMatch is
     * false, so the row shows with the number. Any Contact or type 0 thread in the results hides
     * it. No results and a non-number query show the empty note instead.
     */
    private void updateEmptyState(String query, ArrayList<Object> items) {
        boolean hasMessages = messageArray != null && messageArray.getMessages().size() != 0;
        boolean hasReengMessage = reengMessage != null;

        if (!(hasMessages || hasReengMessage) || TextUtils.isEmpty(query)) {
            moreChatView.setVisibility(View.GONE);
            emptyNote.setVisibility(View.GONE);
        } else {
            emptyNote.setVisibility(View.GONE);

            boolean hasResults = items != null && !items.isEmpty();
            boolean hasMatch = hasMatchResult(query, items);

            if (hasResults && !hasMatch) {
                if (ContactManager.getInstance().isValidPhoneNumber(query)) {
                    String moreChatText = String.format(resources.getString(R.string.chat_more), query);
                    moreChatCount.setText(moreChatText);
                    moreChatView.setVisibility(View.VISIBLE);
                } else {
                    moreChatView.setVisibility(View.GONE);
                }
            } else if (!hasResults) {
                if (ContactManager.getInstance().isValidPhoneNumber(query)) {
                    String moreChatText = String.format(resources.getString(R.string.chat_more), query);
                    emptyNote.setVisibility(View.GONE);
                    moreChatCount.setText(moreChatText);
                    moreChatView.setVisibility(View.VISIBLE);
                } else {
                    emptyNote.setVisibility(View.VISIBLE);
                    moreChatView.setVisibility(View.GONE);
                }
            } else {
                moreChatView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancelling the old load first keeps two loads from both starting a search.
     */
    private void startLoadThreads() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadThreadsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The adapter is created lazily here, so the RecyclerView has no adapter until the first
     * search finishes.
     */
    private void showSearchResult(ArrayList<Object> results) {
        if (threadAdapter == null) {
            initAdapter();
        }

        threadAdapter.setItems(results);
        threadAdapter.notifyDataSetChanged();

        updateEmptyState(searchQuery, results);
    }

    /**
     * Returns true at the first Contact or type 0 thread. The query is only checked for emptiness
     * and is never compared with the items.
     */
    public static boolean hasMatchResult(String query, ArrayList<Object> items) {
        if (TextUtils.isEmpty(query) || items == null || items.isEmpty()) {
            return false;
        }

        for (Object item : items) {
            if (item instanceof Contact) {
                return true;
            } else if (item instanceof ThreadModel && ((ThreadModel) item).getThreadType() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Needs this.activity from onAttach. The back, more and search views are looked up on the
     * toolbar view, after the custom search box has been set on it.
     */
    private void bindViews(View rootView, ViewGroup container) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        actionBarView = activity.getToolBar();
        // Inflated without a parent because it becomes the toolbar's custom view.
        View customToolbar = inflater.inflate(R.layout.ab_search_box, null);
        activity.setCustomViewToolBar(customToolbar);

        // attachToRoot is false, so the layout is detached until initAdapter adds it as a footer.
        buttonLayout = inflater.inflate(R.layout.button_layout, container, false);

        backButton = actionBarView.findViewById(R.id.ab_back_btn);
        moreButton = actionBarView.findViewById(R.id.ab_more_btn);
        searchView = actionBarView.findViewById(R.id.ab_search_view);
        recyclerView = rootView.findViewById(R.id.message_list_recycleview);
        shareOnMediaLayout = rootView.findViewById(R.id.layout_share_onmedia);
        shareOnMediaLayout.setVisibility(View.GONE);
        shareOnMediaText = rootView.findViewById(R.id.tvw_share_to_onmedia);
        shareOnMediaImage = rootView.findViewById(R.id.img_share_to_onmedia);
        emptyNote = rootView.findViewById(R.id.message_list_note_empty);
        emptyNote.setText(resources.getString(R.string.not_find));
        emptyNote.setVisibility(View.GONE);

        loadingProgress = rootView.findViewById(R.id.message_list_loading_progressbar);
        loadingProgress.setVisibility(View.GONE);

        KeyboardUtils.setupHideKeyboard(rootView, activity);

        moreChatView = rootView.findViewById(R.id.create_chat_header_chat_more);
        moreChatCount = rootView.findViewById(R.id.create_chat_header_chat_more_number);
        moreChatView.setVisibility(View.GONE);
    }

    /**
     * Returns null when the view or its text is missing; otherwise it returns the trimmed text.
     */
    private String getSearchText() {
        if (searchView == null) return null;
        if (searchView.getText() == null) return null;
        return searchView.getText().toString().trim();
    }

    /**
     * Toggles shareOnMediaLayout and moreButton, so it must run after bindViews. The
     * share-on-media row needs both the argument flag and the settings switch.
     */
    private void readArguments() {
        app = (ApplicationController) activity.getApplicationContext();
        userManager = app.getAccountManager();
        messageManager = app.getMessageManager();
        currentUserNumber = userManager.getPhoneNumber();

        if (getArguments() != null) {
            actionType = getArguments().getInt("action_type");
            threadType = getArguments().getInt("thread_type");
            showShareOnMedia = getArguments().getBoolean("data_show_share_onmedia");

            if (showShareOnMedia && app.getSettingsManager().isOnMediaEnabled()) {
                shareOnMediaLayout.setVisibility(View.VISIBLE);
            } else {
                shareOnMediaLayout.setVisibility(View.GONE);
            }

            // For other hosts, reengMessage and messageArray keep whatever the factory methods set
            // on this instance.
            if (activity instanceof ChooseContactActivity) {
                reengMessage = (ChatMessage2) getArguments()
                        .getSerializable("reeng_message");
                messageArray = (MessageList) getArguments().getSerializable("array_message");
            }
            mediaModel = (MediaModel) getArguments().getSerializable("data_together_music");
        }

        moreButton.setVisibility(View.GONE);
        updateSearchHint();
    }

    private void setupBackListener() {
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    /**
     * Requires a non-null reengMessage. The lowercased title of its type and the target name fill
     * forward_message_confirm.
     */
    private String buildForwardConfirm(String name) {
        MessageEnums.MessageType msgType = reengMessage.getMessageType();
        int typeRes = MessageEnums.MessageType.getTitleRes(msgType);
        String type = resources.getString(typeRes).toLowerCase();
        return String.format(resources.getString(R.string.forward_message_confirm), type, name);
    }

    /**
     * Confirm shares the song to the thread. Cancel sends the music share with the notify flag
     * true only when the thread is not admin. Both paths then report the thread to the host.
     */
    private void checkMusicAndSend(int threadType, ThreadModel thread,
                                   String phoneNumber, String name, MediaModel song) {
        LogHelper.logVerbose(TAG, "goToSelectSongOr ShowError " + musicManager.getSenderJid());

        musicManager.handleInvite(activity, threadType, phoneNumber, name,
                new MusicSessionManager.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        app.getMessageManager().shareMusic(thread, song, activity);
                        shareListener.onThreadUpdated(thread);
                    }

                    @Override
                    public void onCancel() {
                        boolean shouldNotify = !thread.isAdmin();
                        app.getMessageManager().sendMusicShare(thread, song, activity, shouldNotify);
                        shareListener.onThreadUpdated(thread);
                    }
                }
        );
    }

    /**
     * Runs after every load so each new search gets these four comparators from SearchUtils.
     */
    private void initSorters() {
        nameComparator = SearchUtils.getReverseStringComparator();
        timeComparator = SearchUtils.getReverseNameComparator();
        statusComparator = SearchUtils.getNameComparator();
        typeComparator = SearchUtils.getIdComparator();
    }

    private void onShareClick(View view) {
        shareFromMessages();
    }

    private void onShareOnMediaClick(View view) {
        shareFromMessages();
    }

    private void onShareImageClick(View view) {
        shareFromMessages();
    }

    /**
     * Only the first message's type decides the action; types other than text and image do
     * nothing. Text opens the on-media flow with the first message's getStickerItemsText. Image
     * collects that same value from every message into the list. An empty value on the first
     * message stops both paths.
     */
    private void shareFromMessages() {
        if (messageArray == null || messageArray.getMessages().isEmpty()) return;

        ChatMessage2 msg = messageArray.getMessages().get(0);
        if (msg == null || TextUtils.isEmpty(msg.getStickerItemsText())) return;

        if (msg.getMessageType() == MessageEnums.MessageType.text) {
            shareHelper.openOnMediaActivity(
                    msg.getStickerItemsText(),
                    R.string.ga_category_onmedia,
                    R.string.ga_onmedia_action_share_from_other_app,
                    FeedModelOnMedia.ActionFrom.onmedia,
                    new ListenerHolder(this)
            );
        } else if (msg.getMessageType() == MessageEnums.MessageType.image) {
            ArrayList<String> imageUrls = new ArrayList<>();
            for (ChatMessage2 item : messageArray.getMessages()) {
                imageUrls.add(item.getStickerItemsText());
            }
            shareHelper.openImageList(imageUrls);
        }
    }

    /**
     * Also sets the field directly, so the message is available even when readArguments skips it
     * for a non-ChooseContactActivity host.
     */
    public static ShareTargetFragment newInstance(int actionType, int threadType, ChatMessage2 reengMessage) {
        ShareTargetFragment fragment = new ShareTargetFragment();

        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putInt("thread_type", threadType);
        args.putSerializable("reeng_message", reengMessage);

        fragment.reengMessage = reengMessage;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets messageArray directly for the same reason; the bundle copy serves ChooseContactActivity
     * hosts.
     */
    public static ShareTargetFragment newShareInstance(int actionType, int threadType,
                                                        MessageList messageArray, boolean showShareOnMedia) {
        ShareTargetFragment fragment = new ShareTargetFragment();

        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putInt("thread_type", threadType);
        args.putSerializable("array_message", messageArray);
        args.putBoolean("data_show_share_onmedia", showShareOnMedia);

        fragment.messageArray = messageArray;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No thread_type is stored, so readArguments reads the Bundle default of 0 for it.
     */
    public static ShareTargetFragment newMusicInstance(int actionType, MediaModel song) {
        ShareTargetFragment fragment = new ShareTargetFragment();

        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putSerializable("data_together_music", song);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * For a thread, the phone number is its display name only when its type is 0, and null
     * otherwise. For a contact, the type is 0 and the thread is looked up by number. With neither,
     * it returns. Only the thread path records selectedThread, which is saved with the instance
     * state.
     */
    private void sendToThread(ThreadModel thread, Contact contact, MediaModel song) {
        musicManager = app.getMediaManager();

        int threadType;
        String phoneNumber;
        String name;
        ThreadModel targetThread;

        if (thread != null) {
            selectedThread = thread;
            threadType = thread.getThreadType();
            name = app.getMessageManager().resolveThreadName(selectedThread);

            if (thread.getThreadType() == 0) {
                phoneNumber = thread.getDisplayName();
            } else {
                phoneNumber = null;
            }

            targetThread = thread;
        } else if (contact != null) {
            name = contact.getName();
            phoneNumber = contact.getNumber();
            targetThread = app.getMessageManager().getThreadByNumber(contact.getNumber());
            threadType = 0;
        } else {
            return;
        }

        checkMusicAndSend(threadType, targetThread, phoneNumber, name, song);
    }

    /**
     * The host must be ChooseContactActivity or HomeActivityV2, since this.activity is used right
     * after. The host must also implement ShareActionListener, or attaching throws.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        LogHelper.logDebug(TAG, "onAttach :");
        if (activity instanceof ChooseContactActivity) {
            this.activity = (ChooseContactActivity) activity;
        } else if (activity instanceof HomeActivityV2) {
            this.activity = (HomeActivityV2) activity;
        }

        resources = this.activity.getResources();
        shareHelper = new OnMediaClickHandler(this.activity);

        try {
            shareListener = (ShareActionListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        // super.onAttach runs only after the host cast succeeds.
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open list popup is dismissed rather than kept across the configuration change.
        PopupManager.getInstance().dismissListPopup();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_thread_all_message, container, false);
        bindViews(rootView, container);

        readArguments();
        setupListeners();

        // Keeps the soft keyboard hidden when the share-on-media row was requested.
        if (showShareOnMedia) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        shareListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering both listeners and cancelling both tasks means no load or search result
        // updates the list while paused.
        EventDispatcher.getInstance().removeLoadListener(this);
        EventDispatcher.getInstance().removeContactListener(this);
        // Clearing the handler marks the fragment paused; onDataLoaded checks it before
        // registering.
        handler = null;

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
        LogHelper.logDebug(TAG, "onResume");
        handler = new Handler();
        // Routes popup button callbacks back to onViewClick.
        dialogListener = this;

        // Threads load only once app data is ready. Until then only the load listener is
        // registered, and onDataLoaded adds the contact listener later.
        EventDispatcher.getInstance().addLoadListener(this);
        // If data is not ready, only the load listener stays registered, and onDataLoaded starts
        // the load later.
        if (app.isDataReady()) {
            EventDispatcher.getInstance().addContactListener(this);
            startLoadThreads();
        }

        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so restored values replace those readArguments took from the
        // arguments. The share-on-media flag is not restored here.
        if (savedInstanceState != null) {
            actionType = savedInstanceState.getInt("action_type");
            threadType = savedInstanceState.getInt("thread_type");

            if (activity instanceof ChooseContactActivity) {
                reengMessage = (ChatMessage2) savedInstanceState
                        .getSerializable("reeng_message");
                messageArray = (MessageList) savedInstanceState.getSerializable("array_message");
            }

            mediaModel = (MediaModel) savedInstanceState.getSerializable("data_together_music");
            selectedThread = (ThreadModel) savedInstanceState
                    .getSerializable("thread_message");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same keys as the arguments, plus thread_message for the thread picked for a
        // song.
        outState.putInt("action_type", actionType);
        outState.putInt("thread_type", threadType);
        outState.putSerializable("reeng_message", reengMessage);
        outState.putSerializable("array_message", messageArray);
        outState.putSerializable("data_together_music", mediaModel);
        outState.putSerializable("thread_message", selectedThread);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        PopupManager.getInstance().dismissListPopup();
        super.onStop();
    }

    @Override
    public void onListLoaded(ArrayList<Contact> friends) {
        // Only redraws the current rows on the handler's thread; it starts no new search.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (threadAdapter != null) {
                    threadAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSizeChanged(int size) {

    }

    @Override
    public void onDataLoaded() {
        if (handler == null) return;
        // Registers the contact listener and starts the load, the same steps onResume takes when
        // data is already ready.
        EventDispatcher.getInstance().addContactListener(this);
        startLoadThreads();
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefreshEnd() {

    }

    @Override
    public void onViewClick(View view, Object data, int code) {
        // 143: confirm forward to a thread, 144: confirm forward to a phone number
        if (code == 143) {
            // data is the payload given to showAlertDialog: the thread for 143, the contact for
            // 144.
            ThreadModel thread = (ThreadModel) data;
            shareListener.onForwardMessage(thread);
        } else if (code == 144) {
            Contact contact = (Contact) data;
            shareListener.onForwardToNumber(contact.getNumber());
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadThreadsTask extends AsyncTask<Void, Void, ArrayList<ThreadModel>> {

        /**
         * Inner task reading actionType and messageManager from the fragment. Action 28 keeps only
         * type 0 threads; other actions drop type 3 threads. Both need canDisplayFor, and the
         * result is sorted with the thread comparator. It returns null when the manager has no
         * threads and an empty list on any exception.
         */
        protected ArrayList<ThreadModel> doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();

            try {
                ArrayList<ThreadModel> filteredThreads = new ArrayList<>();

                if (messageManager.getThreads() != null && !messageManager.getThreads().isEmpty()) {
                    for (ThreadModel thread : messageManager.getThreads()) {
                        if (actionType == 28) {
                            if (thread.getThreadType() != 0) {
                                continue;
                            }
                            if (thread.canDisplayFor(messageManager)) {
                                filteredThreads.add(thread);
                            }
                        } else {
                            if (thread.getThreadType() == 3) {
                                continue;
                            }
                            if (thread.canDisplayFor(messageManager)) {
                                filteredThreads.add(thread);
                            }
                        }
                    }

                    if (!filteredThreads.isEmpty()) {
                        Collections.sort(filteredThreads, ContactComparators.getThreadComparator());
                    }

                    LogHelper.logVerbose(TAG, "InitThreadList doinBackground take " +
                            (System.currentTimeMillis() - startTime) + " ms");

                    return filteredThreads;
                }
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
                return new ArrayList<>();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ThreadModel> threads) {
            super.onPostExecute(threads);
            // Stores the threads, takes the current trimmed search text and builds the sorters.
            // Then it searches, so the list fills even when the query is empty.
            threadList = threads;
            searchQuery = getSearchText();
            initSorters();
            searchThreads(searchQuery);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * An AsyncTask can execute only once, so each query gets a fresh task loaded with the current
     * threads and comparators.
     */
    private void searchThreads(String query) {
        searchQuery = query;

        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        searchTask = new SearchThreadTask(app);
        searchTask.addThreads(threadList);
        searchTask.setStatusComparator(statusComparator);
        searchTask.setTypeComparator(typeComparator);
        searchTask.setTimeComparator(timeComparator);
        searchTask.setNameComparator(nameComparator);
        searchTask.setResultListener(new SearchResultListener() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onResults(String searchKeyword, ArrayList<Object> results) {
                searchQuery = searchKeyword;
                showSearchResult(results);
            }
        });
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchQuery);
    }

    private void initAdapter() {
        // The adapter is wrapped in HeaderFooterAdapter so the footer can be added for action 20.
        threadAdapter = new MessageListAdapter2(activity, 6, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        headerAdapter = new HeaderFooterAdapter(threadAdapter);
        recyclerView.setAdapter(headerAdapter);

        if (actionType == 20) {
            RecyclerUtils.addFooter(recyclerView, buttonLayout);
        }

        setAdapterListener();
    }

    /**
     * Implemented by the host activity. onAttach casts to it, and onDetach drops it.
     */
    public interface ShareActionListener {
        void onForwardMessage(ThreadModel thread);

        void onForwardToNumber(String number);

        void onOpenThread(ThreadModel thread);

        void onThreadUpdated(ThreadModel thread);
    }

    /**
     * Called on the main thread: onSearchStart before the search runs, onResults after it
     * finishes.
     */
    private interface SearchResultListener {
        void onSearchStart();

        void onResults(String keyword, ArrayList<Object> result);
    }
}
