/*
 * Shows the threads of one folder, chosen by the "folder_id" argument, in a vertical list with an
 * add button that slides off screen as the list scrolls. onCreate reads the argument and the
 * shared managers. onCreateView builds the views, loads the folder into a ThreadFolderAdapter2 and
 * registers the fragment with the message manager until onDestroyView. Manager callbacks for this
 * folder are posted to the list, where removeMessageAt, refreshFolder, refreshMessages or
 * updateTitle redraw rows, the title and the empty-state views; other callbacks are handed to
 * ThreadActions. Tapping a thread row asks for confirmation before the folder, thread and position
 * go to the manager.
 */
package app.folders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;
import app.util3.LogHelper;
import app.callbacks.ThreadActions;
import app.callbacks.ThreadListener;
import app.dialog2.ConfirmDialog;
import adapter.ThreadFolderAdapter2;
import app.dialog.ActionDialog;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha35.R;

import java.util.List;

public class FolderManageFragment extends Fragment implements View.OnClickListener, ThreadFolderAdapter2.OnThreadClickListener, ThreadListener {

    /**
     * Id read from the arguments, or -1 when the key is missing; loadFolder loads nothing for
     * negative ids, and callbacks compare each folder's getPosition() to this value to ignore
     * other folders.
     */
    private int folderId;
    /**
     * Distance the add button must move down to be fully hidden, from computeBottomOffset after
     * layout; until then it is 0, so every scroll clamps the offset to 0.
     */
    private int addButtonBottom;
    /**
     * Current translation of the add button in pixels, kept within [0, addButtonBottom] by the
     * scroll listener.
     */
    private int scrollOffset;
    /**
     * Direction of the last scroll step, which decides whether the button settles hidden or shown
     * once scrolling stops.
     */
    private boolean scrollingDown;
    /**
     * Running settle animation, kept so the next scroll step can cancel it.
     */
    private ViewPropertyAnimator translationAnimator;
    /**
     * Same slide-away logic as in ManageFoldersFragment: the offset is clamped to [0,
     * addButtonBottom] and settles by the last scroll direction. It is attached to recyclerView
     * in onCreateView.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LogHelper.logDebug("Dainv", "onScrolled = " + dy);
            // With addButtonBottom 150 and offset 100, dy 80 gives 180, clamped to 150; dy -200
            // then gives -50, clamped to 0.
            scrollOffset += dy;
            // A step of 0 counts as downward.
            scrollingDown = (dy >= 0);
            // Stops a settle animation so it does not fight the translation driven by the finger.
            if (translationAnimator != null) {
                translationAnimator.cancel();
            }
            if (scrollOffset > addButtonBottom) {
                scrollOffset = addButtonBottom;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            // Zero duration makes the button follow the list with no lag.
            addButton.animate().translationY(scrollOffset).setDuration(0).start();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollingDown) {
                    scrollOffset = addButtonBottom;
                } else {
                    scrollOffset = 0;
                }
                // Nothing is animated when the button already sits at the target.
                if (scrollOffset == addButton.getTranslationY()) return;
                // Takes 1.3 ms per pixel still to travel, e.g. from 40 to 150 is 110 px, about 143
                // ms.
                long duration = (long) (Math.abs(addButton.getTranslationY() - scrollOffset) * 1.3);
                translationAnimator = addButton.animate().translationY(scrollOffset).setInterpolator(new DecelerateInterpolator()).setDuration(duration);
                translationAnimator.start();
            }
        }
    };

    /**
     * Created only by loadFolder for a non-negative folderId; removeMessageAt returns early while
     * it is null.
     */
    private ThreadFolderAdapter2 messageAdapter;
    private RecyclerView recyclerView;
    /**
     * Folder looked up by folderId in loadFolder; its name feeds the title and the delete dialog,
     * its position the add screen.
     */
    private ThreadMessages folder;

    /**
     * button add conversations
     */
    private View addButton;

    /**
     * activity
     */
    private ModuleActivity activity;

    /**
     * app context
     */
    private ApplicationController app;

