/*
 * Shows, inside MessageDetailActivity, who has received one selected message. The activity's
 * toolbar serves as the header. Thread id, message id and an action-bar status string arrive as
 * arguments. onCreateView binds toolbar and list views, and onResume registers with
 * EventDispatcher. Once app data is ready, either right away in onResume or later in onDataLoaded,
 * the fragment adds itself as a thread listener and calls loadMessageState. That method shows
 * either one "sent/delivered/seen" line or a per-member list built from getSharedFriends, with
 * pending entries first and delivered entries after. Contact, member and refresh callbacks post
 * header updates through a Handler created in onResume and cleared in onDestroy.
 */
package app.chat2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import adapter.StatusMessageAdapter;

import app.callbacks.ListLoadListener;
import app.callbacks.MemberListener;
import app.callbacks.RefreshListener;
import app.helper.ContactComparators;
import app.helper.EventDispatcher;
import app.helper.TimeUtils;
import app.message.ContactBusiness;
import app.message.MessageManager;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.MessageDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class StatusMessageFragment extends Fragment implements MemberListener, RefreshListener, ListLoadListener {
    private static final String TAG = "StatusMessageFragment";

    private ApplicationController app;
    private MessageManager messageManager;
    /**
     * Set in onAttach, which casts the host, so the fragment only works inside a
     * MessageDetailActivity. Its toolbar supplies the header views.
     */
    private MessageDetailActivity activity;
    private ContactBusiness contactManager;
    private Resources resources;

    private ProgressLoading loadingBar;
    private View profileLayout;
    private View backLayout;
    private EllipsisTextView titleView;
    private TextView statusTextView;
    private ListView resultsList;
    private TextView sentTextView;

    private ThreadModel thread;
    private int threadId;
    private int messageId;
    private int threadType;
    private ChatMessage2 message;

    private StatusMessageAdapter adapter;
    /**
     * Rebuilt from scratch on every loadMessageList call and then handed to the adapter.
     */
    private ArrayList<ChatMessage> statusMessages;

    /**
     * Subtitle text for one-to-one threads. When it is null or empty, updateHeader hides the
     * status line.
     */
    private String abStatus;

    /**
     * Created in onResume and set to null in onDestroy. Most callbacks check it before posting, so
     * work arriving before onResume or after destroy is dropped.
     */
    private Handler handler;


    /**
     * Matches on sender only, so a message counts as a duplicate as soon as any list entry has the
     * same sender, whatever its status. Each list entry's sender must be non-null, because equals
     * is called on it.
     */
    private boolean isDuplicate(ChatMessage message, ArrayList<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        for (ChatMessage msg : messages) {
            if (msg.getSender().equals(message.getSender())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the single row used when getSharedFriends returns nothing. The sender is the first
     * member id, or "" if the thread has no members. Status and time are copied from the selected
     * message. For example, members ["a","b"] give sender "a".
     */
    private ChatMessage createPlaceholder() {
        int status = message.getStatus();
        long time = message.getTimestamp();
        String sender = "";
        if (thread.getMemberIds() != null && thread.getMemberIds().size() > 0) {
            sender = thread.getMemberIds().get(0);
        }
        ChatMessage messageCreated = new ChatMessage();
        messageCreated.setSender(sender);
        messageCreated.setStatus(status);
        messageCreated.setTime(time);
        return messageCreated;
    }

    /**
     * Thread types 1 and 4 show the resolved thread name and the member names, and type 4 also
     * adds a broadcast icon at the right of the title. Type 0 shows the contact name for the
     * display number. Any other type leaves the header unchanged.
     */
    private void updateHeader() {
        if (this.threadType == 1) {
            this.statusTextView.setVisibility(View.VISIBLE);
            this.titleView.setText(app.getMessageManager().resolveThreadName(this.thread));
            String memberText = this.contactManager.getNamesText(this.thread.getMemberIds());
            this.statusTextView.setText(memberText);
        } else if (this.threadType == 0) {
            String phoneNumber = this.thread.getDisplayName();
            String contactName = this.messageManager.getContactName(phoneNumber);
            this.titleView.setText(contactName);
            if (TextUtils.isEmpty(this.abStatus)) {
                this.statusTextView.setVisibility(View.GONE);
            } else {
                this.statusTextView.setVisibility(View.VISIBLE);
                this.statusTextView.setText(this.abStatus);
            }
        } else if (this.threadType == 4) {
            this.statusTextView.setVisibility(View.VISIBLE);
            this.titleView.setText(app.getMessageManager().resolveThreadName(this.thread));
            String memberText = this.contactManager.getNamesText(this.thread.getMemberIds());
            this.statusTextView.setText(memberText);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ab_broadcast, 0);
        }
    }

    /**
     * Most header views belong to the host toolbar rather than to rootView. The toolbar must
     * contain every id looked up here. The call, attachment and video buttons are hidden while
     * this fragment is shown.
     */
    private void bindViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        this.resultsList = rootView.findViewById(R.id.status_message_listview);
        this.loadingBar = rootView.findViewById(R.id.fragment_loading_progressbar);
        this.sentTextView = rootView.findViewById(R.id.status_message_sent_txt);
        View toolBar = this.activity.getToolBar();
        this.titleView = toolBar.findViewById(R.id.ab_title);
        this.statusTextView = toolBar.findViewById(R.id.ab_status_text);
        ImageButton callBtn = toolBar.findViewById(R.id.message_menu_call);
        ImageButton attachmentBtn = toolBar.findViewById(R.id.message_menu_attach);
        AppCompatImageView videoCallBtn = toolBar.findViewById(R.id.message_menu_video_call);
        this.profileLayout = toolBar.findViewById(R.id.ab_profile_chat_layout);
        this.backLayout = toolBar.findViewById(R.id.ab_back_layout);
        callBtn.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);
        attachmentBtn.setVisibility(View.GONE);
        videoCallBtn.setVisibility(View.GONE);
    }

    /**
     * The arguments are read again on every call and overwrite any values restored in
     * onActivityCreated. If the thread or the message cannot be found, the method returns and
     * leaves the views untouched.
     */
    private void loadMessageState() {
        if (getArguments() != null) {
            this.threadId = getArguments().getInt("thread_id");
            this.messageId = getArguments().getInt("id");
            this.abStatus = getArguments().getString("ab_status");
        }
        this.thread = this.messageManager.getThreadById(this.threadId);
        this.message = this.messageManager.getMessageById(this.messageId, thread);
        if (this.thread == null || this.message == null) {
            return;
        }
        this.threadType = this.thread.getThreadType();
        updateHeader();
        // A single text line replaces the list for thread types 0 and 2, or whenever the message
        // status is 1. The label depends on status: 1 gives "sent", 3 gives "delivered", and
        // anything else gives "seen". For example, a type-1 group message with status 1 still
        // shows "sent" and the formatted time.
        if (this.threadType == 0 || this.threadType == 2 ||
                message.getStatus() == 1) {
            this.resultsList.setVisibility(View.GONE);
            this.sentTextView.setVisibility(View.VISIBLE);

            if (message.getStatus() == 1) {
                String messageTime = TimeUtils.formatTime(
                        message.getTimestamp());
                String sentString = this.resources.getString(R.string.sent) + " " + messageTime;
                this.sentTextView.setText(sentString);
            } else if (message.getStatus() == 3) {
                String messageTime = TimeUtils.formatTime(
                        message.getTimestamp());
                String deliveredString = this.resources.getString(R.string.delivered) + " " + messageTime;
                this.sentTextView.setText(deliveredString);
            } else {
                String messageTime = TimeUtils.formatTime(
                        message.getTimestamp());
                String seenString = this.resources.getString(R.string.seen) + " " + messageTime;
                this.sentTextView.setText(seenString);
            }
        } else {
            this.resultsList.setVisibility(View.VISIBLE);
            this.sentTextView.setVisibility(View.GONE);
            loadMessageList();
        }
    }

    /**
     * Returns null for an empty set. When there are no pending entries, every entry in the set is
     * returned, whatever its status. Otherwise only status-3 entries whose sender is not among the
     * pending ones are kept. Both paths sort with the ContactComparators comparator.
     */
    private ArrayList<ChatMessage> filterDeliveredMessages(HashSet<ChatMessage> messageSet, ArrayList<ChatMessage> pendingMessages) {
        if (messageSet == null || messageSet.isEmpty()) {
            return null;
        }
        if (pendingMessages == null || pendingMessages.isEmpty()) {
            ArrayList<ChatMessage> deliveredMessages = new ArrayList<>(messageSet);
            if (!deliveredMessages.isEmpty()) {
                Collections.sort(deliveredMessages, ContactComparators.getComparator());
            }
            return deliveredMessages;
        }
        ArrayList<ChatMessage> deliveredMessages = new ArrayList<>();
        for (ChatMessage message : messageSet) {
            if (message.getStatus() == 3) {
                if (!isDuplicate(message, pendingMessages)) {
                    deliveredMessages.add(message);
                }
            }
        }
        if (!deliveredMessages.isEmpty()) {
            Collections.sort(deliveredMessages, ContactComparators.getComparator());
        }
        return deliveredMessages;
    }

    /**
     * Keeps the status-8 entries, sorted with the same comparator as the delivered list, and
     * returns null for an empty set.
     */
    private ArrayList<ChatMessage> filterPendingMessages(HashSet<ChatMessage> messageSet) {
        if (messageSet == null || messageSet.isEmpty()) {
            return null;
        }
        ArrayList<ChatMessage> pendingMessages = new ArrayList<>();
        for (ChatMessage message : messageSet) {
            if (message.getStatus() == 8) {
                pendingMessages.add(message);
            }
        }
        if (!pendingMessages.isEmpty()) {
            Collections.sort(pendingMessages, ContactComparators.getComparator());
        }
        return pendingMessages;
    }

    /**
     * getSharedFriends must return a non-null list, because building the HashSet from null throws.
     * The set also removes duplicates as ChatMessage defines equality. For example, entries (8,
     * A), (3, A) and (3, B) give pending [A] and delivered [B]. The placeholder row is added only
     * when the fetched list itself was empty.
     */
    private void loadMessageList() {
        ArrayList<ChatMessage> friendMessages = this.messageManager.getSharedFriends(this.message);
        HashSet<ChatMessage> messageSet = new HashSet<>(friendMessages);
        ArrayList<ChatMessage> pendingMessages = filterPendingMessages(messageSet);
        ArrayList<ChatMessage> deliveredMessages = filterDeliveredMessages(messageSet, pendingMessages);
        // Tin nhắn Status được tạo mới (để đồng bộ format với tin nhắn Pending & Delivered)
        // - Fake sender (member đầu tin trong danh sách member)
        // - Fake status (của tin nhắn được chọn)
        // - Fake timestamp (timestamp của tin nhắn được chọn)
        this.statusMessages = new ArrayList<>();
        // Tin nhắn Pending (đầu tiên)
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            statusMessages.addAll(pendingMessages);
        }
        // Tin nhắn Delivered (tiếp theo)
        if (deliveredMessages != null && !deliveredMessages.isEmpty()) {
            statusMessages.addAll(deliveredMessages);
        }
        if (friendMessages.isEmpty()) {
            ChatMessage messageCreated = createPlaceholder();
            statusMessages.add(messageCreated);
        }
        showMessages();
    }

    /**
     * These keys are the same ones read in loadMessageState and written in onSaveInstanceState.
     */
    public static StatusMessageFragment newInstance(int threadId, int messageId, String abStatus) {
        StatusMessageFragment fragment = new StatusMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("thread_id", threadId);
        bundle.putInt("id", messageId);
        bundle.putString("ab_status", abStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The adapter is created once. Later loads, from onResume and onDataLoaded, swap in the new list
     * instead of building a new adapter.
     */
    private void showMessages() {
        if (this.adapter == null) {
            // threadType is passed only when the adapter is built. Later loads go through setData
            // and do not pass the type again.
            this.adapter = new StatusMessageAdapter(this.activity, this.statusMessages, this.threadType);
            resultsList.setAdapter(adapter);
        } else {
            this.adapter.setData(statusMessages);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (savedState != null) {
            this.threadId = savedState.getInt("thread_id");
            this.messageId = savedState.getInt("id");
            this.abStatus = savedState.getString("ab_status");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast fails unless the host is a MessageDetailActivity. onCreateView depends on this
        // field, so attachment must happen first.
        this.activity = (MessageDetailActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_message, container, false);
        // Managers and resources are taken from the host here rather than in onCreate, so they are
        // ready before bindViews and before any callback that uses them.
        this.app = (ApplicationController) this.activity.getApplicationContext();
        this.messageManager = this.app.getMessageManager();
        this.contactManager = this.app.getContactManager();
        this.resources = this.activity.getResources();
        bindViews(rootView, inflater, container);
        // Runs after bindViews, because it sets click handlers on profileLayout and backLayout,
        // which bindViews looks up.
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.logVerbose(TAG, "onDestroy");
        this.handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Removes the same two EventDispatcher registrations that onResume adds.
        EventDispatcher.getInstance().removeLoadListener(this);
        EventDispatcher.getInstance().removeContactListener(this);
        // This pairs with addThreadListener in onResume and onDataLoaded, so the fragment gets no
        // thread events while paused.
        this.messageManager.removeThreadListener(this);
        super.onPause();
        LogHelper.logVerbose(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventDispatcher.getInstance().addLoadListener(this);
        EventDispatcher.getInstance().addContactListener(this);
        LogHelper.logVerbose(TAG, "onResume");
        // The Handler is kept across pause and resume and recreated only after onDestroy has
        // cleared it.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Before the app data is ready, only the spinner is shown. onDataLoaded later registers the
        // thread listener and loads the state.
        if (this.app.isDataReady()) {
            this.loadingBar.setVisibility(View.GONE);
            this.messageManager.addThreadListener(this);
            loadMessageState();
        } else {
            this.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("thread_id", this.threadId);
        savedInstanceState.putInt("id", this.messageId);
        savedInstanceState.putString("ab_status", this.abStatus);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        LogHelper.logVerbose(TAG, "onStop");
        super.onStop();
    }

    private void bindBackButton() {
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusMessageFragment.this.activity.onBackPressed();
            }
        });
    }

    private void bindListeners() {
        bindBackButton();
        // A handler with no action, so taps on the toolbar profile area do nothing while this
        // fragment is shown.
        this.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to do
            }
        });
    }

    @Override
    public void onListLoaded(ArrayList<Contact> arrContact) {
        if (this.handler == null || this.thread == null) {
            return;
        }
        if (this.threadType == 0) {
            String threadNumber = this.thread.getDisplayName();
            Iterator threadName = arrContact.iterator();

            do {
                if (!threadName.hasNext()) {
                    return;
                }

                Contact contact = (Contact) threadName.next();
                if (threadNumber != null && threadNumber.equals(contact.getJidNumber())) {
                    this.handler.post(new Runnable() {
                        public void run() {
                            StatusMessageFragment.this.updateHeader();
                        }
                    });
                    break;
                }
            } while (true);
        }

    }

    @Override
    public void onSelectMember(ThreadModel thread, int type) {
        if (this.thread == null) {
            return;
        }
        if (thread.getThreadId() != this.thread.getThreadId()) {
            return;
        }

        if (type == 201) {
            this.handler.post(new Runnable() {
                public void run() {
                    StatusMessageFragment.this.statusTextView.setText(StatusMessageFragment.
                            this.contactManager.getNamesText(StatusMessageFragment.this.thread.getMemberIds()));
                }
            });
        } else if (type == 200) {
            this.handler.post(new Runnable() {
                public void run() {
                    StatusMessageFragment.this.titleView.setText(StatusMessageFragment.
                            this.app.getMessageManager().resolveThreadName(StatusMessageFragment.this.thread));
                }
            });
        }

    }

    @Override
    public void onSizeChanged(int type) {

    }

    @Override
    public void onDataLoaded() {
        if (this.handler == null) {
            return;
        }

        this.messageManager.addThreadListener(this);
        this.handler.post(new Runnable() {
            public void run() {
                StatusMessageFragment.this.loadingBar.setVisibility(View.GONE);
                loadMessageState();
            }
        });
    }

    @Override
    public void onGroupChanged(String groupId, boolean leaderChanged) {

    }

    @Override
    public void onRefreshStart() {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    StatusMessageFragment.this.updateHeader();
                }
            });
        }
    }

    @Override
    public void onRefreshEnd() {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    StatusMessageFragment.this.updateHeader();
                }
            });
        }
    }
}
