/*
 * Shows the messages of one chat thread that match a keyword the user types into a search dialog.
 * When the view is created, the fragment binds an adapter to the thread and then opens the dialog.
 * Each search result from the dialog goes through onSearch to filterMessages. That method fetches
 * candidates from the message manager, keeps the ones whose text contains the keyword, switches
 * between the result and empty views, and refreshes the list. Taps on rows and on avatars are
 * turned into calls on the SearchResultListener given to newInstance. That listener and
 * selectedIds are set on the instance rather than in the arguments bundle, so only the thread id
 * and group flag live in the arguments.
 */
package app.chat2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.chat3.ThreadSearchAdapter;
import app.dialog.SearchDialog;
import app.message.MessageManager;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.CusRelativeLayout;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchMessageResultsFragment extends Fragment implements SearchDialog.SearchListener, ThreadSearchAdapter.SearchClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SearchMessageResultsFragment";

    /**
     * Navigation callbacks the host implements. Row taps call onSearchResultClick with the current
     * keyword, and avatar taps call openFriendProfile, openStrangerChat or onNewChat.
     */
    public interface SearchResultListener {
        void openThread(int threadId, int threadIsGroup, String phoneNumber);

        void openStrangerChat(StrangerChatInfo strangerInfo, String phoneNumber, String nickName);

        void openFriendProfile(String phoneNumber);

        void onNewChat(String phoneNumber);

        void onThreadSelected(ThreadModel threadModel);

        void onSearchResultClick(String keyword, ChatMessage2 message);
    }


    private CusRelativeLayout rootView;
    private ListView resultsListView;
    private View searchLayout;
    private TextView descriptionView;
    private TextView emptyView;
    private int threadId;
    private int threadIsGroup;
    /**
     * Starts as an empty string, so a row tap before any search passes "" rather than null to
     * onSearchResultClick.
     */
    private String keyword = "";
    private ApplicationController app;
    private MessageManager messageManager;
    private ThreadSearchAdapter adapter;
    /**
     * This is the same list object the adapter receives in initList. filterMessages clears and
     * refills it in place, so the adapter sees the new rows once notifyDataSetChanged runs.
     */
    private ArrayList<ChatMessage2> filteredMessages;
    private SearchResultListener listener;
    private ArrayList<Integer> selectedIds;

    private int chatCategoryResId;
    private ThreadModel thread;

    public static SearchMessageResultsFragment newInstance(int threadId, int threadIsGroup, SearchResultListener listener, ArrayList<Integer> selectedIds) {
        SearchMessageResultsFragment fragment = new SearchMessageResultsFragment();
        Bundle args = new Bundle();
        args.putInt("id", threadId);
        args.putInt("THREAD_IS_GROUP", threadIsGroup);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.selectedIds = selectedIds;
        return fragment;
    }

    public void onMessageSelected(ChatMessage2 message) {
        if (listener != null) {
            listener.onSearchResultClick(keyword, message);
        }
    }

    /**
     * Exactly one of the result layout and the empty label is shown. The description is formatted
     * with the current keyword only when there are results, for example "hi" is inserted into the
     * search_message_results_description string.
     */
    public void showEmptyState(boolean isEmpty) {
        if (searchLayout != null) {
            searchLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        if (!isEmpty) {
            descriptionView.setText(getString(R.string.search_message_results_description, keyword));
        }
    }

    /**
     * Looks up the thread only if none is cached. If the lookup fails, no adapter is built, so
     * later onSearch calls do nothing and filterMessages returns early.
     */
    public void initList() {
        if (resultsListView != null) {
            resultsListView.setOnItemClickListener(this);
        }
        if (thread == null) {
            thread = messageManager.getThreadById(threadId);
        }
        if (thread == null) {
            return;
        }
        adapter = new ThreadSearchAdapter(app, this);
        filteredMessages = new ArrayList<>();
        adapter.setMessages(filteredMessages);
        adapter.setConversation(thread);
        resultsListView.setAdapter(adapter);
    }

    /**
     * The host activity must be a BaseSlidingFragmentActivity, or this cast throws. The fragment
     * itself receives the search result through onSearch.
     */
    public void showSearchDialog(boolean cancelable) {
        new SearchDialog((BaseSlidingFragmentActivity) getActivity(), cancelable, this).show();
    }

    /**
     * The keyword is stored only when an adapter exists, so searches made before initList has
     * built one are ignored.
     */
    @Override
    public void onSearch(String key) {
        if (adapter != null) {
            adapter.setKeyword(key);
            this.keyword = key;
            filterMessages(key);
        }
    }

    @Override
    public void onAttach(Context mActivity) {
        super.onAttach(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(TAG, "onCreate");
        // Requires the application object to be an ApplicationController. The message manager
        // taken from it is used by initList and filterMessages.
        this.app = (ApplicationController) getContext().getApplicationContext();
        this.messageManager = app.getMessageManager();
        if (getArguments() != null) {
            this.threadId = getArguments().getInt("id");
            this.threadIsGroup = getArguments().getInt("THREAD_IS_GROUP");
        }
        chatCategoryResId = R.string.ga_category_chat_screen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of fragment_search_message_results must be a CusRelativeLayout for this cast to
        // succeed.
        this.rootView = (CusRelativeLayout) inflater.inflate(R.layout.fragment_search_message_results, container, false);
        this.resultsListView = this.rootView.findViewById(R.id.person_chat_search_results);
        this.searchLayout = this.rootView.findViewById(R.id.search_layout);
        this.descriptionView = this.rootView.findViewById(R.id.tv_search_description);
        this.emptyView = this.rootView.findViewById(R.id.tvDataEmpty);
        // default hide search description and empty view
        this.searchLayout.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        // Runs after the views are looked up, because initList attaches the click listener and the
        // adapter to resultsListView.
        initList();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.clearListener();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dropping the listener here means any later tap is ignored, because every use of listener
        // checks it for null first.
        this.listener = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against filteredMessages itself, so a stale or out-of-range tap
        // is ignored instead of throwing.
        if (filteredMessages != null && position >= 0 && position < filteredMessages.size()) {
            ChatMessage2 message = filteredMessages.get(position);
            onMessageSelected(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog opens every time the view is created. It is cancelable here, and its result
        // comes back through onSearch.
        showSearchDialog(true);
    }

    /**
     * Picks a destination in order: a saved contact opens the profile, then stored stranger info
     * opens a stranger chat. Otherwise a group thread (threadIsGroup 1) starts a new chat. A
     * one-to-one thread opens a stranger chat when both number and name are present, and a new
     * chat when either is missing.
     */
    @Override
    public void onAvatarClick(String numberJid, String nameClicked) {
        if (listener == null) {
            return;
        }
        LogHelper.logDebug(TAG, "onFriendAvatarClick:---numberJid-> " + numberJid
                + " friendName: " + nameClicked);
        /**
         * Trường hợp click vào contact trong list phonebook friends
         */
        Contact contact = app.getContactManager().getPhoneNumberByNumber(numberJid);
        if (contact != null) {
            listener.openFriendProfile(contact.getPhoneNumber());
        } else {
            /**
             * Trường hợp click vào ai đã từng chat mà contact Ko có trong list.
             * Lấy từ db strangerInfo
             */
            StrangerChatInfo strangerInfo = app.getPushManager()
                    .getStrangerInfo(numberJid);
            if (strangerInfo != null) {
                listener.openStrangerChat(strangerInfo, null, null);
            } else {
                if (threadIsGroup == 1) {
                    listener.onNewChat(numberJid);
                } else {
                    if (!TextUtils.isEmpty(numberJid) && !TextUtils.isEmpty(nameClicked)) {
                        listener.openStrangerChat(null, numberJid, nameClicked);
                    } else {
                        listener.onNewChat(numberJid);
                    }

                }
            }
        }
    }

    /**
     * Clears the previous results first, so every search replaces the list rather than adding to
     * it. Candidates come from the manager by threadId and are then checked again here. Only
     * non-null messages with non-empty text that contains the keyword, ignoring case, are kept.
     * For example, keyword "Hi" keeps "oh hi there".
     */
    public void filterMessages(String keyword) {
        if (thread == null || keyword == null) {
            return;
        }
        if (filteredMessages == null) {
            filteredMessages = new ArrayList<>();
        }
        filteredMessages.clear();
        CopyOnWriteArrayList<ChatMessage2> searchResults = messageManager.getMessages(threadId, keyword);
        if (searchResults != null && !searchResults.isEmpty()) {
            for (ChatMessage2 message : searchResults) {
                if (message != null && !TextUtils.isEmpty(message.getText()) && message.getText().toLowerCase().contains(keyword.toLowerCase())) {
                    filteredMessages.add(message);
                }
            }
        }
        // The empty state is updated before the adapter refresh, so the description already shows
        // the new keyword when the rows are redrawn.
        showEmptyState(filteredMessages.isEmpty());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishes the host activity only while the fragment is attached.
     */
    public void finishHost() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
