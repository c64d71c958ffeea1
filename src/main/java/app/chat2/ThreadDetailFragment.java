/*
 * Shows one chat thread's messages and sends new ones into it, working against MessageManager as
 * the store. onAttach takes the activity, application and store, and onCreate then resolves the
 * thread and any messages to forward from the arguments. onCreateView binds the views and loads
 * the newest page. Store events (messageEvents, active from onStart to onStop, plus the
 * MemberListener calls) append, redraw or drop rows. Outgoing messages are built per type and go
 * either through send (store sendMessage) or through upload (store insert plus media upload); both
 * end in appendMessage. The shared state is the messages list with its paging window (messageIds,
 * loadedFrom), and the replyMessage and editMessage fields read by sendText.
 */
package app.chat2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.MessageList;
import com.jalrolix.mocha.database.model.NameDescription;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.KeyboardOffsetManager;
import com.jalrolix.mocha.ui.ReactionPopup;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import adapter.EmoticonBaseAdapter;
import adapter.ThreadDetailAdapter;
import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.callbacks.MediaPickListener;
import app.callbacks.MemberListener;
import app.callbacks.MessageSelectListener;
import app.callbacks.ThreadEventListener;
import app.call.model.CallMessageHandler;
import app.call.model.MusicMessage;
import app.chat.ChatManager;
import app.chat.message.FileMessage;
import app.chat.message.ImageMessage;
import app.chat.message.LixiMessage;
import app.chat.message.ReplyMessage;
import app.chat.message.ShareContactMessage;
import app.chat.message.ShareLocationMessage;
import app.chat.message.ShareVideoMessage;
import app.chat.message.TextMessage;
import app.chat.message.VoicemailMessage;
import app.dialog.ConfirmDeleteDialog;
import app.dialog.LixiOpenDialog;
import app.dialog.SetTimerDialog;
import app.chat.message.VoiceStickerMessage;
import app.chat.media.EmoticonPanel;
import app.sticker.StickerPlayer;
import app.chat.media.VoiceMailRecorderView;
import app.chat.room.ReportApi;
import app.stickers.DefaultStickers;
import app.helper.DomainConfig;
import app.helper.FileUtils;
import app.helper.KeyboardUtils;
import app.helper.LuckyWheelManager;
import app.helper.MoneyFormatter;
import app.helper.NoteMessageHelper;
import app.helper.TimeUtils;
import app.image.ImageInfo;
import app.image.ImageLoader;
import app.message.CallManager;
import app.message.ContactBusiness;
import app.message.MessageManager;
import app.notification.MessageNotifier;
import app.util3.LogHelper;
import app.util4.ShareUtils;
import app.xmpp.PacketInfo;
import chat.callback.ChatCallback;
import chat.ui.DeleteMessageDialog;
import app.helper.MessageHelper;
import constants.MessageEnums;

/**
 * The conversation screen of one thread inside ChatActivity: the message list, the input bar with
 * its attachment and sticker panels, the reply bar and the multi-select mode. Messages picked in other screens
 * (images, files, contacts, locations) come back through MediaPickListener; screens that the
 * activity opens (message detail, map, profile, dialer, mail) go through ThreadDetailListener.
 */
