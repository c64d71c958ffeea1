/*
 * Shows a header row among search results, with a title, a name and a divider, and answers taps on
 * the title area by asking the listener to open the chat tab.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.widget.TextView;

import adapter.BaseRecyclerAdapter.BaseViewHolder;

import butterknife.BindView;
import butterknife.OnClick;

import chat.callback.extended.ContactChatCallback;
import chat.callback.extended.ItemListener;

import com.jalrolix.mocha35.R;

import searchmodel.ChatHeaderItem;

public class NotFoundHolder extends BaseViewHolder {
  ItemListener listener;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.tv_name)
  TextView tvName;
  @BindView(R.id.line)
  View line;
  private ChatHeaderItem item;

  public NotFoundHolder(View itemView, ItemListener listener) {
    super(itemView);
    this.listener = listener;
  }

  @Override
  public void bindItem(Object data, int position) {
    if (line != null) {
      // The divider is hidden on the first row (position 0) and shown on every other row.
      line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }
    if (data instanceof ChatHeaderItem) {
      item = (ChatHeaderItem) data;
      if (tvTitle != null) {
        tvTitle.setText(item.getTitle());
      }
      if (tvName != null) {
        tvName.setText(item.getName());
      }
    }
  }

  @OnClick(R.id.layout_title)
  public void onClickItem() {
    // The tap does nothing unless an item has been bound, its type is 1, and the listener also
    // implements ContactChatCallback.
    if (listener != null && item != null && item.getType() == 1) {
      if (listener instanceof ContactChatCallback) {
        ((ContactChatCallback) listener).onOpenChatTab();
      }
    }
  }
}
