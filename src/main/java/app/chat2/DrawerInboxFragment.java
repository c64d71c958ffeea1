/*
 * Shows the user's conversation threads in a RecyclerView, loading them from the message manager
 * on a background AsyncTask and putting threads with a nonzero last-active time ahead of the rest.
 * On resume it registers a load listener with EventDispatcher. It registers message, conversation
 * and contact listeners and starts a load either right away, when app data is already ready, or
 * later from onDataLoaded. Callbacks from those sources are posted to a main-looper handler that
 * either repaints the adapter, rebuilds it from the last loaded list, or starts a fresh load.
 * Tapping a row hands the thread to the host activity through MessageSelectListener, except type 3
 * threads, which open through DeepLinkHandler.
 */
package app.chat2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;

import adapter.MessageListAdapter2;

import app.callbacks.ListLoadListener;
import app.callbacks.MemberListener;
import app.callbacks.MessageActions;
import app.callbacks.RefreshListener;
import app.callbacks.ThreadEventListener;

import app.helper.ContactComparators;
import app.helper.DeepLinkHandler;
import app.helper.EventDispatcher;

import app.util3.LogHelper;

import app.xmpp.PacketInfo;

/**
 * Implements four callback interfaces; most handlers post their work through handler so adapter
 * and view changes run on the main thread.
 */
