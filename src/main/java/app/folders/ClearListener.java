/*
 * Applies the result of the background delete started by ConfirmDeleteListener to the folder
 * fragment reached through parent. In onThreadDelete it empties the row list when the whole folder
 * was selected, unmarks and drops every selected thread, and ends selection with a posted back
 * press. The other callbacks, apart from onMessagePin, hand their arguments to ThreadActions
 * together with this listener.
 */
package app.folders;

import app.callbacks.ThreadActions;
import app.callbacks.ThreadListener;

import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.List;

class ClearListener implements ThreadListener {
    /**
     * Gives access to the fragment and to the selectedAll flag fixed when the confirm dialog was
     * built.
     */
    final ConfirmDeleteListener parent;

    ClearListener(ConfirmDeleteListener parent) {
        this.parent = parent;
    }

    /**
     * Empties the adapter's backing list and redraws every row; callers reach it through
     * recyclerView.post so the change runs on the UI thread.
     */
    private void clearThreads() {
        parent.fragment.adapter.getItems().clear();
        parent.fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageDelete(ThreadMessages newThread, ThreadModel destThread, int index) {
        ThreadActions.removeMember(this, newThread, destThread, index);
    }

    @Override
    public void onThreadClick(ThreadMessages thread) {
        ThreadActions.openThread(this, thread);
    }

    @Override
    public void onMembersAdded(ThreadMessages thread, List<ThreadModel> members) {
        ThreadActions.setMembers(this, thread, members);
    }

    @Override
    public void onThreadsMerged(ThreadMessages from, ThreadMessages to, int index, int newLocation) {
        ThreadActions.mergeThreads(this, from, to, index, newLocation);
    }

    @Override
    public void onThreadLongClick(ThreadMessages thread, int index) {
        ThreadActions.deleteThread(this, thread, index);
    }

    @Override
    public void onMessageMove(ThreadMessages newThread, ThreadModel destThread, int moveTo, int index) {
        ThreadActions.moveMessage(this, newThread, destThread, moveTo, index);
    }

    @Override
    public void onMessagePin(ThreadMessages thread, ThreadModel destThread, int index) {

    }

    @Override
    public void onThreadMute(ThreadMessages thread) {
        ThreadActions.pinThread(this, thread);
    }

    @Override
    public void onMembersRemoved(ThreadMessages thread, List<ThreadModel> members) {
        ThreadActions.addMembers(this, thread, members);
    }

    @Override
    public void onThreadDelete(ThreadMessages thread) {
        // Only a delete of the whole selection-equals-folder case wipes the rows here; a partial
        // delete leaves the rows as they are.
        if (parent.selectedAll && parent.fragment.recyclerView != null) {
            parent.fragment.recyclerView.post(this::clearThreads);
        }
        if (parent.fragment.selectedThreads != null) {
            for (ThreadModel threadModel : parent.fragment.selectedThreads) {
                threadModel.setReadyToSend(false);
            }
            parent.fragment.selectedThreads.clear();
        }
        // finishSelection posts to the same recyclerView, so a clearThreads posted above runs
        // before the back press.
        parent.fragment.finishSelection();
    }
}
