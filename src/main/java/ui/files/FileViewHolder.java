/*
 * Binds one ChatMessage2 to a file row. The title shows getReadFlag(), the subtitle shows
 * getSortOrder() formatted by FileUtils.formatFileSize, and AppUtils.setFileIcon picks the icon
 * from the same getReadFlag() value.
 */
package ui.files;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;

import app.helper.FileUtils;

import app.util3.AppUtils;

import app.warehouse.WarehouseListener;

public class FileViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
  private AppCompatTextView titleView;
  private AppCompatTextView contentView;
  private AppCompatImageView avatarView;
  private WarehouseListener listener;
  private ConstraintLayout rootView;

  public FileViewHolder(View view, WarehouseListener listener) {
    super(view);
    this.listener = listener;
    titleView = view.findViewById(R.id.tv_title);
    contentView = view.findViewById(R.id.tv_content);
    avatarView = view.findViewById(R.id.iv_avatar);
    rootView = view.findViewById(R.id.root_view);
  }

  @Override
  public void bindItem(Object item, int pos) {
    ChatMessage2 itemView = (ChatMessage2) item;
    titleView.setText(itemView.getReadFlag());
    String size = FileUtils.formatFileSize(itemView.getSortOrder());
    contentView.setText(size);

    AppUtils.setFileIcon(itemView.getReadFlag(), avatarView);

    // A debounced tap anywhere on the row is forwarded to onItemLongClicked with the bound
    // position and message. Each bind installs a new listener, so a recycled row reports its
    // current item.
    rootView.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        if (listener != null) {
          listener.onItemLongClicked(pos, itemView);
        }
      }
    });
  }
}
