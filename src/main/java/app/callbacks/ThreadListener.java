/*
 * Receives thread list events on ThreadMessages: click, long click with position, mute, deletion,
 * member lists added or removed, and merges. Per-member moves, deletes and pins carry a
 * ThreadModel and a position.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.List;

public interface ThreadListener {
    void onThreadClick(ThreadMessages threadMessages);
    void onThreadLongClick(ThreadMessages threadMessages, int position);
    void onMessageMove(ThreadMessages threadMessages, ThreadModel threadModel, int fromPosition, int toPosition);
    void onThreadMute(ThreadMessages threadMessages);
    void onMembersAdded(ThreadMessages threadMessages, List<ThreadModel> models);
    /**
     * Target and its index come before source and its index; ThreadActions.mergeThreads uses the
     * same order.
     */
    void onThreadsMerged(ThreadMessages target, ThreadMessages source, int targetIndex, int sourceIndex);
    void onMessageDelete(ThreadMessages threadMessages, ThreadModel threadModel, int position);
    void onMessagePin(ThreadMessages threadMessages, ThreadModel threadModel, int position);
    void onMembersRemoved(ThreadMessages threadMessages, List<ThreadModel> models);
    void onThreadDelete(ThreadMessages threadMessages);
}