public class ThreadDetailFragment extends Fragment implements ChatItemListener, CodeListener,
        TagMocha.OnClickTag, MessageSelectListener, MediaPickListener, MemberListener {
    private static final String TAG = "ThreadDetailFragment";
    /** Messages loaded per page, at the start and on each load-more. */
    private static final int PAGE_SIZE = 20;
    /** Request code ChatActivity handles as "forward this message" (ChooseContactActivity's action type 26). */
    private static final int REQUEST_FORWARD = 26;

    /**
     * The rows the adapter shows; the same list object is handed to the adapter in onCreateView,
     * so changing it and calling notifyDataSetChanged is how the list redraws.
     * messageEvents.onMessageUpdated changes it without posting to the UI thread, and a
     * CopyOnWriteArrayList lets another thread iterate over it while that happens without failing.
     */
    private final CopyOnWriteArrayList<ChatMessage2> messages = new CopyOnWriteArrayList<>();
    private ApplicationController application;
    private StickerPlayer stickerPlayer;
    private BaseSlidingFragmentActivity activity;
    private MessageManager messageManager;
    private ThreadDetailListener listener;
    private ThreadModel thread;
    /**
     * Read from the arguments in onCreate and used to look up the thread, page ids and store
     * events; messageEvents ignores updates whose thread id differs from this one.
     */
    private int threadId;
    /**
     * The checks in this class treat 0 as a one-to-one chat and 1 as a group, and they give 4 a
     * broadcast icon in the header; other values get neither calls nor the person-only options.
     */
    private int threadType;
    /** Message ids of the thread, oldest first; the list shows the tail from loadedFrom on. */
    private ArrayList<Integer> messageIds = new ArrayList<>();
    /**
     * Index into messageIds of the oldest loaded message. Once it reaches 0 the start of the
     * thread is loaded and onLoadMore returns without doing anything.
     */
    private int loadedFrom = 0;
    /** Messages handed over by the activity to forward into this thread once it is shown. */
    private ArrayList<ChatMessage2> pendingForward;

    private ListView listView;
    private ThreadDetailAdapter adapter;
    private EditText inputText;
    private View sendButton;
    private View attachButton;
    private View inputLayout;
    private View attachPanel;
    private View stickerLayout;
    private EmoticonPanel emoticonPanel;
    private View voiceMailLayout;
    private VoiceMailRecorderView voiceMailRecorderView;
    private View replyBar;
    private TextView replyText;
    private TextView contactBanner;
    /** The header's name and status, as the message info screen shows them (StatusMessageFragment). */
    private EllipsisTextView titleView;
    private TextView statusView;
    /** Shows while the friend types: each typing event keeps it up for TYPING_SHOWN_MS more. */
    private TextView typingView;
    private static final int TYPING_SHOWN_MS = 5000;
    private ImageView backgroundImage;
    /**
     * Kept so that closeInputPanel and onReaction can dismiss the options list while it is
     * showing.
     */
    private AlertDialog optionsDialog;
    /**
     * Created in onCreate on the main thread, so its posts (typing indicator, background picture)
     * run on the UI thread.
     */
    private Handler handler;

    /**
     * Set by onQuote and read by sendText to attach a quote; hideBottomPanel clears it together
     * with editMessage.
     */
    private ChatMessage2 replyMessage;
    /** My message that the input's text replaces when sent (onEdit), until the bar above the input closes. */
    private ChatMessage2 editMessage;
    /**
     * Changed only in togglePanel; while true the input bar is hidden and the adapter is in
     * selection mode.
     */
    private boolean selectMode = false;
    /**
     * With friend true and operatorNotFriend false the contact banner stays hidden until
     * onGsmModeChanged reports otherwise.
     */
    private boolean operatorNotFriend = false;
    private boolean friend = true;

    /**
     * Every message in the list is forwarded into the thread on the first onResume that finds the
     * thread.
     */
    public static ThreadDetailFragment newInstance(int threadId, int threadType, MessageList array) {
        ThreadDetailFragment fragment = new ThreadDetailFragment();
        Bundle args = buildArgs(threadId, threadType);
        args.putSerializable("array_message", array);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The single-message form of the forward: the message becomes a one-element pending list in
     * onCreate.
     */
    public static ThreadDetailFragment newInstance(int threadId, int threadType, ChatMessage2 message) {
        ThreadDetailFragment fragment = new ThreadDetailFragment();
        Bundle args = buildArgs(threadId, threadType);
        args.putSerializable("reeng_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The two keys written here are the ones onCreate reads back for the thread id and type.
     */
    private static Bundle buildArgs(int threadId, int threadType) {
        Bundle args = new Bundle();
        args.putInt("id", threadId);
        args.putInt("THREAD_IS_GROUP", threadType);
        return args;
    }

    /**
     * The host must be a BaseSlidingFragmentActivity or the cast throws, while
     * ThreadDetailListener is optional; with no listener, detail, dial, mail and map requests are
     * dropped.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseSlidingFragmentActivity) context;
        application = (ApplicationController) context.getApplicationContext();
        messageManager = application.getMessageManager();
        if (context instanceof ThreadDetailListener) {
            listener = (ThreadDetailListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built without a looper takes the current thread's, which is the main thread in
        // onCreate.
        handler = new Handler();
        Bundle args = getArguments();
        if (args != null) {
            threadId = args.getInt("id");
            threadType = args.getInt("THREAD_IS_GROUP");
            MessageList array = (MessageList) args.getSerializable("array_message");
            ChatMessage2 message = (ChatMessage2) args.getSerializable("reeng_message");
            // Forwarding happens once: the arguments are cleared so a recreated screen does not
            // send the messages again.
            if (array != null && array.getMessages() != null) {
                pendingForward = new ArrayList<>(array.getMessages());
            } else if (message != null) {
                pendingForward = new ArrayList<>();
                pendingForward.add(message);
            }
            args.remove("array_message");
            args.remove("reeng_message");
        }
        // May be null when the store has no thread with this id; most senders and actions check
        // for null and do nothing in that case.
        thread = messageManager.getThreadById(threadId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are bound before the adapter is made, and loadLastPage runs after setAdapter
        // because it calls adapter.notifyDataSetChanged and listView.setSelection.
        View root = inflater.inflate(R.layout.fragment_thread_detail, container, false);
        listView = root.findViewById(R.id.person_chat_detail_content);
        backgroundImage = root.findViewById(R.id.layout_background);
        inputLayout = root.findViewById(R.id.layout_chat_input);
        inputText = root.findViewById(R.id.person_chat_detail_input_text);
        sendButton = root.findViewById(R.id.person_chat_detail_send_reeng_text);
        attachButton = root.findViewById(R.id.person_chat_detail_attach);
        attachPanel = root.findViewById(R.id.layout_chat_attach_panel);
        stickerLayout = root.findViewById(R.id.include_voice_sticker);
        voiceMailLayout = root.findViewById(R.id.include_voice_mail);
        replyBar = root.findViewById(R.id.layout_reply_bar);
        replyText = root.findViewById(R.id.tv_reply_content);
        contactBanner = root.findViewById(R.id.tv_add_contact_banner);
        typingView = root.findViewById(R.id.tv_typing);
        bindHeader(root);

        // This fragment fills four listener roles of the adapter, so the row callbacks below all
        // land in this class.
        adapter = new ThreadDetailAdapter(activity, threadType, this, this, this, this);
        adapter.setMessages(messages);
        adapter.setThreadModel(thread);
        listView.setAdapter(adapter);
        setListeners(root);
        loadLastPage();
        if (thread != null) {
            loadAvatar(thread.getBackground());
        }
        updateContactBanner();
        return root;
    }

    /**
     * Wires the input bar and attach panel; most attach entries only act when the host is
     * ChatActivity and otherwise just close the panel.
     */
    private void setListeners(View root) {
        sendButton.setOnClickListener(v -> sendText());
        // what the user types tells the friend (XmppManager.sendTypingMessage); emptying the input does not
        inputText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sent on every change while the trimmed text is non-empty: typing "hi" sends two
                // typing events, and clearing the input sends none.
                if (thread != null && s.toString().trim().length() > 0) {
                    application.getXmppManager().sendTypingMessage(thread.getThreadCode(), threadType);
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        attachButton.setOnClickListener(v -> {
            // The attach button toggles: an open panel closes, otherwise the keyboard hides first
            // so the panel is not covered.
            if (attachPanel.getVisibility() == View.VISIBLE) {
                dismissMenu();
            } else {
                KeyboardUtils.hideKeyboard(activity);
                // the timer of a person chat's messages, when the server's config offers it
                root.findViewById(R.id.attach_timed_msg).setVisibility(threadType == 0
                        && application.getSettingsManager().isTimedMessageEnabled() ? View.VISIBLE : View.GONE);
                attachPanel.setVisibility(View.VISIBLE);
            }
        });
        root.findViewById(R.id.person_chat_emoticons_btn).setOnClickListener(v -> toggleStickers());
        root.findViewById(R.id.attach_gallery).setOnClickListener(v -> {
            dismissMenu();
            if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
                ((com.jalrolix.mocha.activity.ChatActivity) activity).openImageBrowser();
            }
        });
        root.findViewById(R.id.attach_camera).setOnClickListener(v -> {
            dismissMenu();
            if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
                // the photo taken comes back as request 1014 to onTextChange
                ((com.jalrolix.mocha.activity.ChatActivity) activity).requestCameraPermission(1014);
            }
        });
        root.findViewById(R.id.attach_voicemail).setOnClickListener(v -> {
            dismissMenu();
            showVoiceRecord();
        });
        root.findViewById(R.id.attach_location).setOnClickListener(v -> {
            dismissMenu();
            if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
                ((com.jalrolix.mocha.activity.ChatActivity) activity).openLocationPicker();
            }
        });
        root.findViewById(R.id.attach_contact).setOnClickListener(v -> {
            dismissMenu();
            if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
                ((com.jalrolix.mocha.activity.ChatActivity) activity).openAddContacts();
            }
        });
        root.findViewById(R.id.attach_file).setOnClickListener(v -> {
            dismissMenu();
            if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
                ((com.jalrolix.mocha.activity.ChatActivity) activity).inviteMembers();
            }
        });
        root.findViewById(R.id.attach_lixi).setOnClickListener(v -> {
            dismissMenu();
            // Lucky money needs both the ChatActivity host and a thread.
            if (activity instanceof com.jalrolix.mocha.activity.ChatActivity && thread != null) {
                ArrayList<String> friends = new ArrayList<>();
                // In a person chat the only recipient is the thread code; in other threads it is
                // the member ids, or nobody when the thread has none.
                if (threadType == 0) {
                    friends.add(thread.getThreadCode());
                } else if (thread.getMemberIds() != null) {
                    friends.addAll(thread.getMemberIds());
                }
                ((com.jalrolix.mocha.activity.ChatActivity) activity).openGiftLixi(friends, threadId);
            }
        });
        root.findViewById(R.id.attach_timed_msg).setOnClickListener(v -> {
            dismissMenu();
            if (thread != null) {
                // The dialog is only opened with a thread present, which setReadTimer relies on,
                // since it reads thread without a null check.
                new SetTimerDialog(activity, thread, this::setReadTimer).show();
            }
        });
        // Closing the bar clears the quote and the edit alike, so the next send is a plain
        // message.
        root.findViewById(R.id.btn_close_reply).setOnClickListener(v -> hideBottomPanel());
    }

    /**
     * The timer picked for this chat (0 is off): the messages sent from now on carry it, and a
     * notice in the chat tells it.
     */
    private void setReadTimer(int seconds) {
        // Picking the current timer again adds no notice and sends nothing.
        if (seconds == thread.getReadTimeSeconds()) {
            return;
        }
        // If the thread cannot store the new timer the method stops before any notice is shown, so
        // the chat never announces a timer it did not keep.
        try {
            thread.setReadTimeSeconds(seconds);
        } catch (JSONException e) {
            LogHelper.logInfo(TAG, "setReadTimeSeconds", e);
            return;
        }
        // Zero gives the "off" notice; 10, 60 and 3600 pick their own strings; any other value,
        // for example 86400, falls to the one-day string. The chosen string is trimmed and put
        // into the notify text.
        String notice = seconds == 0 ? getString(R.string.timed_msg_off_function)
                : String.format(getString(R.string.timed_msg_notify), getString(seconds == 10 ? R.string.timed_msg_10s
                : seconds == 60 ? R.string.timed_msg_1minute : seconds == 3600 ? R.string.timed_msg_1hour : R.string.timed_msg_1day).trim());
        // The notice goes into the store as a notify message from my number, and
        // notifyThreadChanged tells listeners of this thread to redraw.
        messageManager.addMessage(messageManager.createNotifyMessage(notice, thread.getDisplayName(), myNumber(), thread, 1,
                TimeUtils.getCurrentTime()), thread);
        messageManager.notifyThreadChanged(threadId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed only in onStop; the header is refreshed here as
        // names and last-seen text may have changed while away.
        messageManager.addThreadListener(this);
        updateHeader();
        if (emoticonPanel != null) {
            // back from the sticker store: a collection downloaded there gets its page
            emoticonPanel.release();
        }
        if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
            ((com.jalrolix.mocha.activity.ChatActivity) activity).setFilePickerListener(this);
        }
        if (thread != null) {
            // Marks this thread as the open one, counts all its unread messages as read and
            // removes its notification.
            messageManager.setCurrentThread(thread);
            messageManager.markThreadRead(thread, thread.getUnreadCount());
            MessageNotifier.getInstance(application).cancelThreadNotification(thread);
            // Forwards run only once a thread exists and the list is set up, then pendingForward
            // is cleared so a later resume does not send them again.
            if (pendingForward != null) {
                for (ChatMessage2 message : pendingForward) {
                    forwardIntoThread(message);
                }
                pendingForward = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // messageEvents receives store events only between onStart and onStop.
        messageManager.addMessageListener(messageEvents);
    }

    @Override
    public void onStop() {
        messageManager.removeMessageListener(messageEvents);
        messageManager.removeThreadListener(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the attach panel, the options list and the keyboard.
        closeInputPanel();
        super.onPause();
    }

    /**
     * Keeps the list in step with the store: a changed message is redrawn, and when the unread
     * count moves (a message came in) the messages stored after the last shown one are appended.
     */
    private final ThreadEventListener messageEvents = new ThreadEventListener() {
        @Override
        public void onMessageUpdated(int groupIndex, ChatMessage2 message, boolean animateVisible, String status) {
            // Every row with the same packet id is replaced by the updated object, then a redraw
            // is posted to the UI thread.
            if (message != null && message.getThreadId() == threadId) {
                for (int i = 0; i < messages.size(); i++) {
                    if (TextUtils.equals(messages.get(i).getPacketId(), message.getPacketId())) {
                        messages.set(i, message);
                    }
                }
                notifyChanged();
            } else if (message == null && groupIndex == threadId
                    && CallMessageHandler.ChatEventType.typing.name().equals(status)) {
                handler.post(() -> {
                    typingView.setVisibility(View.VISIBLE);
                    // Each typing event cancels the pending hide and starts a new one, so events
                    // at 0 s and 3 s keep the line up until 8 s.
                    handler.removeCallbacks(hideTyping);
                    handler.postDelayed(hideTyping, TYPING_SHOWN_MS);
                });
            }
        }

        @Override
        public void onCountChanged(int count) {
            // Posted to the UI thread because loadNewMessages touches the list view; nothing
            // happens once activity is gone.
            if (activity != null) {
                activity.runOnUiThread(() -> loadNewMessages());
            }
        }

        @Override
        public void onRetryAt(int position) {
            notifyChanged();
        }

        // Events of the thread list and other screens, not shown here.
        @Override
        public void onThreadSelected(ThreadModel thread) {
        }

        @Override
        public void onMessageTap(ChatMessage2 message) {
        }

        @Override
        public void onMessageMoved(ChatMessage2 message, ThreadModel targetThread) {
        }

        @Override
        public void onTabSelected(int index) {
        }

        @Override
        public void onMessageCopyTo(ChatMessage2 message, ThreadModel targetThread) {
        }

        @Override
        public void onMessageForwardTo(ChatMessage2 message, ThreadModel targetThread) {
        }

        @Override
        public void onMessageMenu(ChatMessage2 message, PacketInfo packetInfo) {
        }

        @Override
        public void onNotificationChanged(int mode) {
        }

        @Override
        public void onThreadRenamed(String oldName, ThreadModel model) {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onSearchText(String text) {
        }
    };

    /**
     * A single Runnable instance, so removeCallbacks can cancel a hide that is already waiting.
     */
    private final Runnable hideTyping = () -> typingView.setVisibility(View.GONE);

    /** Appends the stored messages newer than the last one shown (those not sent from here). */
    private void loadNewMessages() {
        // Count events can arrive before the views exist; nothing is loaded until the adapter is
        // set.
        if (adapter == null) {
            return;
        }
        ArrayList<Integer> ids = messageManager.getSortIdsOfThread(threadId);
        // With no more ids in the store than already known there is nothing new; a shrinking count
        // is left to dropDeletedMessages.
        if (ids == null || ids.size() <= messageIds.size()) {
            return;
        }
        // With 30 known ids and 33 in the store, from is 30 and the page covers ids 30 to 32 of
        // the store list.
        int from = messageIds.size();
        CopyOnWriteArrayList<ChatMessage2> page = messageManager.getMessagesPage(threadId, ids.get(from),
                ids.get(ids.size() - 1));
        // The known ids follow the store even when the page fetch returns null, so the same
        // messages are not asked for again.
        messageIds = ids;
        if (page == null) {
            return;
        }
        // A message sent from here was already appended by appendMessage; matching packet ids
        // keeps it from showing twice.
        for (ChatMessage2 message : page) {
            boolean shown = false;
            for (ChatMessage2 old : messages) {
                if (TextUtils.equals(old.getPacketId(), message.getPacketId())) {
                    shown = true;
                    break;
                }
            }
            if (!shown) {
                messages.add(message);
            }
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(Math.max(0, messages.size() - 1));
        // Only counted as read while the screen is resumed, so messages arriving in the background
        // stay unread.
        if (thread != null && isResumed()) {
            messageManager.markThreadRead(thread, thread.getUnreadCount());
        }
    }

    // ---------------------------------------------------------------- list

    /** Loads the newest page of the thread and scrolls to the end. */
    private void loadLastPage() {
        // Cleared first, so calling this again replaces the list instead of adding to it.
        messages.clear();
        ArrayList<Integer> ids = messageManager.getSortIdsOfThread(threadId);
        messageIds = ids == null ? new ArrayList<>() : ids;
        // With 45 ids, loadedFrom is 25 and the last 20 are shown; with 12 ids it is 0 and all are
        // shown.
        loadedFrom = Math.max(0, messageIds.size() - PAGE_SIZE);
        if (!messageIds.isEmpty() && thread != null) {
            // The store reads the newest PAGE_SIZE messages of the thread itself; nothing is read
            // for an empty thread or when the thread is unknown.
            messages.addAll(messageManager.loadMessagesPage(thread, PAGE_SIZE, -1));
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(Math.max(0, messages.size() - 1));
    }

    /** Adds the page before the oldest loaded message, keeping the row on screen in place. */
    @Override
    public void onLoadMore() {
        if (loadedFrom <= 0 || messageIds.isEmpty()) {
            return;
        }
        // With loadedFrom 25, this page is ids 5 to 24; the next call gets ids 0 to 4, and the one
        // after that returns at the guard.
        int end = loadedFrom - 1;
        loadedFrom = Math.max(0, loadedFrom - PAGE_SIZE);
        CopyOnWriteArrayList<ChatMessage2> page = messageManager.getMessagesPage(threadId,
                messageIds.get(loadedFrom), messageIds.get(end));
        if (page == null || page.isEmpty()) {
            return;
        }
        // Older messages go in front; selecting index page.size() keeps the row that was at the
        // top before.
        messages.addAll(0, page);
        adapter.notifyDataSetChanged();
        listView.setSelection(page.size());
    }

    /**
     * Usable from any thread: the redraw is posted to the UI thread, and the call does nothing
     * before attach or before the adapter exists.
     */
    private void notifyChanged() {
        if (activity == null || adapter == null) {
            return;
        }
        activity.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    /**
     * Shows a message just sent or forwarded at the end of the list, once: sending it tells the
     * count, which may have brought in the store's copy already.
     */
    private void appendMessage(ChatMessage2 message) {
        // The last row with the same packet id wins; the message replaces it or, with no match, is
        // added at the end.
        int shown = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getPacketId(), message.getPacketId())) {
                shown = i;
            }
        }
        if (shown >= 0) {
            messages.set(shown, message);
        } else {
            messages.add(message);
        }
        notifyChanged();
        if (listView != null) {
            // Posted so the scroll runs after the redraw posted by notifyChanged has been applied.
            listView.post(() -> listView.setSelection(messages.size() - 1));
        }
    }

    /** Scrolls to the first unread message, or to the end when all are read. */
    public void scrollToUnreadMessage() {
        if (listView == null || messages.isEmpty()) {
            return;
        }
        int unread = thread == null ? 0 : thread.getUnreadCount();
        // With 20 rows and 3 unread the list goes to index 17; with 0 unread the minimum of 1
        // sends it to the last row, index 19.
        int position = Math.max(0, messages.size() - Math.max(unread, 1));
        listView.setSelection(position);
    }

    /** Shows the thread's background picture, e.g. after the user picked a new one. */
    public void loadAvatar(final String path) {
        if (backgroundImage == null) {
            return;
        }
        // An empty path clears the picture at once; a set path is loaded 100 ms later through the
        // handler.
        if (TextUtils.isEmpty(path)) {
            backgroundImage.setImageDrawable(null);
            return;
        }
        handler.postDelayed(() -> ImageLoader.getInstance(activity).displayThreadBackground(path, backgroundImage), 100);
    }

    // ---------------------------------------------------------------- header

    /**
     * The chat header: back, the name and status (a tap opens the thread settings), the calls and
     * the attach panel.
     */
    private void bindHeader(View root) {
        titleView = root.findViewById(R.id.ab_title);
        statusView = root.findViewById(R.id.ab_status_text);
        root.findViewById(R.id.ab_back_layout).setOnClickListener(v -> activity.onBackPressed());
        root.findViewById(R.id.ab_profile_chat_layout).setOnClickListener(v -> {
            if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
                // The keyboard and panels close before the settings screen opens.
                closeInputPanel();
                ((com.jalrolix.mocha.activity.ChatActivity) activity).openThreadSettings();
            }
        });
        View call = root.findViewById(R.id.message_menu_call);
        View videoCall = root.findViewById(R.id.message_menu_video_call);
        call.setOnClickListener(v -> call(false));
        videoCall.setOnClickListener(v -> call(true));
        // a person is called, a group meets in a video conference; other threads have no calls
        call.setVisibility(threadType == 0 ? View.VISIBLE : View.GONE);
        videoCall.setVisibility(threadType == 0 || threadType == 1 ? View.VISIBLE : View.GONE);
        // The header's attach entry goes through the input bar's attach button, so both share the
        // same toggle.
        root.findViewById(R.id.message_menu_attach).setOnClickListener(v -> attachButton.performClick());
    }

    /** The friend's name and last seen, or the group's name and members. */
    private void updateHeader() {
        // Called from onResume before the views may exist, and from group events; without a thread
        // or a title it does nothing.
        if (thread == null || titleView == null) {
            return;
        }
        ContactBusiness contacts = application.getContactBusiness();
        String status;
        if (threadType == 0) {
            // For a person chat the title is the contact name of the display name, and the status
            // is that contact's last-seen text or nothing when no contact matches.
            titleView.setText(messageManager.getContactName(thread.getDisplayName()));
            Contact contact = contacts.getPhoneNumberByNumber(thread.getDisplayName());
            status = contact == null ? null : contacts.getLastSeenText(contact);
        } else {
            titleView.setText(messageManager.resolveThreadName(thread));
            // For other threads the status line lists the members' names.
            status = contacts.getNamesText(thread.getMemberIds());
            if (threadType == 4) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ab_broadcast, 0);
            }
        }
        // An empty status hides the line, so no blank row is left under the title.
        statusView.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        statusView.setText(status);
    }

    /**
     * A person is called as the contact list's call and video icons call; a group's video call is
     * its conference.
     */
    private void call(boolean video) {
        if (thread == null) {
            return;
        }
        CallManager calls = application.getReportManager();
        Contact contact = application.getContactBusiness().getPhoneNumberByNumber(thread.getDisplayName());
        // A group, or a video call to a number that is no contact, goes to startVideoCall; video
        // with a contact goes to openContactDetail; a voice call goes to reportContact with the
        // display name.
        if (threadType == 1 || (video && contact == null)) {
            calls.startVideoCall(activity, thread, false);
        } else if (video) {
            calls.openContactDetail(activity, contact, false);
        } else {
            calls.reportContact(activity, thread.getDisplayName());
        }
    }

    /** The thread changed: its members or name (e.g. in its settings), or a message was deleted. */
    @Override
    public void onGroupChanged(String name, boolean isGroup) {
        if (activity != null) {
            // Both steps touch views, so they run on the UI thread.
            activity.runOnUiThread(() -> {
                updateHeader();
                dropDeletedMessages();
            });
        }
    }

    /** The rows of messages that the store no longer holds leave the list. */
    private void dropDeletedMessages() {
        ArrayList<Integer> ids = messageManager.getSortIdsOfThread(threadId);
        if (ids == null || adapter == null) {
            return;
        }
        // Ids the store no longer has are removed from the known ids too, so paging does not ask
        // for them.
        messageIds.removeIf(id -> !ids.contains(id));
        // A row whose getPosition is not among the store's ids is removed; rows with position 0,
        // such as forwarded copies, are kept. The list is redrawn only when a row left.
        if (messages.removeIf(message -> message.getPosition() > 0 && !ids.contains(message.getPosition()))) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectMember(ThreadModel thread, int type) {
        // Any member change is handled as a change of the thread.
        onGroupChanged(null, true);
    }

    // ---------------------------------------------------------------- state asked by ChatActivity

    /**
     * For a one-to-one thread: whether the other side is an operator number that is not a friend,
     * and whether the number is a friend at all. A number outside the friends gets the "add to
     * contacts" banner.
     */
    public void onGsmModeChanged(boolean isOperatorNotFriend, boolean isFriend) {
        this.operatorNotFriend = isOperatorNotFriend;
        this.friend = isFriend;
        updateContactBanner();
    }

    private void updateContactBanner() {
        if (contactBanner == null) {
            return;
        }
        // Only person chats show it: a number that is not a friend, or an operator number that is
        // not a friend, gets the banner; groups never do.
        boolean show = threadType == 0 && (!friend || operatorNotFriend);
        contactBanner.setVisibility(show ? View.VISIBLE : View.GONE);
        // The click action is set on every update whatever the visibility, and opens the contact
        // only with a listener and a thread.
        contactBanner.setOnClickListener(v -> {
            if (listener != null && thread != null) {
                openContact(thread.getThreadCode());
            }
        });
    }

    /** The attachment panel (the input "menu") is open. */
    public boolean isMenuShowing() {
        return attachPanel != null && attachPanel.getVisibility() == View.VISIBLE;
    }

    /** The sticker and emoticon panel or the voice-mail panel below the input is open. */
    public boolean isPanelShowing() {
        // voiceMailLayout is read only after stickerLayout is found non-null, as both are bound
        // together in onCreateView.
        return stickerLayout != null && (stickerLayout.getVisibility() == View.VISIBLE
                || voiceMailLayout.getVisibility() == View.VISIBLE);
    }

    public void hidePanels() {
        stickerLayout.setVisibility(View.GONE);
        voiceMailLayout.setVisibility(View.GONE);
    }

    /** Closes the attachment panel, the keyboard and the message options. */
    public void closeInputPanel() {
        dismissMenu();
        // The options list is closed only if it was ever built and is still showing.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        if (activity != null) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    public void dismissMenu() {
        if (attachPanel != null) {
            attachPanel.setVisibility(View.GONE);
        }
    }

    /** The reply bar above the input is shown. */
    public boolean isBottomPanelShown() {
        return replyBar != null && replyBar.getVisibility() == View.VISIBLE;
    }

    public void hideBottomPanel() {
        // Clearing both fields means the next send is neither an edit nor a reply.
        replyMessage = null;
        editMessage = null;
        if (replyBar != null) {
            replyBar.setVisibility(View.GONE);
        }
    }

    /** In multi-select mode the input bar is hidden until the selection is left. */
    public boolean isInputLocked() {
        return selectMode;
    }

    /** Shows (leaving multi-select mode) or hides (entering it) the input bar. */
    public void togglePanel(boolean showInput) {
        // Leaving selection clears every row's selected flag, so no selection survives into the
        // next selection mode.
        selectMode = !showInput;
        if (!selectMode) {
            for (ChatMessage2 message : messages) {
                message.setSelected(false);
            }
        }
        if (inputLayout != null) {
            inputLayout.setVisibility(showInput ? View.VISIBLE : View.GONE);
        }
        if (adapter != null) {
            adapter.setSelectionMode(selectMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaving a group asks first when text is still typed in the input; returns true when the
     * question is shown, so the activity does not close yet.
     */
    public boolean confirmExitRoom() {
        // A person chat, missing views, or blank input lets the activity close at once.
        if (threadType == 0 || inputText == null || TextUtils.isEmpty(inputText.getText().toString().trim())) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.title_leave_groupchat)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The input is cleared before going back, so a later confirmExitRoom finds it
                    // empty and returns false.
                    inputText.setText("");
                    activity.onBackPressed();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    // ---------------------------------------------------------------- sending

    private String myNumber() {
        // The sender number put on every outgoing message built here.
        return application.getAccountManager().getJidNumber();
    }

    private String receiver() {
        // Empty when no thread is open; the senders check the thread before they use this.
        return thread == null ? "" : thread.getThreadCode();
    }

    private void send(ChatMessage2 message) {
        if (thread == null || message == null) {
            return;
        }
        // The store sends the message, then the row is shown at once rather than waiting for the
        // store's event.
        messageManager.sendMessage(message, thread);
        appendMessage(message);
    }

    private void sendText() {
        if (inputText == null || thread == null) {
            return;
        }
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // An edit takes priority over a reply: when both are set the edited text replaces the old
        // message and no new message or quote is made.
        if (editMessage != null) {
            messageManager.sendEditedMessage(editMessage, text, thread);
            inputText.setText("");
            hideBottomPanel();
            notifyChanged();
            return;
        }
        TextMessage message = new TextMessage(thread, myNumber(), receiver(), text);
        // Every outgoing message is given a value from ChatManager's newPacketId through
        // setContentText before it is sent or uploaded.
        message.setContentText(ChatManager.getInstance().newPacketId());
        // The quote records the replied message's sender, text and packet id; the bar is closed
        // after the quote is attached.
        if (replyMessage != null) {
            ReplyMessage quote = new ReplyMessage();
            quote.setSubType(CallMessageHandler.ChatEventType.event);
            quote.setMember(replyMessage.getSender());
            quote.setBody(replyMessage.getText());
            quote.setMsgId(replyMessage.getPacketId());
            message.setContentObject(quote);
            hideBottomPanel();
        }
        // The input is emptied before sending, so a slow send cannot let the same text go twice.
        inputText.setText("");
        send(message);
    }

    /** Opens (or closes) the sticker and emoticon panel below the input. */
    private void toggleStickers() {
        // The sticker button toggles: when the panel is open, it only closes.
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
            return;
        }
        // The attach panel, voice-mail panel and keyboard are closed so that only the sticker
        // panel takes the space.
        dismissMenu();
        voiceMailLayout.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(activity);
        // The panel is made once and kept; the recent stickers are reloaded on each opening.
        if (emoticonPanel == null) {
            emoticonPanel = new EmoticonPanel(activity, stickerLayout, stickerListener,
                    new ViewPager.SimpleOnPageChangeListener(), inputText, threadType);
        }
        emoticonPanel.setStickers(application.getLocalStore().getRecentStickers());
        stickerLayout.setVisibility(View.VISIBLE);
    }

    /** The voice-mail panel in place of the stickers: holding its wheel records, releasing on it sends. */
    private void showVoiceRecord() {
        // The recorder needs ChatActivity; on another host the panel does not open.
        if (!(activity instanceof com.jalrolix.mocha.activity.ChatActivity)) {
            return;
        }
        // Made once, with sendVoicemail as the callback for a finished recording.
        if (voiceMailRecorderView == null) {
            voiceMailRecorderView = new VoiceMailRecorderView((com.jalrolix.mocha.activity.ChatActivity) activity,
                    this::sendVoicemail, new KeyboardOffsetManager(application, activity));
            voiceMailRecorderView.bindViews(voiceMailLayout);
        }
        stickerLayout.setVisibility(View.GONE);
        voiceMailLayout.setVisibility(View.VISIBLE);
    }

    /** A recorded voice mail: stored now, sent by MediaUploader once the recording is uploaded. */
    private void sendVoicemail(String path, int duration, String name) {
        if (thread == null) {
            return;
        }
        // Like photos and files, the recording goes through upload and not send.
        VoicemailMessage message = new VoicemailMessage(thread, myNumber(), receiver(), path, duration, name);
        message.setContentText(ChatManager.getInstance().newPacketId());
        upload(message);
    }

    /** An emoticon goes into the input as its image; a sticker is sent at once and becomes recent. */
    private final EmoticonBaseAdapter.EmoticonClickListener stickerListener = new EmoticonBaseAdapter.EmoticonClickListener() {
        @Override
        public void onEmoticonSelected(String emoticonCode, String emoticonImgName, int type) {
            // The emoticon goes in at the cursor; with no selection start (-1) it goes at the
            // beginning.
            inputText.getText().insert(Math.max(0, inputText.getSelectionStart()),
                    DefaultStickers.getEmoticonSpanned(activity, emoticonImgName, inputText.getTextSize()));
        }

        @Override
        public void onStickerSelected(StickerItem item) {
            if (item == null || thread == null) {
                return;
            }
            VoiceStickerMessage message = new VoiceStickerMessage(thread, myNumber(), receiver(),
                    item.getCollectionId(), item.getItemId());
            message.setContentText(ChatManager.getInstance().newPacketId());
            // The sticker is sent at once; the panel is refreshed only when the local store
            // reports the recent list changed.
            send(message);
            if (application.getLocalStore().addRecentSticker(item.getItemId(), item.getCollectionId())) {
                emoticonPanel.setStickers(application.getLocalStore().getRecentStickers());
            }
        }
    };

    /** A photo taken or cropped for this thread. */
    public void onImagePicked(String imagePath) {
        // A missing path or missing thread shows the failure toast instead of sending.
        if (TextUtils.isEmpty(imagePath) || thread == null) {
            activity.showToastOnUi(R.string.prepare_photo_fail);
            return;
        }
        ImageMessage message = new ImageMessage(thread, myNumber(), receiver(), imagePath);
        message.setContentText(ChatManager.getInstance().newPacketId());
        upload(message);
    }

    /** A video picked or recorded for this thread; MediaUploader compresses it before the upload. */
    private void sendVideo(String path, String name, int duration, String thumb) {
        // The file must exist on disk; otherwise the not-found toast is shown.
        if (TextUtils.isEmpty(path) || !new File(path).exists() || thread == null) {
            activity.showToastOnUi(R.string.e668_file_not_found);
            return;
        }
        // The file size is cast to int, and the path is passed both as the source and as a second
        // argument.
        ShareVideoMessage message = new ShareVideoMessage(thread, myNumber(), receiver(), path, duration, name,
                (int) new File(path).length(), path, thumb);
        message.setContentText(ChatManager.getInstance().newPacketId());
        upload(message);
    }

    /** A photo, video or file message: stored now, sent by MediaUploader once its media is uploaded. */
    private void upload(ChatMessage2 message) {
        // Stored first, then shown, then handed to the upload timer, so the row exists before any
        // upload progress arrives.
        messageManager.insertNewMessage(thread, thread.getThreadType(), message);
        appendMessage(message);
        application.getTimerManager().uploadMessageFile(message);
    }

    /** A song picked to share in the thread. */
    public void sendMedia(MediaModel media) {
        if (media == null || thread == null) {
            return;
        }
        // A music invite to the receiver, marked as sent, dated now and tied to this thread id.
        ChatMessage2 message = new ChatMessage2(thread.getThreadType(), MessageEnums.MessageType.inviteShareMusic);
        message.setContentText(ChatManager.getInstance().newPacketId());
        message.setCaption(myNumber());
        message.setSessionId(receiver());
        message.setGroupType(threadId);
        message.setMessageType(MessageEnums.MessageType.inviteShareMusic);
        message.setThreadType(MessageEnums.MessageDirection.send);
        message.setTimestamp(TimeUtils.currentTime());
        message.setMediaId(-2L);   // the song is the message's own media (as a received invite's), also once loaded again
        message.setMediaModel(media);
        message.setText(media.getName());
        message.setMusicState(4);   // waiting for the friend's answer: my invite counts down (InviteMusicSendHolder)
        // my invite's session, kept for the friend's answer that names it: its packet id is the session's music id
        application.getMediaManager().initSession(message.getPacketId(), receiver(), media);
        MusicMessage request = new MusicMessage();
        request.setPacketId(message.getPacketId());
        request.setActionType(MusicMessage.ActionType.invite);
        // The pending invite is cached under the same packet id before send, so an answer that
        // names it finds both the session and the request.
        application.getMediaManager().cachePendingRequest(request);
        send(message);
    }

    /** A lucky-money gift made in GiftLixiActivity for this thread. */
    public void sendContentMessage(MediaItem mediaItem) {
        if (mediaItem == null || thread == null) {
            return;
        }
        // The gift made elsewhere is wrapped and sent at once, with no upload step.
        LixiMessage message = new LixiMessage(thread, myNumber(), receiver(), mediaItem);
        message.setContentText(ChatManager.getInstance().newPacketId());
        send(message);
    }

    private void sendFile(String path, String name, String extension) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            activity.showToastOnUi(R.string.e668_file_not_found);
            return;
        }
        FileMessage message = new FileMessage(thread, myNumber(), receiver(), path, extension,
                TextUtils.isEmpty(name) ? FileUtils.getFileName(path) : name);
        message.setContentText(ChatManager.getInstance().newPacketId());
        upload(message);
    }

    /** Sends a copy of a message from another thread here, marked as forwarded: a row of its own. */
    private void forwardIntoThread(ChatMessage2 source) {
        if (source == null) {
            return;
        }
        try {
            // A clone, so the source message in its own thread is left unchanged.
            ChatMessage2 message = source.clone();
            // Position 0 marks a new row; dropDeletedMessages keeps such rows even before the
            // store gives them an id.
            message.setPosition(0);
            message.setContentText(ChatManager.getInstance().newPacketId());
            message.setCaption(myNumber());
            message.setSessionId(receiver());
            message.setGroupType(threadId);
            message.setThreadType(MessageEnums.MessageDirection.send);
            message.setTimestamp(TimeUtils.currentTime());
            message.setSelected(false);
            message.setForwarded(true);
            MessageEnums.MessageType type = message.getMessageType();
            // An image, file or video with empty media JSON has not been uploaded yet, so it goes
            // through upload; anything else is sent as it is.
            if (TextUtils.isEmpty(message.getMediaJson()) && (type == MessageEnums.MessageType.image
                    || type == MessageEnums.MessageType.file || type == MessageEnums.MessageType.shareVideo)) {
                // a file shared from another app: uploaded first, as the attach panel's are
                upload(message);
            } else {
                send(message);
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the error is logged and nothing is forwarded.
            LogHelper.logInfo(TAG, "CloneNotSupportedException", e);
        }
    }

    // ---------------------------------------------------------------- MediaPickListener

    @Override
    public void onUriPicked(Uri uri) {
        // The picked uri is turned into a file path and sent as a file message named after that
        // path.
        String path = FileUtils.getRealPath(activity, uri);
        sendFile(path, FileUtils.getFileName(path), FileUtils.getFileExtension(path));
    }

    @Override
    public void onCropped(String path, String name, int type, int size) {
        // a recorded video (ChatActivity.sendMediaItem): type is its duration
        sendVideo(path, name, type, null);
    }

    @Override
    public void onContactPicked(String name, String number) {
        // A contact without a number is not shared.
        if (thread == null || TextUtils.isEmpty(number)) {
            return;
        }
        // A missing name is replaced by the number, so the card always shows something.
        ShareContactMessage message = new ShareContactMessage(thread, myNumber(), receiver(),
                TextUtils.isEmpty(name) ? number : name, number);
        message.setContentText(ChatManager.getInstance().newPacketId());
        send(message);
    }

    @Override
    public void onTextChange(String text) {
        onImagePicked(text);
    }

    @Override
    public void onMediaListPicked(ArrayList<ImageInfo> items) {
        if (items == null) {
            return;
        }
        for (ImageInfo info : items) {
            // Each picked item becomes its own message, videos through sendVideo and photos
            // through onImagePicked.
            if (info.isVideo()) {
                sendVideo(info.getImagePath(), FileUtils.getFileName(info.getImagePath()), info.getDuration(), info.getThumbnailPath());
            } else {
                onImagePicked(info.getImagePath());
            }
        }
    }

    @Override
    public void onSaved(String path, String name, String type) {
        // A saved file arrives with name and type and is sent as a file message.
        sendFile(path, name, type);
    }

    @Override
    public void onShared(String address, String latitude, String longitude) {
        // The location is sent as address, latitude and longitude strings, only when a thread
        // exists.
        if (thread == null) {
            return;
        }
        // address, latitude, longitude
        ShareLocationMessage message = new ShareLocationMessage(thread, myNumber(), receiver(), address, latitude, longitude);
        message.setContentText(ChatManager.getInstance().newPacketId());
        send(message);
    }

    @Override
    public void onItemPicked(NameDescription item) {
        if (item == null || thread == null) {
            return;
        }
        // Name "Cafe" with description "Main street" gives "Cafe\nMain street"; an empty
        // description sends the name alone.
        String text = TextUtils.isEmpty(item.getDesc()) ? item.getName() : item.getName() + "\n" + item.getDesc();
        TextMessage message = new TextMessage(thread, myNumber(), receiver(), text);
        message.setContentText(ChatManager.getInstance().newPacketId());
        send(message);
    }

    // ---------------------------------------------------------------- message actions

    /** The reactions above the message, and the options MessageHelper.buildMenuItems gives for it. */
    private void showMessageOptions(final ChatMessage2 message, View anchor) {
        // Needs a message, a host and a thread; otherwise neither popup nor list is shown.
        if (message == null || activity == null || thread == null) {
            return;
        }
        // The reactions popup is anchored on the row, or on the whole list when no row view is
        // given, and marks my current reaction.
        ReactionPopup.show(activity, anchor == null ? listView : anchor, message, this::onReaction)
                .showPoint(message.getMyReaction());
        ArrayList<TextPayload> options = MessageHelper.buildMenuItems(application, message, thread, myNumber(), false, false);
        String[] items = new String[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = options.get(i).getText().toString();
        }
        // The chosen index maps back to its TextPayload, whose priority is the option id that
        // onOption switches on.
        optionsDialog = new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> onOption(message, options.get(which).getPriority()))
                .show();
    }

    /**
     * An option by its id (as SearchMessageDetailFragment.onViewClick handles them); save all
     * images (251) has no handler here.
     */
    private void onOption(ChatMessage2 message, int id) {
        switch (id) {
            case 148:// translate
                // The target language is the one saved in preferences, or the device language when
                // none is saved.
                messageManager.translateMessage(message, application.getPreferences().getString(
                        "PREF_LANGUAGE_TRANSLATE_SELECTED", application.getAccountManager().getDeviceLanguage()), threadType);
                break;
            case 117:// message details
                onShowDetail(message);
                break;
            // Delete asks first through askDelete; copy, forward and quote go to their own
            // handlers.
            case 115:
                askDelete(message);
                break;
            case 114:
                onCopy(message);
                break;
            case 140:
                onForward(message);
                break;
            case 250:// forwarding blocked
                activity.showToastOnUi(R.string.msg_block_forward_message);
                break;
            case 170:// recall: deleted for the other side too, as the delete's "also delete for"
                DeleteMessageDialog.newInstance(thread, message, "1").show(getChildFragmentManager(), "delete_message");
                break;
            case 243:
                // Pins or unpins the message in the thread; the store decides which.
                messageManager.pinOrUnpinMessage(thread, message, activity, false);
                break;
            case 147:
                onQuote(message);
                break;
            case 616:// save as note
                // A private group (type 1) refuses notes with an alert; other threads save the
                // note and confirm.
                if (threadType == 1 && thread.isPrivateGroup()) {
                    activity.showToastAlert(getString(R.string.save_message_not_support));
                } else {
                    NoteMessageHelper.getInstance(application).saveNote(activity, message, thread, application.getContactBusiness(),
                            application.getAvatarLoader(), threadType, thread.getDisplayName(), "", null);
                    activity.showToastAlert(getString(R.string.setting_note_message_success));
                }
                break;
            case 675:
                onEdit(message);
                break;
            case 643:// report, in a group of that type where I am admin
                ReportApi.reportDhVtt(application, activity, thread, message);
                break;
            // Unknown ids do nothing.
            default:
                break;
        }
    }

    /** Contact detail of a number (ChatActivity's ChatCallback.onOpenNumberDetail). */
    private void openContact(String number) {
        // Needs a ChatCallback host and a number; other cases are ignored.
        if (activity instanceof ChatCallback && !TextUtils.isEmpty(number)) {
            ((ChatCallback) activity).onOpenNumberDetail(number);
        }
    }

    private void openLink(String url) {
        // Empty links are ignored; the rest open through DomainConfig's default handling.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DomainConfig.getInstance(activity).openLinkDefault(application, activity, url);
    }

    /**
     * A reaction picked in the popup goes to the other side; picking the one already given takes
     * it back. The counts by reaction (likedUserIds) and my own reaction are kept with the message.
     */
    private void onReaction(ChatMessage2 message, MessageEnums.ReactionType reaction) {
        if (message == null || thread == null) {
            return;
        }
        int mine = message.getMyReaction();
        // My old reaction's count drops first. Picking the same one again (say 2 then 2) leaves
        // none and sends DEFAULT with the removed one; picking another (2 then 3) adds one to 3
        // and sends 3.
        MessageManager.addReaction(message, mine, -1);
        if (mine == reaction.VALUE) {
            message.setPollStatus(MessageEnums.ReactionType.DEFAULT.VALUE);
            application.getXmppManager().sendReaction(message, null, thread, MessageEnums.ReactionType.DEFAULT, reaction);
        } else {
            message.setPollStatus(reaction.VALUE);
            MessageManager.addReaction(message, reaction.VALUE, 1);
            application.getXmppManager().sendReaction(message, null, thread, reaction, null);
        }
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        // The options list closes, then the message is saved so the counts survive a reload.
        messageManager.updateMessage(message);
    }

    @Override
    public void onForward(ChatMessage2 message) {
        // The contact chooser gets the message and action type 26; its result returns to the
        // activity under REQUEST_FORWARD.
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("action_type", 26);
        intent.putExtra("reeng_message", message);
        activity.startActivityIntentForResult(intent, REQUEST_FORWARD, true);
    }

    @Override
    public void onCopy(ChatMessage2 message) {
        // Copies the message text to the clipboard.
        MoneyFormatter.copyToClipboard(activity, message.getText());
    }

    @Override
    public void onDelete(ChatMessage2 message) {
        // Deleted from the store, then removed from the shown rows and redrawn.
        messageManager.deleteMessage(thread, message);
        messages.remove(message);
        notifyChanged();
    }

    /**
     * The options' delete asks first (with "also delete for" the friend or the group, when the
     * message can be taken back); the message then goes after the undo sheet's count-down
     * (DeleteMessageDialog).
     */
    private void askDelete(ChatMessage2 message) {
        if (thread == null) {
            return;
        }
        // The dialog reports the chosen action; 170 passes "1" to the undo sheet, any other action
        // an empty string.
        new ConfirmDeleteDialog(activity, thread, message, (view, item, action) ->
                DeleteMessageDialog.newInstance(thread, message, action == 170 ? "1" : "")
                        .show(getChildFragmentManager(), "delete_message")).show();
    }

    @Override
    public void onRetry(ChatMessage2 message, int position) {
        // A retry is the same as a resend.
        onResend(message);
    }

    @Override
    public void onResend(ChatMessage2 message) {
        if (thread == null || message == null) {
            return;
        }
        // The old row is removed and send appends the message again at the end.
        messages.remove(message);
        send(message);
    }

    @Override
    public void onPin(ChatMessage2 message) {
        // Pinning from a row starts a reply to it.
        onQuote(message);
    }

    @Override
    public void onShareThread(StickerItem stickerItem) {
        // Replying with a suggested sticker: the sticker goes out as the image of its item.
        if (stickerItem != null && !TextUtils.isEmpty(stickerItem.getImagePath())) {
            onImagePicked(stickerItem.getImagePath());
        }
    }

    @Override
    public void onAvatarClick(ChatMessage2 message, View view) {
        // Opens the sender's contact detail, only when a listener is attached.
        if (listener != null && message != null) {
            openContact(message.getCaption());
        }
    }

    @Override
    public void onSave(ChatMessage2 message) {
        // Saving opens the file, as a download does.
        onOpenFile(message);
    }

    @Override
    public void onLike(ChatMessage2 message) {
        // A like opens the reactions and options, as a long press does.
        showMessageOptions(message, null);
    }

    @Override
    public void onOpen(ChatMessage2 message) {
        // A lucky-money gift opens its card, a video is downloaded or played, an SOS is answered,
        // a voice sticker plays, and anything else opens the detail screen.
        if (message != null && message.getMessageType() == MessageEnums.MessageType.lixi) {
            openLixi(message);
        } else if (message != null && message.getMessageType() == MessageEnums.MessageType.shareVideo) {
            MessageHelper.checkDownloadOrOpenVideo(application, activity, message);
        } else if (message != null && message.getMessageType() == MessageEnums.MessageType.luckywheel_help) {
            // the friend's SOS: the help is given, and the row no longer offers it
            LuckyWheelManager.getInstance(application).acceptSosRequest(activity, message.getSender(), () -> {
                // After the help is given, state 1 is saved and the list redrawn so the row stops
                // offering it.
                message.setMusicState(1);
                messageManager.saveMessage(message);
                adapter.notifyDataSetChanged();
            });
        } else if (message != null && message.getMessageType() == MessageEnums.MessageType.voiceSticker) {
            // The player is made on first use and kept.
            if (stickerPlayer == null) {
                stickerPlayer = new StickerPlayer(application);
            }
            // The read flag is parsed as an int and the media id cast to int, and both go to
            // playSticker.
            stickerPlayer.playSticker(Integer.parseInt(message.getReadFlag()), (int) message.getMediaId());
        } else {
            onShowDetail(message);
        }
    }

    /** A received lucky-money gift opens on its card, which may be shared; the row then shows it opened. */
    private void openLixi(ChatMessage2 message) {
        new LixiOpenDialog(activity, thread, message, bitmap -> {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            bitmaps.add(bitmap);
            ShareUtils.shareImagesToFacebook(activity, bitmaps);
        }).show();
        // Sort order 0 is an unopened gift; it becomes 1 once and is saved.
        if (message.getSortOrder() == 0) {
            message.setSortOrder(1);
            messageManager.saveMessage(message);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRename(ChatMessage2 message, String link) {
        openLink(link);
    }

    @Override
    public void onMenu(ChatMessage2 message, View anchor) {
        showMessageOptions(message, anchor);
    }

    @Override
    public void onUpdateText(ChatMessage2 message, String url) {
        openLink(url);
    }

    /**
     * A saved-contact suggestion row: save the number to the phone book, or open the chat/profile
     * of the number.
     */
    @Override
    public void onStatusChanged(ChatMessage2 message, MessageEnums.ContactAction state) {
        // Needs a listener, though the work goes through the host's ChatCallback or openContact.
        if (message == null || listener == null) {
            return;
        }
        // Saving passes the message text and read flag; any other action opens the number in the
        // read flag.
        if (state == MessageEnums.ContactAction.saveContact && activity instanceof ChatCallback) {
            ((ChatCallback) activity).onSaveContact(message.getText(), message.getReadFlag());
        } else {
            openContact(message.getReadFlag());
        }
    }

    /**
     * onMute, onRemove, onHide, onBlock, onUnsend and onCancel each just delete through onDelete.
     */
    @Override
    public void onMute(ChatMessage2 message) {
        onDelete(message);
    }

    @Override
    public void onContextMenu(ChatMessage2 message, View anchor) {
        showMessageOptions(message, anchor);
    }

    @Override
    public void onScrollEnd() {
        if (listView != null) {
            // Scrolls to the last row, or to index 0 when the list is empty.
            listView.setSelection(Math.max(0, messages.size() - 1));
        }
    }

    @Override
    public void onMediaClick(ChatMessage2 message, MediaModel media) {
        onPlayMedia(message, media);
    }

    @Override
    public void onRemove(ChatMessage2 message) {
        onDelete(message);
    }

    @Override
    public void onHide(ChatMessage2 message) {
        onDelete(message);
    }

    @Override
    public void onSelect(ChatMessage2 message) {
        // The first selected row turns on selection mode and hides the input bar.
        if (!selectMode) {
            togglePanel(false);
        }
        notifyChanged();
    }

    @Override
    public void onFavorite(ChatMessage2 message, boolean isFavorite) {
        // The flag is stored on the message itself, so it survives redraws until togglePanel
        // clears it.
        message.setSelected(isFavorite);
        notifyChanged();
    }

    @Override
    public void onClearAll() {
        // Clearing the selection leaves selection mode and shows the input bar again.
        togglePanel(true);
    }

    @Override
    public void onLongPress(ChatMessage2 message, View anchorView) {
        showMessageOptions(message, anchorView);
    }

    @Override
    public void onButtonClick(View view, ChatMessage2 message) {
        onShowDetail(message);
    }

    @Override
    public void onNameClick(String name) {
        if (listener != null) {
            openContact(name);
        }
    }

    @Override
    public void onBlock(ChatMessage2 message) {
        onDelete(message);
    }

    @Override
    public void onUnsend(ChatMessage2 message) {
        onDelete(message);
    }

    @Override
    public void onEdit(ChatMessage2 message) {
        // The old text fills both the bar and the input, with the cursor at its end; sendText then
        // sends an edit instead of a new message.
        if (inputText != null && message != null) {
            editMessage = message;
            replyBar.setVisibility(View.VISIBLE);
            replyText.setText(message.getText());
            inputText.setText(message.getText());
            inputText.setSelection(inputText.getText().length());
        }
    }

    @Override
    public void onTranslate(ChatMessage2 message) {
        // Flips between the translated and the original text of the row.
        message.setShowTranslate(!message.isShowTranslate());
        notifyChanged();
    }

    @Override
    public void onStar(ChatMessage2 message) {
        onShowDetail(message);
    }

    @Override
    public void onReport(ChatMessage2 message) {
        onShowDetail(message);
    }

    @Override
    public void onDownload(ChatMessage2 message) {
        onOpenFile(message);
    }

    /**
     * Opens the message: a shared location on the map, anything else in the message detail
     * screen.
     */
    @Override
    public void onShowDetail(ChatMessage2 message) {
        if (listener == null || message == null) {
            return;
        }
        // Panels and keyboard close first, then a shared location goes to onDeleteMessage and any
        // other message to onMediaProgress with its position and read flag.
        closeInputPanel();
        if (message.getMessageType() == MessageEnums.MessageType.shareLocation) {
            listener.onDeleteMessage(message);
        } else {
            listener.onMediaProgress(threadId, message.getPosition(), message.getReadFlag());
        }
    }

    /**
     * A link in a message: a phone number opens the dialer, an e-mail address the mail app and
     * anything else the browser.
     */
    @Override
    public void onTagClick(String tag, int position) {
        if (TextUtils.isEmpty(tag) || listener == null) {
            return;
        }
        // Email is tested before phone; a tag matching neither is opened as a link.
        if (Patterns.EMAIL_ADDRESS.matcher(tag).matches()) {
            listener.onOpenUrl(tag);
        } else if (Patterns.PHONE.matcher(tag).matches()) {
            listener.onOpenProfile(tag);
        } else {
            openLink(tag);
        }
    }

    @Override
    public void OnClickUser(String msisdn, String name) {
        if (listener != null) {
            openContact(msisdn);
        }
    }

    @Override
    public void onCancel(ChatMessage2 message) {
        onDelete(message);
    }

    @Override
    public void onOpenFile(ChatMessage2 message) {
        // Without a file path the sticker-items text is used as the path; either must name an
        // existing file.
        String path = message == null ? null : message.getFilePath();
        if (TextUtils.isEmpty(path)) {
            path = message == null ? null : message.getStickerItemsText();
        }
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            activity.showToastOnUi(R.string.e668_file_not_found);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is shared through a content uri with read permission, so the viewer app can
            // open it.
            intent.setData(FileUtils.getFileUri(activity, new File(path)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // No viewer, or a path the uri helper rejects, shows the not-found toast.
            activity.showToastOnUi(R.string.e668_file_not_found);
        }
    }

    @Override
    public void onLink(String url, String source) {
        openLink(url);
    }

    @Override
    public void onToggle(ChatMessage2 message, boolean expanded) {
        // A row toggle downloads the file or opens it.
        MessageHelper.checkDownloadOrOpenFile(application, activity, message);
    }

    /** Reply to a message: the reply bar shows the quoted text until sent or closed. */
    @Override
    public void onQuote(ChatMessage2 message) {
        // The quote is kept even without views, and the keyboard opens on the input so the reply
        // can be typed.
        replyMessage = message;
        if (replyBar != null) {
            replyBar.setVisibility(View.VISIBLE);
            replyText.setText(message.getText());
        }
        if (inputText != null) {
            KeyboardUtils.showKeyboard(activity, inputText);
        }
    }

    /** A tap on a quoted message scrolls to the original. */
    @Override
    public void onPlay(ReplyMessage message, int position) {
        // The position is an index into the loaded rows; one outside them does nothing.
        if (listView != null && position >= 0 && position < messages.size()) {
            listView.setSelection(position);
        }
    }

    @Override
    public void onPlayMedia(ChatMessage2 message, MediaModel media) {
        // Media without a model is ignored; otherwise its url opens as a link.
        if (media != null) {
            openLink(media.getUrl());
        }
    }

    /** Opens the poll of a poll message (with its results when showResult). */
    @Override
    public void onArchive(ChatMessage2 message, boolean showResult) {
        // Needs a ChatCallback host, a thread and a message; the poll is opened with the message's
        // media url.
        if (activity instanceof ChatCallback && thread != null && message != null) {
            ((ChatCallback) activity).onOpenPoll(thread, message, message.getMediaUrl(), 2, showResult);
        }
    }

    @Override
    public void onMessageLongClick(ChatMessage2 message) {
        showMessageOptions(message, null);
    }

    @Override
    public void onCallMessageClick(ChatMessage2 message) {
        if (listener != null && message != null) {
            // Opens the thread code, or the caption when no thread is known.
            listener.onOpenProfile(thread == null ? message.getCaption() : thread.getThreadCode());
        }
    }

    @Override
    public void onDeepLinkClick(ChatMessage2 message, String deepLink) {
        openLink(deepLink);
    }

    @Override
    public void onTimerSettingClick() {
        // The timer setting opens the thread settings on a ChatActivity host.
        if (activity instanceof com.jalrolix.mocha.activity.ChatActivity) {
            ((com.jalrolix.mocha.activity.ChatActivity) activity).openThreadSettings();
        }
    }

    /** A tap on the pinned-message bar scrolls to that message when it is loaded. */
    @Override
    public void onPinnedMessageClick(String packetId) {
        // Only loaded rows are searched; a pinned message outside the loaded page does nothing.
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getPacketId(), packetId)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    @Override
    public void onPollDetailClick(ChatMessage2 message, boolean showResult) {
        onArchive(message, showResult);
    }

    @Override
    public void onShowVoteDetail(ChatMessage2 message, boolean showResult) {
        onArchive(message, showResult);
    }

    @Override
    public void onLixiRetryClick(ChatMessage2 message) {
        onResend(message);
    }

    @Override
    public void onFollowRoom(ChatMessage2 message) {
        onShowDetail(message);
    }

    @Override
    public void onFakeMoClick(ChatMessage2 message) {
        onShowDetail(message);
    }

    @Override
    public void onFakeMoAccept(ChatMessage2 message) {
        onResend(message);
    }

    @Override
    public void onAcceptMusic(ChatMessage2 message) {
        acceptMusic(message);
    }

    @Override
    public void onAcceptGroupMusic(ChatMessage2 message) {
        acceptMusic(message);
    }

    /**
     * An invite accepted: the session manager answers the inviter (a person chat's invite) and plays
     * its song in the music player (the invite's link is its stream); the row offers no more.
     */
    private void acceptMusic(ChatMessage2 message) {
        MediaModel song = message.getMediaModel(application.getMediaManager());
        if (song == null) {
            return;
        }
        // Without a media url the link url is used as the stream.
        if (TextUtils.isEmpty(song.getMedia_url())) {
            song.setMedia_url(song.getUrl());
        }
        MusicMessage invite = new MusicMessage();
        invite.setPacketId(message.getPacketId());
        invite.setActionType(MusicMessage.ActionType.invite);
        // The answer is sent as groupchat for a group thread and as chat otherwise.
        invite.setType(thread.getThreadType() == MessageManager.TYPE_GROUP
                ? CallMessageHandler.CallMessageCallback.groupchat : CallMessageHandler.CallMessageCallback.chat);
        application.getMediaManager().onMessageAccepted(invite, message.getSender(), song);
        // State 1 is saved so the row no longer offers to accept.
        message.setMusicState(1);
        messageManager.updateMessage(message);
    }

    @Override
    public void onTryPlayMusic(ChatMessage2 message) {
        // Plays the song through openLink with its url.
        onPlayMedia(message, message.getMediaModel(application.getMediaManager()));
    }

    @Override
    public void onReinviteMusic(ChatMessage2 message) {
        // Sends a new invite for the same song.
        sendMedia(message.getMediaModel(application.getMediaManager()));
    }

    @Override
    public void onReinviteViaFacebook(ChatMessage2 message) {
        MediaModel media = message.getMediaModel(application.getMediaManager());
        if (media == null) {
            return;
        }
        // The song's url is shared as plain text through the system chooser, titled with the song
        // name.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, media.getUrl());
        startActivity(Intent.createChooser(share, media.getName()));
    }

    @Override
    public void onGiftCrbt(ChatMessage2 message, MediaModel media) {
        onPlayMedia(message, media);
    }

    // ---------------------------------------------------------------- MessageSelectListener

    @Override
    public void onMessageSelected(ChatMessage2 message) {
        // A selected message opens its detail screen.
        onShowDetail(message);
    }

    @Override
    public void onMessageAction(ChatMessage2 message, int action) {
        // Any action on a selected message also opens its detail screen.
        onShowDetail(message);
    }

    /**
     * Screens of ChatActivity that this fragment opens.
     */
    public interface ThreadDetailListener {
        /** Message detail (read/delivery state) of one message. */
        void onMediaProgress(int threadId, int messageId, String abStatus);

        /** Switch the activity to another thread. */
        void onLeaveRoom(ThreadModel thread);

        /** Dial a number found in a message. */
        void onOpenProfile(String number);

        /** Write a mail to an address found in a message. */
        void onOpenUrl(String address);

        /** Show a shared location on the map. */
        void onDeleteMessage(ChatMessage2 message);
    }
}
