/*
 * Lists every folder with drag-to-reorder, an intro card that can be hidden for good, and the same
 * sliding add button used by FolderManageFragment. onCreateView builds the list and attaches an
 * ItemTouchHelper for vertical drags. It then fills a FolderAdapter from the message manager if
 * app data is ready, or registers for a load event if not, and registers with the manager until
 * onDestroyView. Each drag step swaps rows in the adapter's list, and the net move goes to the
 * manager once the drag ends. Folder taps open FolderManageFragment, the row menu opens
 * FolderMenuDialog, and onViewClick either opens the folder or confirms its deletion. Manager
 * callbacks add, remove or redraw rows on the list.
 */
package app.folders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;
import app.util3.LogHelper;
import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;
import app.callbacks.ThreadActions;
import app.callbacks.ThreadListener;
import app.dialog.FolderMenuDialog;
import app.dialog2.ConfirmDialog;
import app.helper.EventDispatcher;
import adapter.FolderAdapter;
import app.dialog.ActionDialog;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha35.R;

import listener.ItemClickListener;

import java.util.Collections;
import java.util.List;

public class ManageFoldersFragment extends Fragment
        implements View.OnClickListener, RefreshListener, FolderAdapter.FolderActionListener, ItemClickListener, ViewItemListener, ThreadListener {

    /**
     * Distance the add button must move down to be hidden, from computeBottomOffset after layout;
     * 0 before that.
     */
    private int addButtonBottom;
    /**
     * Row of the last folder whose menu was opened, set in onFolderMenuClicked and sent with a
     * confirmed delete.
     */
    private int selectedIndex;
    private FolderAdapter folderAdapter;
    private RecyclerView folderList;
    /**
     * Running settle or reset animation of the add button, kept so scrolling can cancel it.
     */
    private ViewPropertyAnimator translationAnimator;
    /**
     * Created in onCreateView from dragCallback; onStartDrag starts drags through it.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Tracks how far the add button has slid, bounded to [0, addButtonBottom]. This listener is
     * attached to folderList in onCreateView.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With addButtonBottom 150 and offset 120, dy 50 gives 170, clamped to 150; scrolling
            // back by 200 clamps at 0.
            scrollOffset += dy;
            // A step of 0 counts as downward.
            scrollingDown = (dy >= 0);
            // Cancels a settle animation so it does not fight the finger-driven translation.
            if (translationAnimator != null) {
                translationAnimator.cancel();
            }
            if (scrollOffset > addButtonBottom) {
                scrollOffset = addButtonBottom;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            // Zero duration keeps the button in step with the list.
            addButton.animate().translationY(scrollOffset).setDuration(0).start();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Once scrolling stops, the button snaps fully hidden after a downward scroll or fully
            // shown after an upward one.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollingDown) {
                    scrollOffset = addButtonBottom;
                } else {
                    scrollOffset = 0;
                }
                // Skips the animation when the button is already at the target.
                if (scrollOffset == addButton.getTranslationY()) return;
                // Takes 1.3 ms per pixel left, e.g. 100 px to travel takes 130 ms.
                long duration = (long) (Math.abs(addButton.getTranslationY() - scrollOffset) * 1.3);
                translationAnimator = addButton.animate().translationY(scrollOffset).setInterpolator(new DecelerateInterpolator()).setDuration(duration);
                translationAnimator.start();
            }
        }
    };

    /**
     * button to add new folder
     */
    private View addButton;

    /**
     * app context
     */
    private ApplicationController app;

    /**
     * activity context
     */
    private ModuleActivity activity;

    /**
     * intro card
     */
    private View introCard;

    /**
     * list empty icon
     */
    private View emptyIcon;

    /**
     * list empty message label
     */
    private View emptyLabel;

    /**
     * support management folders
     */
    private MessageManager folderManager;

    /**
     * offset scrolled
     */
    private int scrollOffset;
    /**
     * Direction of the last scroll step; a step of 0 counts as downward.
     */
    private boolean scrollingDown;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icBackToolbar:
                activity.onBackPressed();
                break;

            case R.id.btnAdd:
                // Passes -1 rather than a folder position, unlike the add button in
                // FolderManageFragment.
                activity.addFragment(AddThreadToFolderFragment.newInstance(-1));
                break;

            case R.id.tvNotShowAgain:
                // Stores false under "show_intro" in the activity's private preferences, the flag
                // onCreateView reads, so later views hide the card at once.
                activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("show_intro", false).apply();
                // Float so the ratio below keeps its fraction.
                float startHeight = introCard.getHeight();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) folderList.getLayoutParams();
                float startMargin = params.topMargin;
                // Shrinks the card from its height to 0 over 200 ms.
                ValueAnimator anim = ValueAnimator.ofInt(introCard.getHeight(), 0);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(200);
                anim.setupEndValues();
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams layoutParams = introCard.getLayoutParams();
                        layoutParams.height = (Integer) animation.getAnimatedValue();
                        // With a 200 px card and a 24 px list margin, a frame at height 100 gives
                        // p 0.5, alpha 0.5 and a top margin of 12, so the list rises with the
                        // card.
                        float p = layoutParams.height / startHeight;
                        introCard.setAlpha(layoutParams.height / startHeight);
                        introCard.setLayoutParams(layoutParams);
                        params.topMargin = (int) (startMargin * p);
                        folderList.setLayoutParams(params);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hides the card once the animation ends, so later layouts leave no space
                        // for it.
                        introCard.setVisibility(View.GONE);
                    }
                });
                anim.start();
                // Brings the add button fully back into view over 200 ms, unless it is already
                // shown; the return just leaves onClick early.
                scrollOffset = 0;
                if (scrollOffset == addButton.getTranslationY()) return;
                translationAnimator = addButton.animate().translationY(scrollOffset).setInterpolator(new DecelerateInterpolator()).setDuration(200);
                translationAnimator.start();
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
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_folders, container, false);
        folderList = view.findViewById(R.id.rvFolders);
        introCard = view.findViewById(R.id.cvIntro);
        addButton = view.findViewById(R.id.btnAdd);
        emptyIcon = view.findViewById(R.id.icEmpty);
        emptyLabel = view.findViewById(R.id.tvEmpty);
        view.findViewById(R.id.icBackToolbar).setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Reads the same "show_intro" flag that the dismiss link clears, defaulting to showing the
        // card; only a shown card gets the dismiss listener.
        if (activity.getPreferences(Context.MODE_PRIVATE).getBoolean("show_intro", true)) {
            view.findViewById(R.id.tvNotShowAgain).setOnClickListener(this);
        } else {
            introCard.setVisibility(View.GONE);
        }
        folderList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        folderList.addOnScrollListener(scrollListener);
        // The touch helper is attached before the adapter is set, so drags work from the first
        // bind.
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(folderList);
        folderAdapter = new FolderAdapter();
        folderAdapter.setListener(this);
        folderAdapter.setMenuListener(this);
        folderList.setAdapter(folderAdapter);
        // When app data is not ready yet, this registers as a load listener, and onDestroyView
        // removes it.
        if (app.isDataReady()) {
            loadFolders();
        } else {
            EventDispatcher.getInstance().addLoadListener(this);
        }
        updateEmptyState();
        // Unregistered in onDestroyView, so callbacks only come while the views exist.
        folderManager.addListener(this);
        // Posted so the button has a measured height.
        addButton.post(() -> computeBottomOffset());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView runs first, so folderManager is still set when the listeners are removed.
        activity = null;
        app = null;
        folderManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.getInstance().removeLoadListener(this);
        folderManager.removeListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void updateEmptyState() {
    }

    /**
     * compute bottom offset of add button
     */
    private void computeBottomOffset() {
        // The button's parent must be a ConstraintLayout; a 56 px button with a 16 px bottom
        // margin gives 72.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) addButton.getLayoutParams();
        addButtonBottom = addButton.getHeight() + params.bottomMargin;
    }

    /**
     * create new instance
     *
     * @return fragment
     */
    public static ManageFoldersFragment newInstance() {
        // Takes no arguments; the Bundle is left empty.
        Bundle args = new Bundle();
        ManageFoldersFragment fragment = new ManageFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * load all folders
     */
    private void loadFolders() {
        // An empty folder list leaves the adapter empty and shows the empty views instead.
        if (folderManager.getGroups().size() > 0) {
            folderAdapter.addFolders(folderManager.getGroups());
        } else {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show dialog
     *
     * @see FolderMenuDialog
     */
    private void showFolderDialog(ThreadMessages folder) {
        // Passes this fragment as the dialog's listener.
        FolderMenuDialog dialog = new FolderMenuDialog(activity, folder, this);
        dialog.show();
    }

    /**
     * callback
     *
     * @see ItemTouchHelper.Callback
     */
    private ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0
    ) {
        // Position where the current drag started, or -1 when no drag is in progress.
        private int from = -1;
        // Last position the dragged row moved to, or -1 when no drag is in progress.
        private int to = -1;

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Swiping is off, in line with the 0 swipe flags passed above.
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Accepting every move makes the helper call onMoved each time the row passes another.
            return true;
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // Positions come from the holders rather than the fromPos and toPos parameters.
            int from = viewHolder.getAbsoluteAdapterPosition();
            int to = target.getAbsoluteAdapterPosition();
            // Only the first step of a gesture records its start, so dragging row 2 past 3 to 4
            // leaves from 2 and to 4, and the manager gets (2, 4).
            if (this.from == -1) {
                this.from = from;
            }
            this.to = to;
            LogHelper.logDebug("Dainv", "onMoved from = " + from + " to= " + to);
            // Swapping the adapter's list on every step keeps the data in the order shown on
            // screen.
            Collections.swap(folderAdapter.getFolders(), from, to);
            folderAdapter.notifyItemMoved(from, to);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            LogHelper.logDebug("Dainv", "clearView");
            // The new order is saved only once the drag ends and only if the item really changed
            // place. The fields reset on every drag end, so each gesture starts fresh.
            if (from != -1 && to != -1 && from != to) {
                // Dragging a row away and back to its start gives from equal to to, so nothing is
                // saved.
                folderManager.updateMessageStatus(from, to);
            }
            from = -1;
            to = -1;
        }
    };

    @Override
    public void onThreadClick(ThreadMessages folder) {
        ThreadActions.openThread(this, folder);
    }

    @Override
    public void onFolderSelected(int index, ThreadMessages folder) {
        // Opens the tapped folder by its position.
        activity.addFragment(FolderManageFragment.newInstance(folder.getPosition()));
    }

    @Override
    public void onFolderMenuClicked(int pos, ThreadMessages folder) {
        // Stores the row before the menu opens, since a confirmed delete reads it later.
        selectedIndex = pos;
        showFolderDialog(folder);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag of the given row at once, on request from the adapter.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onThreadLongClick(ThreadMessages folder, int position) {
        // Posted so the row is removed on the UI thread after the current layout pass.
        folderList.post(() -> removeFolderAt(position));
    }

    private void removeFolderAt(int position) {
        // The list shrinks before the notify so the adapter's count already matches; an
        // out-of-range position makes List.remove throw.
        folderAdapter.getFolders().remove(position);
        folderAdapter.notifyItemRemoved(position);
        if (folderAdapter.getItemCount() == 0) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
        updateEmptyState();
    }

    @Override
    public void onThreadMute(ThreadMessages folder) {
        // Appends the folder as a new last row.
        folderList.post(() -> addFolder(folder));
    }

    private void refreshFolderAt(int position) {
        // Rebinds one row so its contents are redrawn.
        folderAdapter.notifyItemChanged(position);
    }

    private void addFolder(ThreadMessages folder) {
        folderAdapter.addFolder(folder);
        // The new row is the last one, e.g. 3 folders grow to 4 and row 3 is announced.
        folderAdapter.notifyItemInserted(folderAdapter.getItemCount() - 1);
        emptyIcon.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.GONE);
        updateEmptyState();
    }

    @Override
    public void onMembersAdded(ThreadMessages folder, List members) {
        // Adding and removing members, moving, merging and opening threads are handed to
        // ThreadActions with this fragment.
        ThreadActions.addMembers(this, folder, members);
    }

    @Override
    public void onMembersRemoved(ThreadMessages folder, List<ThreadModel> members) {
        // Redraws the affected folder's row; nothing scrolls.
        scrollToFolder(folder);
    }

    private void scrollToFolder(ThreadMessages folder) {
        // Finds the folder by matching getPosition() in the manager's list and uses that index as
        // the row to redraw; with no match nothing happens.
        for (int i = 0; i < folderManager.getGroups().size(); i++) {
            ThreadMessages child = folderManager.getGroups().get(i);
            if (child.getPosition() == folder.getPosition()) {
                // Copied into an effectively final local so the posted lambda can capture it.
                int index = i;
                folderList.post(() -> refreshFolderAt(index));
                return;
            }
        }
    }

    @Override
    public void onMessageMove(ThreadMessages folder, ThreadModel thread, int fromPos, int toPos) {
        ThreadActions.moveMessage(this, folder, thread, fromPos, toPos);
    }

    @Override
    public void onThreadDelete(ThreadMessages folder) {
        scrollToFolder(folder);
    }

    @Override
    public void onThreadsMerged(ThreadMessages folder, ThreadMessages folder1, int oldMessages, int spamMessages) {
        ThreadActions.mergeThreads(this, folder, folder1, oldMessages, spamMessages);
    }

    @Override
    public void onMessageDelete(ThreadMessages folder, ThreadModel thread, int pos) {
        ThreadActions.removeMember(this, folder, thread, pos);
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onMessagePin(ThreadMessages threadMessages, ThreadModel child, int pos) {
        // Pinning redraws the folder's row, as member and thread removals do.
        scrollToFolder(threadMessages);
    }

    @Override
    public void onViewClick(View view, Object object, int position) {
        // Position 0 opens the folder; any other position asks before deleting it.
        if (position == 0) {
            activity.addFragment(FolderManageFragment.newInstance(((ThreadMessages) object).getPosition()));
        } else {
            ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(0)
                    .setTitle(getString(R.string.delete_folder))
                    .setMessage(getString(R.string.delete_folder_des))
                    .setRightButton(R.string.confirm)
                    .setLeftButton(R.string.cancel).
                            build();
            dialog.setButtonListener(new ActionDialog.ButtonListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(int id) {
                    // Sends the folder and the row stored when its menu was opened.
                    folderManager.sendAsyncNotification((ThreadMessages) object, selectedIndex);
                }
            });
            // Shows the confirmation under the tag "confirm_delete_folder" in the parent fragment
            // manager.
            dialog.show(getParentFragmentManager(), "confirm_delete_folder");
        }
    }
}