public class DrawerInboxFragment
        extends Fragment
        implements ThreadEventListener, MemberListener, ListLoadListener, RefreshListener {

    private final String tag = DrawerInboxFragment.class.getSimpleName();

    private ApplicationController app;
    private Resources resources;

    /**
     * Set in onAttach and cleared in onDetach; supplies resources, the adapter's context and
     * toasts, so view setup must happen between those two calls.
     */
    private ChatActivity chatActivity;

    private View rootView;
    private ProgressLoading loadingProgress;
    private RecyclerView messageList;
    private TextView emptyNote;

    /**
     * At most one load is kept: startLoadTask cancels any running task before replacing it, and
     * onStop cancels it outright.
     */
    private LoadMessagesTask loadTask;
    private MessageListAdapter2 adapter;
    private MessageSelectListener listener;
    /**
     * Last load result: null when the manager had no threads, empty after a load exception,
     * otherwise pinned threads followed by the sorted rest.
     */
    private ArrayList<ThreadModel> threadMessages;
    private ArrayList<Object> displayItems;
    /**
     * Created on the main looper in onResume and set to null in onPause; onDataLoaded uses that
     * null to tell that the fragment is paused.
     */
    private Handler handler;
    private MessageManager messageManager;

    public DrawerInboxFragment()
    {
    }

    /**
     * Null and empty both count as "no threads", so the note also shows before the first load
     * finishes.
     */
    private void updateEmptyNote() {
        if (threadMessages == null || threadMessages.isEmpty()) {
            emptyNote.setVisibility(View.VISIBLE);
        } else {
            emptyNote.setVisibility(View.GONE);
        }
    }

    /**
     * Needs chatActivity, so it can only run after onAttach.
     */
    private void bindViews(View view) {
        resources = chatActivity.getResources();
        messageList = view.findViewById(R.id.message_list_list_view);
        loadingProgress = view.findViewById(R.id.message_list_loading_progressbar);
        emptyNote = view.findViewById(R.id.message_list_note_empty);
    }

    public static DrawerInboxFragment newInstance()
    {

        DrawerInboxFragment fragment = new DrawerInboxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always hands the adapter a fresh list copied from threadMessages, so a null result from the
     * task becomes an empty list rather than a crash. If no adapter exists yet, it builds one
     * first. This runs on the main thread, from onPostExecute or from posted runnables.
     */
    private void refreshAdapter() {
        updateEmptyNote();
        displayItems = new ArrayList<>();

        if (threadMessages != null)
            displayItems.addAll(threadMessages);

        if (adapter == null)
            setupRecyclerView();

        adapter.setItems(displayItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs from onCreateView and lazily from refreshAdapter; each call builds a new adapter and
     * attaches the click and scroll listeners again.
     */
    private void setupRecyclerView() {
        adapter = new MessageListAdapter2(chatActivity, 6, null);
        adapter.setShowBanner(true);
        messageList.setLayoutManager(new LinearLayoutManager(app));
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(adapter);
        setupAdapterListeners();
    }


    private void initMessageManager() {

        messageManager = app.getMessageManager();
    }

    private void setupAdapterListeners() {
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {

                // Rows can be either ThreadModel or Contact objects, and each kind is routed
                // differently.
                if (data instanceof ThreadModel) {
                    ThreadModel modelThread = (ThreadModel) data;

                    // type 3: official account thread, opened through the deep link handler
                    if (modelThread.getThreadType() == 3) {
                        String number = modelThread.getNumber();
                        OfficialAccount oa = app.getSearchManager().getOfficialAccount(number);
                        // Falls back to an empty avatar when the search manager has no account for
                        // this number.
                        String oaAvatar = oa != null ? oa.getAvatarUrl() : "";

                        DeepLinkHandler.getInstance().openThreadForUser(
                                app,
                                chatActivity,
                                number,
                                 modelThread.getThreadName(),
                                oaAvatar);
                        return;
                    }

                    // Every thread type other than 3 is passed to the host activity.
                    listener.onMessageSelected(modelThread);

                } else if (data instanceof Contact) {
                    Contact contact = (Contact) data;
                    String myNumber = app.getAccountManager().getMyNumber();
                    // The chat opens only when the user's own number is known and differs from the
                    // contact's. For example, a null own number or a tap on the user's own contact
                    // shows the "not send to me" toast instead.
                    if (myNumber != null  && !contact.getPhoneNumber().equals(myNumber)) {
                        // The thread comes from the message manager's lookup by phone number and
                        // is passed on unchanged.
                        ThreadModel modelThread = messageManager.getThreadByNumber(contact.getPhoneNumber());
                        listener.onMessageSelected(modelThread);
                    } else {
                        chatActivity.showToastOnUiThread(resources.getString(R.string.msg_not_send_me), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position, Object data) {

            }
        });

        messageList.addOnScrollListener(app.getRecyclerScrollListener(null));
    }

    private void startLoadTask() {
        LogHelper.i(tag, "startAsynctaskInitThreads");
        // cancel(true) keeps the superseded task's onPostExecute from running, so an older, slower
        // load cannot overwrite newer results.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadMessagesTask();
        // THREAD_POOL_EXECUTOR lets this load run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the listener cast below is wrapped; a host that is not a ChatActivity fails here
        // with the plain ClassCastException.
        this.chatActivity = (ChatActivity) activity;
        app = (ApplicationController) chatActivity.getApplicationContext();
        try {
            // The host must implement MessageSelectListener, because item taps report to it
            // without a null check.
            listener = (MessageSelectListener) activity;
        } catch (ClassCastException e) {
            LogHelper.e(tag, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.d(tag, "[perform] -  onCreateView");

       // Order matters: bindViews fills messageList, which setupRecyclerView needs, and
       // initMessageManager relies on app from onAttach.
       rootView = inflater.inflate(R.layout.fragment_thread_detail_inbox, container, false);
        bindViews(rootView);
        initMessageManager();
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogHelper.d(tag, "onDetach");
        super.onDetach();

        // Drops the activity and application references once the fragment is no longer attached.
        listener = null;
        this.chatActivity = null;
        app = null;
    }

    @Override
    public void onPause() {

        // Unregisters everything that onResume or onDataLoaded registered, so no callback runs on
        // this fragment while it is paused. Clearing the handler makes onDataLoaded ignore later
        // refreshes.
        EventDispatcher.getInstance().removeLoadListener(DrawerInboxFragment.this);
        EventDispatcher.getInstance().removeContactListener(DrawerInboxFragment.this);
        messageManager.removeMessageListener(this);
        messageManager.removeCallback(this);
        handler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses any existing handler rather than creating another.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Registered even when data is not ready, so that onDataLoaded can complete the
        // registration and start loading later.
        EventDispatcher.getInstance().addLoadListener(DrawerInboxFragment.this);
        // Message and contact listeners are registered and loading starts only once app data is
        // ready. Otherwise the load listener waits for onDataLoaded.
        if (app.isDataReady()) {
            messageManager.addMessageListener(this);
            messageManager.addConversationListener(this);
            EventDispatcher.getInstance().addContactListener(DrawerInboxFragment.this);
            startLoadTask();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancelling stops a finishing load from touching the views of a stopped fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onStop();
    }


    @Override
    public void onThreadSelected(ThreadModel thread) {

    }

    @Override
    public void onSelectMember(ThreadModel thread, int status) {

        // Only status 200 triggers a repaint; any other status is ignored.
        if (status == 200) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onMessageTap(ChatMessage2 message) {
        // Replying is delegated entirely to MessageActions.
        MessageActions.replyMessage(this, message);
    }

    @Override
    public void onSizeChanged(int status) {

    }

    @Override
    public void onMessageMoved(final ChatMessage2 message, final ThreadModel newThread) {
        LogHelper.i(tag, "onRefreshDeleteMessage");
        // Rebuilds the rows from the already loaded threadMessages without querying the manager
        // again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        });
    }

    @Override
    public void onTabSelected(final int position) {
        // Repaints the rows and re-checks the empty note against the current list, without
        // reloading.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // xu ly view empty message
                updateEmptyNote();
            }
        });
    }

    @Override
    public void onMessageCopyTo(final ChatMessage2 message, final ThreadModel newThread) {
        LogHelper.i(tag, "notifyNewIncomingMessage");
        // A copied message can change thread order, so this starts a full reload rather than a
        // repaint.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLoadTask();
            }
        });
    }

    @Override
    public void onMessageForwardTo(ChatMessage2 message, ThreadModel newThread) {

    }

    @Override
    public void onMessageUpdated(int threadId, ChatMessage2 message, boolean isDeleted, String model) {

    }

    @Override
    public void onCountChanged(int newCount) {

    }

    @Override
    public void onRetryAt(int directIndex) {
        LogHelper.i(tag, "onRefreshMessage");
        // Same as onMessageMoved: rebuilds from the current list, without a reload.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        });
    }

    @Override
    public void onMessageMenu(ChatMessage2 message, PacketInfo packetInfo) {
        // Only repaints existing rows.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDataLoaded() {

        // While paused there is no handler, so the event is dropped; the next onResume registers
        // and loads again if data is ready.
        if (handler == null) return;

        // These are the same registrations onResume makes when data is already ready.
        messageManager.addMessageListener(this);
        messageManager.addConversationListener(DrawerInboxFragment.this);
        EventDispatcher.getInstance().addContactListener(this);
        // The task is started through the main-looper handler because an AsyncTask must be
        // executed from the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLoadTask();
            }
        });
    }

    @Override
    public void onNotificationChanged(int type) {

    }

    @Override
    public void onGroupChanged(String threadId, boolean leave) {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefreshEnd() {
        // A finished refresh triggers a full reload of the thread list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLoadTask();
            }
        });
    }

    @Override
    public void onThreadRenamed(String name, ThreadModel thread) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onSearchText(String text) {

    }

    @Override
    public void onListLoaded(ArrayList<Contact> contacts) {
        // Only repaints existing rows. The null check covers a contact list that arrives before
        // any adapter exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Implemented by the host activity and checked in onAttach; it receives the thread chosen from
     * the list.
     */
    public interface MessageSelectListener {
        void onMessageSelected(ThreadModel thread);
    }

    private class LoadMessagesTask extends AsyncTask<Void, Void, ArrayList<ThreadModel>> {

        @Override
        protected ArrayList<ThreadModel> doInBackground(Void... params) {
            try {
                ArrayList<ThreadModel> threads = new ArrayList<>();
                ArrayList<ThreadModel> threadPins = new ArrayList<>();
                if (messageManager.getThreads() != null && !messageManager.getThreads().isEmpty()) {
                    for (ThreadModel thread : messageManager.getThreads()) {
                        if (thread.getLastActiveTime() != 0L) {
                            threadPins.add(thread);
                            continue;
                        }
                        if (thread.canDisplayFor(messageManager)) {
                            threads.add(thread);
                        }
                    }
                    if (!threads.isEmpty()) {
                        Collections.sort(threads, ContactComparators.getDefaultComparator());
                    }
                    if (!threadPins.isEmpty()) {
                        Collections.sort(threadPins, ContactComparators.getPinnedComparator());
                        // After sorting, only the last pinned thread gets setMuted(true) and every
                        // earlier one gets false. With two pins, the first is set false and the
                        // second true.
                        for (int i = 0; i < threadPins.size(); i++) {
                            ThreadModel thread = threadPins.get(i);
                            boolean isLast = i == threadPins.size() - 1;
                            thread.setMuted(isLast);
                        }
                        // Inserting at index 0 puts all pinned threads ahead of the default-sorted
                        // ones.
                        threads.addAll(0, threadPins);
                    }

                   return threads;
                }
            } catch (Exception e) {
                LogHelper.e(tag, "Exception", e);

                // A failed load yields an empty list, so the empty note shows rather than keeping
                // the stale rows.
                return new ArrayList<>();
            }

            // Reached when the manager has no threads; refreshAdapter turns this null into an
            // empty list.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ThreadModel> threadMessages) {
            // Hides the spinner on every completion, whether or not onPreExecute showed it.
            loadingProgress.setEnabled(false);
            loadingProgress.setVisibility(View.GONE);
            DrawerInboxFragment.this.threadMessages = threadMessages;
            refreshAdapter();
            super.onPostExecute(threadMessages);
        }

        @Override
        protected void onPreExecute() {
            // The spinner is shown only while no adapter exists, so reloads over an existing list
            // do not flash it.
            if (adapter == null) {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingProgress.setEnabled(true);
            }
            super.onPreExecute();
        }

    }
}
