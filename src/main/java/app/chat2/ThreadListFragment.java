/*
 * Shows the inbox as a RecyclerView list and keeps it current. The list is rebuilt on resume,
 * whenever the message manager reports a thread change, and on each HideThreadEvent. Taps from the
 * adapter's click listener and from onViewClick both go to openThread. onStart registers the
 * fragment with EventBus and the message manager, and onStop removes it from both, so updates only
 * arrive while the fragment is started.
 */
package app.chat2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;

import adapter.MessageListAdapter2;
import app.base.LoginPromptFragment;
import app.callbacks.ViewItemListener;
import listener.ItemClickListener;

/**
 * The inbox: the visible threads, newest first, without the threads hidden behind the PIN
 * (draft flag 1). A tap opens the thread. After the PIN screen succeeds it posts HideThreadEvent:
 * the list is rebuilt, and for a single thread (action 3) that thread is opened without asking for
 * the PIN again.
 */
public class ThreadListFragment extends LoginPromptFragment implements ViewItemListener, app.callbacks.MemberListener {
    private BaseSlidingFragmentActivity activity;
    private ApplicationController application;
    private RecyclerView recyclerView;
    private MessageListAdapter2 adapter;

    public static ThreadListFragment newInstance() {
        return new ThreadListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The host must be a BaseSlidingFragmentActivity or this cast throws; activity and
        // application stay null until this runs, which reloadThreads and onGroupChanged check for.
        activity = (BaseSlidingFragmentActivity) getActivity();
        application = (ApplicationController) activity.getApplication();
        View root = inflater.inflate(R.layout.fragment_thread_list, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The fragment itself is passed in as the ViewItemListener, so taps can reach either
        // onItemClick below or onViewClick; both open the thread with pinChecked false.
        adapter = new MessageListAdapter2(activity, 0, this);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (item instanceof ThreadModel) {
                    openThread((ThreadModel) item, false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        setupLoginView(inflater, container, root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        application.getMessageManager().addThreadListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes the list current again after returning from ChatActivity or the PIN
        // screen.
        reloadThreads();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        application.getMessageManager().removeThreadListener(this);
        super.onStop();
    }

    private void reloadThreads() {
        // Before onCreateView, or while the app's data is not ready, the current rows stay as they
        // are; a later onResume or onGroupChanged fills them.
        if (adapter == null || application == null || !application.isDataReady()) {
            return;
        }
        ArrayList<ThreadModel> threads = new ArrayList<>();
        for (ThreadModel thread : application.getMessageManager().getListedThreads(false)) {
            if (thread.getDraftFlag() != 1) {
                threads.add(thread);
            }
        }
        // Newest first: threads modified at 500 and 900 sort as 900, then 500.
        Collections.sort(threads, (a, b) -> Long.compare(b.getLastModifiedTime(), a.getLastModifiedTime()));
        // The adapter takes Object items, so the threads are copied into a new list;
        // notifyDataSetChanged then redraws every row.
        adapter.setItems(new ArrayList<Object>(threads));
        adapter.notifyDataSetChanged();
    }

    /** A thread changed (a message came in, or threads were read): the rows and their unread counts are drawn again. */
    @Override
    public void onGroupChanged(String name, boolean isGroup) {
        if (activity != null) {
            // RecyclerView must be changed on the UI thread, so the reload is posted there
            // whichever thread the manager calls from.
            activity.runOnUiThread(this::reloadThreads);
        }
    }

    @Override
    public void onSelectMember(ThreadModel thread, int position) {
    }

    private void openThread(ThreadModel thread, boolean pinChecked) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("id", thread.getThreadId());
        intent.putExtra("THREAD_IS_GROUP", thread.getThreadType());
        // True only when coming from onHideThreadEvent with action 3, after the PIN was already
        // checked.
        intent.putExtra("not_show_pin", pinChecked);
        activity.startIntent(intent, true);
    }

    /**
     * MAIN mode runs the handler on the UI thread, so it can start the activity and touch the list
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideThreadEvent(HideThreadEvent event) {
        if (event == null) {
            return;
        }
        // Action 3 opens the thread first; every action then reloads, which drops any thread now
        // flagged hidden.
        if (event.getAction() == 3 && event.getThread() != null) {
            openThread(event.getThread(), true);
        }
        reloadThreads();
    }

    @Override
    public void onViewClick(View view, Object item, int position) {
        if (item instanceof ThreadModel) {
            openThread((ThreadModel) item, false);
        }
    }

    @Override
    protected String getLoginCategory() {
        return "Inbox";
    }

    /**
     * Posted by the PIN screen once the PIN is set or checked: action 0 (first setup) and 2 (PIN
     * checked) hide the thread they come with, action 3 comes with the hidden thread to open.
     */
    public static class HideThreadEvent {
        private final int action;
        private final ThreadModel thread;

        public HideThreadEvent(int action) {
            // Without a thread, action 3 opens nothing and only reloads the list.
            this(action, null);
        }

        public HideThreadEvent(int action, ThreadModel thread) {
            this.action = action;
            this.thread = thread;
        }

        public int getAction() {
            return action;
        }

        public ThreadModel getThread() {
            return thread;
        }
    }
}
