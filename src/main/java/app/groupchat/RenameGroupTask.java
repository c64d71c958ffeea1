/*
 * Runs a group rename as an AsyncTask. onPreExecute puts up a waiting dialog on the UI thread.
 * doInBackground calls MessageManager.renameGroup with the new name and thread. onPostExecute
 * dismisses the dialog and checks the returned PacketInfo status. The fields are set once in the
 * constructor and read on both threads.
 */
package app.groupchat;

import android.content.res.Resources;
import android.os.AsyncTask;

import app.message.ErrorMessages;
import app.message.MessageManager;
import app.xmpp.PacketInfo;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

/**
 * Renames a group on a worker thread behind a waiting dialog. The new name is applied locally by
 * MessageManager.renameGroup when the server accepts it; any other status shows its error.
 */
public class RenameGroupTask extends AsyncTask<Void, Void, PacketInfo> {

    private final ThreadModel thread;
    private final String groupName;
    private final BaseSlidingFragmentActivity activity;
    private final MessageManager messageManager;

    public RenameGroupTask(ThreadModel thread, String groupName, BaseSlidingFragmentActivity activity,
                           MessageManager messageManager) {
        this.thread = thread;
        this.groupName = groupName;
        this.activity = activity;
        this.messageManager = messageManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog stays up until onPostExecute calls dismissProgress, whatever the result.
        activity.showMessageDialog(null, activity.getResources().getString(R.string.msg_waiting));
    }

    @Override
    protected PacketInfo doInBackground(Void... params) {
        return messageManager.renameGroup(groupName, thread);
    }

    @Override
    protected void onPostExecute(PacketInfo packetInfo) {
        super.onPostExecute(packetInfo);
        activity.dismissProgress();
        // A null result becomes -1, so it reaches the error dialog like any other non-200 status.
        // A status of 200 is the only one that shows nothing.
        int statusCode = packetInfo == null ? -1 : packetInfo.getStatus();
        if (statusCode != 200) {
            Resources resources = activity.getResources();
            // ErrorMessages maps the status code to a string resource, which the activity resolves
            // and shows.
            activity.showDialogMessage(resources.getString(ErrorMessages.getErrorStringRes(statusCode)), null);
        }
    }
}
