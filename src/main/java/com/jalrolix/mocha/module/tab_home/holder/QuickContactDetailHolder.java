/*
 * Fills the row from the FeatureItem's ThreadModel, using the app-wide managers reached through
 * ApplicationController: the message manager names the thread and the call manager draws the
 * avatar. Clicks arrive through the binding class's listener on layout_root. They use
 * getAdapterPosition() at click time, so the reported position stays current after the list
 * shifts.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import homelistener.HomeListener;
import homemodel.FeatureItem;

/**
 * Holder for one quick contact, a thread of the home's quick-contact box: its avatar and name; a
 * click reports the bound item and its position.
 */
public class QuickContactDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final HomeListener listener;
    /**
     * The last FeatureItem bound. It stays null until the first FeatureItem arrives, and clicks
     * before that do nothing.
     */
    private FeatureItem item;

    @BindView(R.id.layout_root)
    View viewRoot;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.tv_avatar)
    TextView tvAvatar;

    @BindView(R.id.tv_name)
    TextView tvName;

    public QuickContactDetailHolder(View view, HomeListener listener) {
        super(view);
        this.listener = listener;
    }

    @OnClick(R.id.layout_root)
    void onClickItem() {
        if (listener != null && item != null) {
            listener.onQuickContactClick(item, getAdapterPosition());
        }
    }

    @Override
    public void bindItem(Object obj, int position) {
        // Other objects change nothing, so the row keeps the previous thread's name and avatar.
        if (obj instanceof FeatureItem) {
            item = (FeatureItem) obj;
            ThreadModel thread = item.getThread();
            ApplicationController app = ApplicationController.getInstance();

            tvName.setText(app.getMessageManager().getThreadName(thread));
            // thread type 1: group chat, its composed avatar; otherwise the friend's, as the phone
            // book knows them
            if (thread.getThreadType() == 1) {
                // Hidden for group threads. Only the solo branch hands tvAvatar to the call
                // manager.
                tvAvatar.setVisibility(View.GONE);
                app.getCallManager().setThreadAvatarCached(ivAvatar, thread);
            } else {
                // The solo number is passed twice, together with its phone-book contact. The size
                // is the avatar_small_size dimension in pixels, truncated to an int.
                String number = thread.getSoloNumber();
                int avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
                app.getCallManager().setContactAvatar(ivAvatar, tvAvatar, number, number,
                        app.getContactManager().getContactByPhone(number), avatarSize, null);
            }
        }
    }
}
