/*
 * Shows the threads of the folder chosen by the "folder_id" argument in a RecyclerView and runs a
 * multi-select mode over them. Data is loaded once, in onResume or later in onDataLoaded when app
 * data is not ready, and the fragment then registers as a MessageManager listener whose callbacks
 * reshape the adapter list, mostly through recyclerView.post. A tap starts selection and announces
 * it over EventBus; long presses then toggle rows, while header and back-press events from
 * EventBus select all or end selection. Delete, mark-read and pin act on selectedThreads, and the
 * delete and pin callbacks clear it and end selection with a posted back press.
 */
package app.folders;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MessageListAdapter2;

import app.callbacks.MemberListener;
import app.callbacks.MessageActions;
import app.callbacks.RefreshListener;
import app.callbacks.ThreadActions;
import app.callbacks.ThreadEventListener;
import app.callbacks.ThreadListener;
import app.callbacks.ViewItemListener;

import app.dialog2.ConfirmDialog;

import app.helper.ActivityNavigator;
import app.helper.DeepLinkHandler;
import app.helper.EventDispatcher;

import listener.ItemClickListener;

import app.util3.LogHelper;

import app.message.MessageManager;

import app.chat.DeleteThreadsTask;

import app.chat.threads.ThreadViewHolder;

import app.xmpp.PacketInfo;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThreadFolderFragment extends Fragment implements ThreadEventListener, MemberListener,
        RefreshListener, ViewItemListener, ThreadListener {
    /**
     * Cast from getActivity in onCreate; used for navigation, toasts and the back press that ends
     * selection.
     */
    private BaseSlidingFragmentActivity activity;
    private ApplicationController appController;
    /**
     * Package-private, like adapter, recyclerView, folder and selectedThreads, so
     * ConfirmDeleteListener and ClearListener can reach them; set in onCreate and nulled in
     * onDestroy, which runs after onDestroyView has unregistered from it.
     */
    MessageManager dataManager;
    MessageListAdapter2 adapter;
    RecyclerView recyclerView;
    ThreadMessages folder;
    /**
     * Threads picked in selection mode; null until the first tap creates it, then emptied rather
     * than replaced. The copy-on-write list lets code iterate it while other code adds or removes
     * entries without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<ThreadModel> selectedThreads;
    /**
     * Read from the "folder_id" argument; callbacks compare it with ThreadMessages.getPosition,
     * and a negative value makes loadFolderThreads do nothing.
     */
    private int folderId;
    private boolean selectMode;
    /**
     * Keeps onResume from loading and registering listeners twice; onDestroyView resets it so a
     * recreated view loads again.
     */
    private boolean dataLoaded = false;
    /**
     * While true the layout manager refuses vertical scrolling; slideContent sets it for the
     * slide-in animation.
     */
    private boolean scrollLocked = false;
    /**
     * Set when selection starts, to whether folder.indexOfId cannot find the tapped thread; later
     * toggles combine it with the toggled thread to decide whether to offer pinning.
     */
    private boolean hasUnpinnedSelected;

    /**
     * Returns true at the first selected thread whose id folder.indexOfId cannot find (result
     * below zero); false for a null or empty selection or when every id is found.
     */
    private boolean anyUnpinnedSelected() {
        if (selectedThreads == null) return false;
        for (ThreadModel selected : selectedThreads) {
            if (folder.indexOfId(selected.getThreadId()) < 0) return true;
        }
        return false;
    }

    private void setupRecyclerView() {
        // Subclassing the layout manager lets scrollLocked block vertical scrolling without
        // touching the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return !scrollLocked && super.canScrollVertically();
            }
        });
        adapter = new MessageListAdapter2(activity, 5, this);
        adapter.setShowBanner(true);
        recyclerView.setAdapter(adapter);
        // Needs the adapter built just above, since it installs the click listener on it.
        setItemListener();
    }

    /**
     * Item-level notifications keep the row animation; position must be a valid index of the
     * adapter list.
     */
    private void removeThreadAt(int position) {
        adapter.getItems().remove(position);
        adapter.notifyItemRemoved(position);
    }

    /**
     * Replaces the adapter list with the folder's current items and redraws every row.
     */
    private void resetThreads(ThreadMessages thread) {
        adapter.getItems().clear();
        adapter.getItems().addAll(thread.getItems());
        adapter.notifyDataSetChanged();
    }

    private void insertThreadAt(int position, ThreadModel thread) {
        adapter.getItems().add(position, thread);
        adapter.notifyItemInserted(position);
    }

    private void reloadThreads(ThreadMessages thread) {
        adapter.getItems().clear();
        adapter.getItems().addAll(thread.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes then inserts, so to is the thread's final index: moving from 1 to 4 in a list of six
     * shifts rows 2 to 4 up by one and leaves the thread at 4, which matches notifyItemMoved(1,
     * 4).
     */
    private void moveThread(int from, int to, ThreadModel thread) {
        adapter.getItems().remove(from);
        adapter.getItems().add(to, thread);
        adapter.notifyItemMoved(from, to);
    }

    private void refreshThreadAt(int from) {
        adapter.notifyItemChanged(from);
    }

    private void goBack() {
        activity.onBackPressed();
    }

    private void refreshAll() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The position given here becomes folderId in onCreate through the "folder_id" argument.
     */
    public static ThreadFolderFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("folder_id", position);
        ThreadFolderFragment fragment = new ThreadFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls nothing: it scans the visible rows widened by five on each side, clamped to the
     * list, and posts a rebind for each row whose thread id equals threadId. With rows 3 to 10
     * visible and 12 items the scan runs 0 to 11; with an empty list first becomes 0 and last
     * becomes -1, so the loop is skipped.
     */
    private void scrollToThread(int threadId) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition() - 5;
        firstVisibleItemPosition = firstVisibleItemPosition < 0 ? 0 : firstVisibleItemPosition;

        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 5;
        lastVisibleItemPosition = lastVisibleItemPosition >= adapter.getItemCount() ? adapter.getItemCount() - 1 : lastVisibleItemPosition;

        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            if (((ThreadModel) adapter.getItems().get(i)).getThreadId() == threadId && recyclerView != null) {
                int finalI = i;
                // finalI copies the loop index because the lambda can only capture an effectively
                // final variable.
                recyclerView.post(() -> refreshThreadAt(finalI));
            }
        }
    }

    /**
     * Queues the back press on the view so it runs after list changes already posted there;
     * skipped while recyclerView is null.
     */
    final void finishSelection() {
        if (recyclerView != null) recyclerView.post(this::goBack);
    }

    /**
     * Leaves the rows untouched when the folder id is negative or the manager has no folder or
     * items for it; otherwise sets the header from the folder and copies its items into the
     * adapter.
     */
    private void loadFolderThreads() {
        if (folderId < 0) return;
        folder = dataManager.getGroupById(folderId);
        if (folder != null && folder.getItems() != null) {
            adapter.setHeader(folder);
            adapter.getItems().clear();
            adapter.getItems().addAll(folder.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    private void setItemListener() {
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                // Taps on non-thread rows, and any tap while selection is active, are ignored; the
                // first accepted tap starts selection with that thread.
                if (!(object instanceof ThreadModel)) return;
                ThreadModel thread = (ThreadModel) object;
                if (selectMode) return;
                if (selectedThreads == null) {
                    selectedThreads = new CopyOnWriteArrayList<>();
                }
                int threadId = thread.getThreadId();
                thread.setIndex(position);
                thread.setReadyToSend(true);
                selectedThreads.add(thread);
                selectMode = true;
                adapter.setShowBanner(true);
                // Announces selection mode over EventBus with the thread id, the folder id,
                // whether this is the only row, and the unpinned flag.
                TabMobileFragment.MessageEvent messageEvent = new TabMobileFragment.MessageEvent(threadId);
                messageEvent.setSelectable(true);
                messageEvent.setSingleItem(adapter.getItemCount() == 1);
                messageEvent.setSelectionMode(true);
                messageEvent.setFolderId(folderId);
                hasUnpinnedSelected = folder.indexOfId(thread.getThreadId()) < 0;
                messageEvent.setUnpinned(hasUnpinnedSelected);
                EventBus.getDefault().post(messageEvent);
                adapter.notifyDataSetChanged();
                // Redraws every row before sliding the list in; slideContent also locks scrolling
                // for the animation.
                slideContent(true);
            }

            @Override
            public void onItemLongClick(View view, int position, Object object) {
                if (!(object instanceof ThreadModel)) return;
                ThreadModel thread = (ThreadModel) object;
                // Outside selection a long press opens the thread; inside it toggles the row's
                // selection.
                if (!selectMode) {
                    // thread type 3 opens the official account's thread
                    if (thread.getThreadType() == 3) {
                        // The thread code is used as the official account id; the avatar stays
                        // null when the search manager has no such account.
                        String officialId = thread.getThreadCode();
                        String officialName = thread.getThreadName();
                        String avatarUrl = null;
                        OfficialAccount official = appController.getSearchManager().getOfficialAccount(officialId);
                        if (official != null) {
                            avatarUrl = official.getAvatarUrl();
                        }
                        DeepLinkHandler.getInstance().openThreadForUser(appController, activity, officialId, officialName, avatarUrl);
                    } else {
                        ActivityNavigator.openThread(activity, thread);
                    }
                    return;
                }
                // The row checkbox holds the toggled state, and the thread's ready-to-send flag
                // and the row's selected state are copied from it.
                ImageView holder_checkbox = view.findViewById(R.id.holder_checkbox);
                holder_checkbox.setSelected(!holder_checkbox.isSelected());
                thread.setReadyToSend(holder_checkbox.isSelected());
                view.setSelected(holder_checkbox.isSelected());
                thread.setIndex(position);

                // CopyOnWriteArrayList.remove drops only the first equal entry.
                if (thread.isReadyToSend()) {
                    selectedThreads.add(thread);
                } else {
                    selectedThreads.remove(thread);
                }
                // selectAll is true only when the selection size equals the row count, e.g. 7 of
                // 7; hasUnpinnedSelected is not updated here, so showPin looks only at the thread
                // that started selection and the one just toggled.
                boolean selectAll = selectedThreads.size() == adapter.getItemCount();
                boolean showPin = hasUnpinnedSelected || folder.indexOfId(thread.getThreadId()) < 0;
                EventBus.getDefault().post(new TabMobileFragment.SelectItemEvent(selectedThreads.size(), selectAll, showPin));
            }
        });
    }

    /**
     * Marks every folder item, refreshes the bound rows, then replaces the selection with all
     * folder items; clearing first keeps earlier picks from appearing twice. Expects
     * selectedThreads to exist, which selection mode provides.
     */
    private void selectAllThreads(boolean select) {
        for (ThreadModel thread : folder.getItems()) {
            thread.setReadyToSend(select);
        }

        refreshVisibleHolders();
        if (select) {
            selectedThreads.clear();
            selectedThreads.addAll(folder.getItems());
        } else {
            selectedThreads.clear();
        }
    }

    /**
     * Cancels any running slide first so the new one replaces it. Both directions end at a left
     * margin of 0: showing starts at minus the margin and hiding at plus it. With a 40 px margin,
     * showing goes -40, -20, 0 at times 0, 0.5 and 1.
     */
    private void slideContent(final boolean show) {
        if (recyclerView.getAnimation() != null) {
            recyclerView.getAnimation().cancel();
            recyclerView.clearAnimation();
        }

        final int margin = getResources().getDimensionPixelSize(R.dimen.margin_more_content_40);

        if (show) {
            // Scrolling stays locked from here until the animation ends or is cancelled.
            scrollLocked = true;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.leftMargin = -margin;
            recyclerView.setLayoutParams(layoutParams);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    int margin1 = margin;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                    // interpolatedTime runs from 0 to 1, so leftMargin goes from -margin to 0;
                    // each frame sets the layout params, which lays the list out again.
                    layoutParams.leftMargin = (int) (margin1 * interpolatedTime - margin1);
                    recyclerView.setLayoutParams(layoutParams);
                }

                @Override
                public void cancel() {
                    super.cancel();
                    scrollLocked = false;
                }
            };
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scrollLocked = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollLocked = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(400);
            recyclerView.startAnimation(animation);
        } else {
            // Hiding unlocks scrolling at once and moves the list from +margin back to 0 over the
            // same 400 ms.
            scrollLocked = false;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.leftMargin = margin;
            recyclerView.setLayoutParams(layoutParams);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    int margin2 = margin;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.leftMargin = (int) (margin2 - margin2 * interpolatedTime);
                    recyclerView.setLayoutParams(layoutParams);
                }

                @Override
                public void cancel() {
                    super.cancel();
                }
            };
            animation.setDuration(400);
            recyclerView.startAnimation(animation);
        }
    }

    /**
     * Uses the same clamped range as scrollToThread. Bound ThreadViewHolders get their checkbox
     * shown or hidden directly from selectMode; positions with no such holder are rebound through
     * notifyItemChanged instead.
     */
    private void refreshVisibleHolders() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition() - 5;
        firstVisibleItemPosition = firstVisibleItemPosition < 0 ? 0 : firstVisibleItemPosition;

        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 5;
        lastVisibleItemPosition = lastVisibleItemPosition >= adapter.getItemCount() ? adapter.getItemCount() - 1 : lastVisibleItemPosition;

        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder instanceof ThreadViewHolder) {
                ((ThreadViewHolder) holder).setCheckboxShown(selectMode);
            } else {
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onThreadClick(ThreadMessages thread) {

    }

    @Override
    public void onMembersRemoved(ThreadMessages thread, List<ThreadModel> members) {
        // Only events for this folder with a non-empty item list reset the rows, so an emptied
        // folder keeps its old rows here.
        if (thread.getPosition() == folderId && thread.getItems() != null && thread.getItems().size() > 0) {
            recyclerView.post(() -> resetThreads(thread));
        }
    }

    @Override
    public void onThreadDelete(ThreadMessages thread) {
        ThreadActions.unpinThread(this, thread);
    }


    @Override
    public void onMessageUpdated(int threadId, ChatMessage2 message, boolean notify, String reason) {
    }

    @Override
    public void onSelectMember(ThreadModel thread, int position) {
        // Rebinds the selected thread's row if it lies near the visible range.
        scrollToThread(thread.getThreadId());
    }

    @Override
    public void onMembersAdded(ThreadMessages thread, List<ThreadModel> members) {
        // Unlike onMembersRemoved this reloads for this folder without checking whether its item
        // list is empty.
        if (thread.getPosition() == folderId) {
            recyclerView.post(() -> reloadThreads(thread));
        }
    }

    /**
     * Repeats the ready-data branch of onResume for when data arrives later; setting dataLoaded
     * stops onResume from registering the listeners again.
     */
    @Override
    public void onDataLoaded() {
        loadFolderThreads();

        dataManager.addMessageListener(this);
        dataManager.addConversationListener(this);
        dataManager.addListener(this);
        dataLoaded = true;
    }

    @Override
    public void onRetryAt(int position) {
        // A negative position refreshes every row; any other value is handed to scrollToThread,
        // which compares it with thread ids.
        if (position < 0) {
            this.recyclerView.post(this::refreshAll);
        } else {
            scrollToThread(position);
        }
    }

    @Override
    public void onMessageTap(ChatMessage2 message) {
        MessageActions.replyMessage(this, message);
    }

    @Override
    public void onMessageForwardTo(ChatMessage2 message, ThreadModel thread) {

    }

    @Override
    public void onMessageDelete(ThreadMessages newThread, ThreadModel destThread, int index) {
        // Inserts the reported thread at index, but only when the event is for this folder.
        if (newThread.getPosition() == folderId) {
            recyclerView.post(() -> insertThreadAt(index, destThread));
        }
    }

    @Override
    public void onMessagePin(ThreadMessages thread, ThreadModel destThread, int index) {
        // Removes the row at index for this folder, skipped when the folder reports no items.
        if (thread.getPosition() == folderId && thread.getItems() != null && thread.getItems().size() > 0) {
            recyclerView.post(() -> removeThreadAt(index));
        }
    }

    @Override
    public void onMessageMenu(ChatMessage2 message, PacketInfo packetInfo) {
        // The message's group type is passed as the thread id whose row is rebound.
        scrollToThread(message.getGroupType());
    }

    @Override
    public void onMessageMove(ThreadMessages newThread, ThreadModel destThread, int moveTo, int index) {
        if (newThread.getPosition() == folderId) {
            // moveTo is passed as the source position and index as the destination.
            recyclerView.post(() -> moveThread(moveTo, index, destThread));
        }
    }

    @Override
    public void onMessageMoved(ChatMessage2 message, ThreadModel destThread) {

    }

    @Override
    public void onMessageCopyTo(ChatMessage2 message, ThreadModel destThread) {
        // Rebinds the destination thread's row if it is near the visible range.
        scrollToThread(destThread.getThreadId());
    }

    @Override
    public void onNotificationChanged(int threadId) {

    }

    @Override
    public void onThreadLongClick(ThreadMessages thread, int index) {
        ThreadActions.deleteThread(this, thread, index);
    }

    @Override
    public void onTabSelected(int index) {

    }

    @Override
    public void onThreadMute(ThreadMessages thread) {
        ThreadActions.pinThread(this, thread);
    }

    @Override
    public void onThreadsMerged(ThreadMessages from, ThreadMessages to, int index, int newLocation) {
        ThreadActions.mergeThreads(this, from, to, index, newLocation);
    }

    @Override
    public void onSearchText(String s) {

    }

    @Override
    public void onViewClick(View view, Object item, int position) {

    }

    @Override
    public void onGroupChanged(String s, boolean b) {

    }

    @Override
    public void onThreadRenamed(String s, ThreadModel thread) {

    }

    @Override
    public void onCountChanged(int unreadCount) {

    }

    @Override
    public void onThreadSelected(ThreadModel thread) {

    }

    /**
     * MAIN thread mode delivers this on the UI thread, so the adapter can be touched directly. A
     * select-all request when everything is already selected ends selection through a back press
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabMobileHeaderEvent(TabMobileFragment.SelectionEvent event) {
        if (selectMode && event != null) {
            // action 1: select all
            if (event.getAction() == 1) {
                if (selectedThreads.size() == adapter.getItemCount()) {
                    if (activity != null) activity.onBackPressed();
                } else {
                    selectAllThreads(true);
                    boolean showPin = anyUnpinnedSelected();
                    EventBus.getDefault().post(new TabMobileFragment.SelectItemEvent(selectedThreads.size(), true, showPin));
                }
            }
        }
    }

    /**
     * selectMode must be false before refreshVisibleHolders runs, because that call shows or hides
     * checkboxes from it; the list then slides back. Nothing happens when not selecting or when
     * the event does not report a back press.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressEvent(TabMobileFragment.BackPressEvent event) {
        if (selectMode && event.isBackPressed()) {
            selectMode = false;
            hasUnpinnedSelected = false;
            if (selectedThreads != null) {
                for (ThreadModel thread : selectedThreads) {
                    thread.setReadyToSend(false);
                }
                selectedThreads.clear();
            }
            if (adapter != null) {
                adapter.setShowBanner(false);
                refreshVisibleHolders();
                slideContent(false);
            }
        }
    }

    /**
     * Expects selectedThreads to exist, which the first tap creates; an empty selection shows no
     * dialog. The text depends on the count: one thread is named even when it is the folder's only
     * row, all rows use the delete-all text, and otherwise the count is given. Deletion starts
     * only from the dialog's confirm through ConfirmDeleteListener.
     */
    public void deleteSelectedThreads() {
        LogHelper.logDebug("ThreadFolder", "click selectDeleteMenu");
        if (selectedThreads.size() == 0) return;

        String message;
        boolean selectedAll = false;
        if (selectedThreads.size() == adapter.getItemCount()) {
            selectedAll = true;
        }
        if (selectedThreads.size() == 1) {
            message = getString(R.string.delete_conversation_des,
                    dataManager.resolveThreadName(selectedThreads.get(0)), folder.getName());
        } else if (selectedAll) {
            message = getString(R.string.delete_all_conversation_des, folder.getName());
        } else {
            message = getString(R.string.delete_more_conversation_des, selectedThreads.size(), folder.getName());
        }

        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(0)
                .setMessage(message)
                .setTitle(getString(R.string.delete_conversation))
                .setRightButton(R.string.confirm)
                .setLeftButton(R.string.cancel)
                .build();
        // selectedAll travels with the listener so ClearListener can decide whether to empty the
        // row list.
        ConfirmDeleteListener listener = new ConfirmDeleteListener(this, selectedAll);
        dialog.setButtonListener(listener);
        dialog.show(getParentFragmentManager(), "dialog_confirm_delete");
    }

    public void markSelectedRead() {
        LogHelper.logDebug("ThreadFolder", "click selectMarkRead");
        // Runs on the shared thread pool so the work stays off the UI thread.
        new DeleteThreadsTask(appController, activity, selectedThreads, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pins only when some selected thread is missing from the folder's ids and the count stays at
     * 3 or below; when every selected thread is found, the selection goes to
     * loadThreadsInBackground instead.
     */
    public void pinSelectedThreads() {
        LogHelper.logDebug("ThreadFolder", "click menu selectPin");
        if (anyUnpinnedSelected()) {
            // Starts from the size of folder.getIds(false), or 0 when that is null, and adds one
            // per selected thread not found in the folder. With 2 counted and two such threads the
            // count reaches 3 then 4, so the toast is shown and nothing is sent.
            int currentPinnedCount = folder.getIds(false) == null ? 0 : folder.getIds(false).size();
            for (ThreadModel thread: selectedThreads) {
                if (folder.indexOfId(thread.getThreadId()) < 0) {
                    currentPinnedCount++;
                    // no more than 3 pinned threads
                    if (currentPinnedCount > 3) {
                        activity.showToastOnUi(R.string.option_pin_max_item);
                        return;
                    }
                }
            }
            dataManager.sendMessagesAsync(folder, selectedThreads, new ThreadListener() {
                // Like moveThread, but also rebinds the row at its new place.
                private void moveThreadLocally(int from, int to, ThreadModel thread) {
                    adapter.getItems().remove(from);
                    adapter.getItems().add(to, thread);
                    adapter.notifyItemMoved(from, to);
                    adapter.notifyItemChanged(to);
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
                public void onMessageDelete(ThreadMessages newThread, ThreadModel destThread, int index) {
                    ThreadActions.removeMember(this, newThread, destThread, index);
                }

                @Override
                public void onMessagePin(ThreadMessages thread, ThreadModel destThread, int index) {
                    ThreadActions.pinMessage(this, thread, destThread, index);
                }

                @Override
                public void onMessageMove(ThreadMessages newThread, ThreadModel destThread, int moveTo, int index) {
                    LogHelper.logDebug("ThreadFolder", "moveThread from= " + moveTo + " to = " + index);
                    // Posted so the adapter list changes on the UI thread.
                    recyclerView.post(() -> moveThreadLocally(moveTo, index, destThread));
                }

                @Override
                public void onThreadMute(ThreadMessages thread) {
                    ThreadActions.pinThread(this, thread);
                }

                @Override
                public void onMembersRemoved(ThreadMessages thread, List<ThreadModel> members) {
                    ThreadActions.addMembers(this, thread, members);
                }

                // When the manager calls this, unmarks and clears the picks, then posts the back
                // press that ends selection.
                @Override
                public void onThreadDelete(ThreadMessages thread) {
                    if (selectedThreads != null) {
                        for (ThreadModel threadModel : selectedThreads) {
                            threadModel.setReadyToSend(false);
                        }
                        selectedThreads.clear();
                    }
                    finishSelection();
                }
            });
        } else {
            // Same listener shape as the pin branch; only the manager call differs.
            dataManager.loadThreadsInBackground(folder, selectedThreads, new ThreadListener() {
                private void moveThreadLocally(int from, int to, ThreadModel thread) {
                    adapter.getItems().remove(from);
                    adapter.getItems().add(to, thread);
                    adapter.notifyItemMoved(from, to);
                    adapter.notifyItemChanged(to);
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
                public void onThreadLongClick(ThreadMessages thread, int index) {
                    ThreadActions.deleteThread(this, thread, index);
                }

                @Override
                public void onThreadsMerged(ThreadMessages from, ThreadMessages to, int index, int newLocation) {
                    ThreadActions.mergeThreads(this, from, to, index, newLocation);
                }

                @Override
                public void onMessageDelete(ThreadMessages newThread, ThreadModel destThread, int index) {
                    ThreadActions.removeMember(this, newThread, destThread, index);
                }

                @Override
                public void onMessagePin(ThreadMessages thread, ThreadModel destThread, int index) {
                    ThreadActions.pinMessage(this, thread, destThread, index);
                }

                @Override
                public void onMessageMove(ThreadMessages newThread, ThreadModel destThread, int moveTo, int index) {
                    LogHelper.logDebug("ThreadFolder", "moveThread from= " + moveTo + " to = " + index);
                    recyclerView.post(() -> moveThreadLocally(moveTo, index, destThread));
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
                    if (selectedThreads != null) {
                        for (ThreadModel threadModel : selectedThreads) {
                            threadModel.setReadyToSend(false);
                        }
                        selectedThreads.clear();
                    }
                    finishSelection();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a BaseSlidingFragmentActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (BaseSlidingFragmentActivity) getActivity();
        appController = ApplicationController.getInstance();
        dataManager = appController.getMessageManager();
        // newInstance supplies the arguments; a fragment created without arguments fails here with
        // a NullPointerException.
        folderId = getArguments().getInt("folder_id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_threads_folder, container, false);
        recyclerView = view.findViewById(R.id.rvThread);
        setupRecyclerView();

        // Registered with the view and unregistered in onDestroyView, so EventBus events reach the
        // fragment only while it has a view.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Runs after onDestroyView in the fragment lifecycle, so dataManager is still set when the
        // listeners are removed there.
        super.onDestroy();
        appController = null;
        dataManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listeners and resetting dataLoaded lets the next onResume after a new view
        // register once again and reload.
        EventDispatcher.getInstance().removeLoadListener(this);
        dataManager.removeListener(this);
        dataManager.removeConversationListener(this);
        dataManager.removeCallback(this);
        dataLoaded = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logDebug("ThreadFolder", "onResume");
        // Loads once; if app data is not ready, this waits for onDataLoaded through the load
        // listener.
        if (!dataLoaded) {
            if (appController.isDataReady()) {
                loadFolderThreads();

                dataManager.addMessageListener(this);
                dataManager.addConversationListener(this);
                dataManager.addListener(this);
                dataLoaded = true;
            } else {
                EventDispatcher.getInstance().addLoadListener(this);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
