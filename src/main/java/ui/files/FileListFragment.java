/*
 * Shows the file messages of one chat thread as a vertical list, with an empty-state panel when
 * there are none. newInstance stores the thread id in the arguments. onCreateView binds the views,
 * then setupContent loads the thread and its "file" messages from the message manager, reverses
 * them and hands them to a WarehouseAdapter. Presses come back through the WarehouseListener
 * callbacks, and only onItemLongClicked acts, opening or downloading the file through
 * MessageHelper.
 */
package ui.files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;

import adapter.BaseRecyclerAdapter;

import app.helper.MessageHelper;

import app.warehouse.WarehouseAdapter;
import app.warehouse.WarehouseListener;

public class FileListFragment extends Fragment implements WarehouseListener {
  private RecyclerView recyclerView;
  private WarehouseAdapter adapter;
  private LinearLayout llEmpty;
  private AppCompatTextView tvTitleEmpty;
  private AppCompatTextView tvContentEmpty;
  private BaseSlidingFragmentActivity activity;
  private ThreadModel thread;
  private ArrayList<ChatMessage2> files;
  private int threadId;

  public FileListFragment() {
    // Required empty public constructor
  }

  /**
   * Needs the views bound and activity set first, because it writes the empty-state texts and
   * passes activity to the adapter and the recycler setup. Without arguments, threadId stays 0 and
   * thread stays null, and the file query still runs with id 0.
   */
  private void setupContent() {
    if (getArguments() != null) {
      threadId = getArguments().getInt("thread_id");
      thread = ApplicationController.getInstance().getMessageManager().getThreadById(threadId);
    }

    tvTitleEmpty.setText(getString(R.string.title_empty_file));
    tvContentEmpty.setText(getString(R.string.title_content_empty_file));

    adapter = new WarehouseAdapter(activity, this);
    adapter.setViewType(3);
    files = new ArrayList<>();
    files = ApplicationController.getInstance().getMessageManager()
        .getMessagesByType(threadId, "file");

    // Reverses whatever order getMessagesByType returned before the adapter receives the list.
    Collections.reverse(files);
    adapter.setItems(files);

    BaseRecyclerAdapter.setupVerticalRecycler(activity, recyclerView, null, adapter,
        R.drawable.divider_default);

    // The empty panel is shown only when the query returned no messages; the recycler is set up in
    // both cases.
    if (files.size() > 0) {
      llEmpty.setVisibility(View.GONE);
    } else {
      llEmpty.setVisibility(View.VISIBLE);
    }
  }

  /**
   * setupContent reads the thread id back from the "thread_id" argument, so the fragment should be
   * created here rather than through the bare constructor.
   */
  public static FileListFragment newInstance(int threadId) {
    FileListFragment fragment = new FileListFragment();
    Bundle args = new Bundle();
    args.putInt("thread_id", threadId);
    fragment.setArguments(args);
    return fragment;
  }

  private void setupListeners() {
  }

  private void bindViews(View view) {
    tvTitleEmpty = view.findViewById(R.id.tv_title_empty);
    recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
    llEmpty = view.findViewById(R.id.ll_empty);
    tvContentEmpty = view.findViewById(R.id.tv_content_empty);
  }

  @Override
  public void onFeedContentClicked(int pos, FeedContent feedContent) {

  }

  @Override
  public void onItemClicked(int pos, ChatMessage2 message) {

  }

  @Override
  public void onFeedContentItemClicked(int pos, FeedContent feedContent, ChatMessage2 message) {

  }

  /**
   * Looks for a message in the same thread whose content matches this item's content text. If one
   * is found, that message is opened or downloaded instead of the pressed one; otherwise the
   * pressed message is used.
   */
  @Override
  public void onItemLongClicked(int pos, ChatMessage2 message) {
    String fileName = message.getContentText();
    ChatMessage2 fileOld = ApplicationController.getInstance().getMessageManager().findMessageByContent
        (thread, fileName);
    if (fileOld != null) {
      MessageHelper.checkDownloadOrOpenFile(ApplicationController.getInstance(), activity,
          fileOld);
    } else {
      MessageHelper.checkDownloadOrOpenFile(ApplicationController.getInstance(), activity,
          message);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_child_warehouse, container, false);
    // activity must be set and the views bound before setupContent runs, because it uses both.
    activity = (BaseSlidingFragmentActivity) getActivity();
    bindViews(view);
    setupContent();
    setupListeners();
    return view;
  }
}
