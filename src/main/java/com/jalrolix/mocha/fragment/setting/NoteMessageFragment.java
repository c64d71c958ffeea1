/*
 * Lists saved notes page by page in a recycler view and lets the user open, edit or delete each
 * one. Loading starts in onActivityCreated with page 1: a background task fetches that page from
 * NoteMessageDao and, back on the main thread, merges it into noteList. That same list backs the
 * adapter, and the item callbacks look notes up in it by position. The adapter and the endless
 * scroll listener are built on the first result, and the scroll listener asks for later pages
 * while hasMore stays true. An empty first page, or deleting the last note, shows an empty-state
 * view that is inflated once and added to the root view.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ActionDialog;
import adapter.ListActions;
import app.base.EmptyStateFragment;
import app.chat.message.ThreadSummary;
import decoration.DividerItemDecoration2;
import app.dialog.DialogEditText;
import app.dialog2.ConfirmDialog;
import app.helper.ActivityNavigator;
import app.database.NoteMessageDao;
import scroll.EndlessScrollListener;

public class NoteMessageFragment extends BaseSettingFragment implements EmptyStateFragment.EmptyRetryListener{
    @BindView(R.id.recycler_view_setting)
    RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private ListActions listActions;
    /**
     * Backing list for the adapter; the item callbacks index into it by adapter position, so it
     * has to stay in step with what the adapter shows.
     */
    private List<ThreadSummary> noteList = new ArrayList<>();
    /**
     * Set to true only in onCreate and cleared when a page comes back with fewer than 15 notes,
     * after which scrolling no longer requests pages.
     */
    private boolean hasMore;
    /**
     * Number of the last page requested; onPostExecute treats 1 as a fresh load that replaces the
     * list, and the scroll listener overwrites it before each later load.
     */
    private int page = 1;
    /**
     * Root of the layout, kept from setupView so the empty view can be added to it.
     */
    private View rootView;
    private View emptyView;

    /**
     * The empty view is inflated only once, and only when a context and the root are both
     * available; it is then appended to the root, which must be a ViewGroup for the cast to work.
     * Later calls just make the same view visible. If either is missing, nothing is shown and a
     * later call tries again.
     */
    private void showEmptyView() {
        if (emptyView == null && getContext() != null && rootView != null) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_empty_setting_v5, null, false);
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);
            AppCompatTextView tvEmptyTitle = emptyView.findViewById(R.id.tvEmptyTitle);
            tvEmptyTitle.setText(R.string.saved_message_list_empty);
            AppCompatTextView tvEmptyDescription = emptyView.findViewById(R.id.tvEmptyDescription);
            tvEmptyDescription.setText(R.string.saved_message_list_empty_des);
            ((ViewGroup) rootView).addView(emptyView);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first result builds the adapter, the RecyclerView wiring and the scroll listener; later
     * pages only push the grown list.
     */
    private void updateAdapter() {
        if (listActions == null) {
            setupAdapter();
        }
        listActions.setData(noteList);
    }

    /**
     * Runs the DAO page query off the main thread; onPostExecute runs on the main thread, so the
     * list and the adapter are changed only there.
     */
    private class NoteLoadTask extends AsyncTask<Integer, Void, ArrayList<ThreadSummary>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<ThreadSummary> doInBackground(Integer... params) {
            // The page number handed to execute is passed straight to getNotesByPage.
            int startId = params[0];
            return NoteMessageDao.getInstance(app).getNotesByPage(startId);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(ArrayList<ThreadSummary> result) {
            // A null result counts as an empty page, so it also ends paging and, on page 1, shows
            // the empty view.
            if (result == null) {
                result = new ArrayList<>();
            }
            if (noteList == null) {
                noteList = new ArrayList<>();
            }
            // A short page means there is nothing more to load
            if (result.size() < 15) {
                hasMore = false;
            }
            // Example: a first load returning 0 notes clears the list and shows the empty view; a
            // second page returning 7 notes is appended after the first 15 and, through the size
            // check above, sets hasMore to false.
            if (page == 1) {
                noteList.clear();
                if (result.isEmpty())
                    showEmptyView();
            }
            noteList.addAll(result);
            updateAdapter();
        }
    }

    /**
     * Each call starts a new task, since an AsyncTask instance can be executed only once.
     */
    private void loadNotes(int page) {
        new NoteLoadTask().execute(page);
    }

    public static NoteMessageFragment newInstance() {
        NoteMessageFragment fragment = new NoteMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load; the page field is still 1 here, so the result replaces the list.
        loadNotes(page);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation so that the scroll listener may request further pages.
        hasMore = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycler_view_setting_v5;
    }


    @Override
    protected void setupView(View view) {
        setTitle(R.string.setting_note_message_content);
        // Kept so that showEmptyView has a container to add its view to.
        this.rootView = view;
    }

    @Override
    public String getTagName() {
        return null;
    }

    @Override
    public void onRetry() {
    }


    public void openThread(ThreadModel threadModel) {
        ActivityNavigator.openThread(activity, threadModel);
    }

    /**
     * The caller changes the note in place before this runs, so after the DAO write the list needs
     * no replacement and a full redraw shows the new text. The item must be a ThreadSummary, or
     * the cast throws.
     */
    public void updateNote(Object item) {
        ThreadSummary note = (ThreadSummary) item;
        NoteMessageDao.getInstance(app).updateNoteMessage(note);
        listActions.notifyDataSetChanged();
    }

    /**
     * Removes the note from storage and from the list but does not update the adapter; removeItem
     * does that right after with removeAt. When no notes are left, the empty state is shown.
     */
    private void deleteNote(Object item) {
        ThreadSummary note = (ThreadSummary) item;
        NoteMessageDao.getInstance(app).deleteNoteMessage(note);
        noteList.remove(note);
        if (noteList.isEmpty()) {
            showEmptyView();
        }
    }

    private void setupAdapter() {
        // Without an activity, no adapter is built and listActions stays null.
        if (activity == null) {
            return;
        }
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        listActions = new ListActions(activity, 2);

        listActions.setItemActionListener(new ListActions.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                ThreadModel threadModel = null;
                // The thread type selects the lookup: 0 uses getThreadByJid, 1 uses
                // getGroupThreadByJid, and any other value uses getThreadByKey with the same
                // stored jid value. When no thread is found, a toast is shown instead of opening
                // anything.
                if (noteList.get(position).getThreadType() == 0)
                    threadModel = app.getDatabaseManager().getThreadByJid(noteList.get(position).getThreadJid());
                else if (noteList.get(position).getThreadType() == 1)
                    threadModel = app.getDatabaseManager().getGroupThreadByJid(noteList.get(position).getThreadJid());
                else
                    threadModel = app.getDatabaseManager().getThreadByKey(noteList.get(position).getThreadJid());
                if (threadModel != null) {
                    openThread(threadModel);
                } else {
                    activity.showToastOnUi(R.string.error_thread_not_found);
                }
            }

            @Override
            public void onItemEdit(int position) {
                // Captured as final so that the confirm callback edits the same object the list
                // holds.
                final ThreadSummary note = noteList.get(position);
                DialogEditText dialogEditText = new DialogEditText(activity, true);
                dialogEditText.setInitialText(note.getContent());
                dialogEditText.setValidateOnChange(true);
                dialogEditText.setMultiLine(true);
                // The length limit depends on a preference: 6000 characters when isNewEditTime is
                // true, and 60000 otherwise.
                int maxText = app.getAppPreferences().isNewEditTime() ? 6000 : 60000;
                dialogEditText.setMaxLength(maxText);
                dialogEditText.setTitleText(getString(R.string.edit));
                dialogEditText.setNegativeText(getString(R.string.cancel));
                dialogEditText.setPositiveText(getString(R.string.save));
                // Confirming saves through editNote; dismissal for any reason hides the keyboard
                // after a delay.
                dialogEditText
                        .setConfirmCallback(text -> editNote(note, text))
                        .setOnDismissListener(dialog -> onEditDismissed(dialog));
                dialogEditText.show();
            }

            // The content is set on the shared list object before it is persisted, so the row
            // shows the new text when updateNote redraws.
            private void editNote(ThreadSummary note, String text) {
                // Cập nhật nội dung cho note
                note.setContent(text);
                updateNote(note);
            }

            private void onEditDismissed(DialogInterface dialog) {
                activity.hideKeyboardDelayed();
            }

            @Override
            public void removeItem(int position) {
                // The dialog shows the note's content as its message, with delete and cancel
                // labels on its buttons.
                ConfirmDialog dialog = ConfirmDialog.newInstance(
                        getString(R.string.delete_message),
                        noteList.get(position).getContent(),
                        0,
                        R.string.delete,
                        R.string.cancel
                );

                dialog.setListener(new ActionDialog.ButtonListener() {
                    @Override
                    public void onCancel() {
                        // Deletion runs from this listener's onCancel, and onConfirm does nothing.
                        // Storage and the list are updated first, then the adapter row at the
                        // position captured when the dialog opened.
                        deleteNote(noteList.get(position));
                        listActions.removeAt(position);
                    }

                    @Override
                    public void onConfirm(int id) {
                    }
                });
                dialog.show(getChildFragmentManager(), "");
            }
        });

        // The views are wired only when the bound RecyclerView exists; otherwise the adapter still
        // receives data but nothing displays it.
        if (mRecyclerView != null) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration2(activity, 1));
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(listActions);
            mRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    // The page number comes from EndlessScrollListener. It is stored in the field
                    // before loading, so onPostExecute sees a value other than 1 and appends
                    // instead of replacing.
                    if (hasMore) {
                        NoteMessageFragment.this.page = page;
                        loadNotes(page);
                    }
                }
            });
        }
    }
}