    /**
     * folder manager
     */
    private MessageManager folderManager;

    /**
     * list empty icon
     */
    private View emptyIcon;

    /**
     * list empty message label
     */
    private View emptyLabel;

    /**
     * title text
     */
    private AppCompatTextView titleText;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icBackToolbar:
                activity.onBackPressed();
                break;

            case R.id.btnAdd:
                // Opens the add screen for the shown folder's position.
                activity.addFragment(AddThreadToFolderFragment.newInstance(folder.getPosition()));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ApplicationController.getInstance();
        folderManager = app.getMessageManager();
        // The host activity must be a ModuleActivity, or this cast throws ClassCastException.
        activity = (ModuleActivity) getActivity();
        // Expects the arguments Bundle that newInstance sets; without it getArguments() returns
        // null.
        folderId = getArguments().getInt("folder_id", -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up before loadFolder, which sets the title, the adapter and the
        // empty views.
        View view = inflater.inflate(R.layout.fragment_folder_manage, container, false);
        view.findViewById(R.id.icBackToolbar).setOnClickListener(this);
        addButton = view.findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);
        emptyIcon = view.findViewById(R.id.icEmpty);
        emptyLabel = view.findViewById(R.id.tvEmpty);
        titleText = view.findViewById(R.id.txtTitleToolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addOnScrollListener(scrollListener);
        loadFolder();
        // Registered after the first load, and unregistered in onDestroyView, so callbacks only
        // come while the views exist.
        folderManager.addListener(this);
        // Posted so the button has been laid out and getHeight() is no longer 0.
        addButton.post(() -> computeBottomOffset());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView runs before onDestroy, so folderManager is still set when the listener is
        // removed.
        activity = null;
        folderManager = null;
        app = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        folderManager.removeListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * notify removal of the thread at position |pos|
     *
     * @param pos position of the removed thread
     */
    private void removeMessageAt(int pos) {
        // Only notifies the adapter; the data it reads must already lack the row at pos.
        if (messageAdapter == null) return;
        messageAdapter.notifyItemRemoved(pos);
        // Shows the empty views when the last row goes; this method never hides them.
        if (messageAdapter.getItemCount() == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
        updateEmptyState();
    }

    /**
     * refresh the threads of the folder
     */
    private void refreshFolder(ThreadMessages threadMessages) {
        // Adopts the event's items only when the adapter has none and the event is for this
        // folder; otherwise it redraws the list it already holds.
        if (messageAdapter.getThreads() == null && threadMessages.getPosition() == folderId) {
            messageAdapter.setThreads(threadMessages.getItems());
        }
        messageAdapter.notifyDataSetChanged();
        if (messageAdapter.getItemCount() == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
        }
        updateEmptyState();
    }

    /**
     * insert message at position
     */
    private void insertMessageAt(ThreadMessages threadMessages, int pos) {
        // Notifies a single insertion at pos, then shows or hides the empty views by the new row
        // count.
        if (messageAdapter.getThreads() == null) {
            messageAdapter.setThreads(threadMessages.getItems());
        }
        messageAdapter.notifyItemInserted(pos);
        if (messageAdapter.getItemCount() == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
        }
        updateEmptyState();
    }

    /**
     * refresh messages
     */
    private void refreshMessages(ThreadMessages threadMessages) {
        // Unlike refreshFolder, adopts the event's items without checking which folder they belong
        // to.
        if (messageAdapter.getThreads() == null) {
            messageAdapter.setThreads(threadMessages.getItems());
        }
        messageAdapter.notifyDataSetChanged();
        if (messageAdapter.getItemCount() == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
        }
        updateEmptyState();
    }

    private void updateEmptyState() {

    }

    /**
     * compute the bottom offset of add button
     */
    private void computeBottomOffset() {
        // The button's parent must be a ConstraintLayout for this cast; a 56 px button with a 16
        // px bottom margin gives 72.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) addButton.getLayoutParams();
        addButtonBottom = addButton.getHeight() + params.bottomMargin;
    }

    /**
     * update toolbar title when the changed folder is the shown one
     */
    private void updateTitle(ThreadMessages threadMessages) {
        // The text comes from the folder field, not from the folder passed in.
        if (threadMessages.getPosition() == folderId) {
            titleText.setText(folder.getName());
        }
    }

    /**
     * create fragment
     */
    public static FolderManageFragment newInstance(int folderId) {
        // The key must match the one read in onCreate.
        Bundle args = new Bundle();
        args.putInt("folder_id", folderId);
        FolderManageFragment fragment = new FolderManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * load folder
     */
    private void loadFolder() {
        // A negative id skips loading and falls through to show the empty views.
        if (folderId >= 0) {
            folder = folderManager.getGroupById(folderId);
            titleText.setText(folder.getName());
            messageAdapter = new ThreadFolderAdapter2(app);
            messageAdapter.setListener(this);
            recyclerView.setAdapter(messageAdapter);
            // A non-empty folder fills the adapter and returns, leaving the empty views as the
            // layout set them; an empty one falls through to show them.
            if (folder.getItems() != null && folder.getItems().size() > 0) {
                messageAdapter.setThreads(folder.getItems());
                return;
            } else {
                updateEmptyState();
            }
        }
        emptyIcon.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThreadClick(ThreadMessages threadMessages) {
        // Opening, deleting, moving, merging and pinning are handed to ThreadActions with this
        // fragment.
        ThreadActions.openThread(this, threadMessages);
    }

    @Override
    public void onThreadLongClick(ThreadMessages threadMessages, int position) {
        ThreadActions.deleteThread(this, threadMessages, position);
    }

    @Override
    public void onMessageMove(ThreadMessages folder, ThreadModel thread, int fromPos, int tpPos) {
        ThreadActions.moveMessage(this, folder, thread, fromPos, tpPos);
    }

    @Override
    public void onMessagePin(ThreadMessages folder, ThreadModel thread, int pos) {
        // Events for other folders are ignored.
        if (folder.getPosition() != folderId) return;
        // Posting defers the row update to the UI thread after the current layout pass.
        recyclerView.post(() -> removeMessageAt(pos));
    }

    @Override
    public void onThreadDelete(ThreadMessages folder) {
        // Posted for any folder; updateTitle ignores the others.
        recyclerView.post(() -> updateTitle(folder));
    }

    @Override
    public void onThreadsMerged(ThreadMessages folder, ThreadMessages threadMessages1, int oldMessages, int collectionMessages) {
        ThreadActions.mergeThreads(this, folder, threadMessages1, oldMessages, collectionMessages);
    }

    @Override
    public void onMessageDelete(ThreadMessages folder, ThreadModel thread, int pos) {
        if (folder.getPosition() != folderId) return;
        recyclerView.post(() -> removeMessageAt(pos));
    }

    @Override
    public void onMembersAdded(ThreadMessages folder, List<ThreadModel> members) {
        // Runs for any folder, since refreshMessages does not filter.
        recyclerView.post(() -> refreshMessages(folder));
    }

    @Override
    public void onThreadMute(ThreadMessages folder) {
        ThreadActions.pinThread(this, folder);
    }

    @Override
    public void onMembersRemoved(ThreadMessages folder, List<ThreadModel> members) {
        recyclerView.post(() -> refreshFolder(folder));
    }

    /**
     * delete conversations
     */
    @Override
    public void onItemClick(int position, ThreadModel thread) {
        // Builds a confirm dialog naming the thread and folder; cancel does nothing and confirm
        // sends folder, thread and row position to the manager.
        String threadName = folderManager.resolveThreadName(thread);

        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(0)
                .setMessage(getString(R.string.delete_conversation_des, threadName, folder.getName()))
                .setTitle(getString(R.string.delete_conversation))
                .setRightButton(R.string.confirm)
                .setLeftButton(R.string.cancel).
                        build();
        dialog.setButtonListener(new ActionDialog.ButtonListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(int id) {
                folderManager.sendAsyncMessage(folder, thread, position);
            }
        });
        dialog.show(getParentFragmentManager(), "dialog_confirm_delete");
    }
}
