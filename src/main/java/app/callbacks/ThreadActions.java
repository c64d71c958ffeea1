/*
 * Groups static thread operations, each taking the ThreadListener first and then a ThreadMessages
 * thread, with ThreadModel members, lists and positions where the operation needs them. Several
 * argument lists follow the matching ThreadListener callback, such as moveMessage with
 * onMessageMove, pinMessage with onMessagePin and mergeThreads with onThreadsMerged.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.List;

public final class ThreadActions {

    public static void openThread(ThreadListener listener, ThreadMessages thread) {
    }

    public static void deleteThread(ThreadListener listener, ThreadMessages thread, int position) {
    }

    public static void muteThread(ThreadListener listener, ThreadMessages thread, ThreadModel target, int position) {
    }

    public static void addMembers(ThreadListener listener, ThreadMessages thread, List<ThreadModel> members) {
    }

    /**
     * Takes one ThreadModel and its position, whereas ThreadListener.onMembersRemoved takes a list
     * of members.
     */
    public static void removeMember(ThreadListener listener, ThreadMessages thread, ThreadModel target, int position) {
    }

    public static void setMembers(ThreadListener listener, ThreadMessages thread, List<ThreadModel> members) {
    }

    /**
     * Target comes before source in both the thread and the index arguments, as in
     * onThreadsMerged; keep that order at call sites.
     */
    public static void mergeThreads(ThreadListener listener, ThreadMessages target, ThreadMessages source, int targetIndex, int sourceIndex) {
    }

    public static void moveMessage(ThreadListener listener, ThreadMessages thread, ThreadModel message, int fromPosition, int toPosition) {
    }

    /**
     * The default for onMessagePin: target is the ThreadModel pinned, position its index.
     */
    public static void pinMessage(ThreadListener listener, ThreadMessages thread, ThreadModel target, int position) {
    }

    public static void pinThread(ThreadListener listener, ThreadMessages thread) {
    }

    public static void unpinThread(ThreadListener listener, ThreadMessages thread) {
    }
}
