/*
 * Shows a header row for starting a chat thread: bindItem stores the SearchHeader and shows its
 * title, and a tap on the root passes that header to a ContactChatCallback listener.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha35.R;

import chat.callback.extended.ContactChatCallback;
import chat.callback.extended.ItemListener;

import searchmodel.SearchHeader;

import adapter.BaseRecyclerAdapter;

public class CreateThreadChatHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final ItemListener listener;
    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;
    /**
     * Header from the last bind. It is null before any bind and is left unchanged when a
     * non-SearchHeader object is bound.
     */
    private SearchHeader thread;

    public CreateThreadChatHolder(View itemView, ItemListener listener) {
        super(itemView);

        this.listener = listener;
    }

    @Override
    public void bindItem(Object o, int position) {
        if(o instanceof SearchHeader) {
            thread = (SearchHeader) o;
            if(tvTitle != null) {
                tvTitle.setText(thread.getTitle());
            }
        }
    }

    @OnClick(R.id.layout_root)
    public void onClickItem() {
        if(listener instanceof ContactChatCallback) {
            // The tap is ignored if no header has been bound or the listener lacks the callback
            // type.
            if(thread != null) {
                ((ContactChatCallback)listener).onCreateThread(thread);
            }
        }
    }
}
