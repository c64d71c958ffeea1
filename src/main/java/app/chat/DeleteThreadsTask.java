package app.chat;

import android.os.AsyncTask;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import app.message.MessageManager;
import app.notification.MessageNotifier;

/**
 * Works on a selection of threads off the main thread behind a waiting dialog: with markRead set
 * every unread message of each thread is marked read, otherwise the threads and their messages
 * are deleted.
 */
public class DeleteThreadsTask extends AsyncTask<Void, Void, Void> {

    private final ApplicationController app;
    private final BaseSlidingFragmentActivity activity;
    private final ArrayList<ThreadModel> threads;
    private final boolean markRead;

    public DeleteThreadsTask(ApplicationController app, BaseSlidingFragmentActivity activity,
                             List<ThreadModel> threads, boolean markRead) {
        this.app = app;
        this.activity = activity;
        // A copy, so the caller may clear its selection while the task runs.
        this.threads = threads == null ? new ArrayList<>() : new ArrayList<>(threads);
        this.markRead = markRead;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            activity.showLoadingDialog(null, R.string.msg_waiting);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        MessageManager messageManager = app.getMessageManager();
        if (markRead) {
            for (ThreadModel thread : threads) {
                if (thread.getUnreadCount() > 0) {
                    messageManager.markThreadRead(thread, thread.getUnreadCount());
                }
            }
            MessageNotifier.getInstance(app).cancelThreadNotifications(threads);
        } else if (!threads.isEmpty()) {
            messageManager.deleteThreads(threads);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // the thread list and the home's Chats tab show the counts as they are now
        app.getMessageManager().refreshAll();
        if (activity != null) {
            activity.dismissProgress();
        }
    }
}
