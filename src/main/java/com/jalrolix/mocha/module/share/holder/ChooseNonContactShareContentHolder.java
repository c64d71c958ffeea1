/*
 * Recycler row holder for a share recipient given only as text. It sets the title from a string
 * item, styles the action button by the item's action state, and reports button taps to the
 * listener. Unlike the contact holder it draws no avatar, so the avatar views are bound but never
 * touched here. Resources are taken from the application once in the constructor and reused for
 * every bind.
 */
package com.jalrolix.mocha.module.share.holder;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import social.ContactItem;

import adapter.BaseRecyclerAdapter;

import app.callback.ItemClickListener;

public class ChooseNonContactShareContentHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.button_action)
    TextView btnAction;
    @Nullable
    @BindView(R.id.thread_avatar)
    ImageView ivThreadAvatar;
    @BindView(R.id.layout_root)
    View viewRoot;
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @Nullable
    @BindView(R.id.contact_avatar_text)
    TextView tvAvatar;

    /**
     * Remembered from bindItem for onClickItem. Item becomes null when the bound object is not a
     * ContactItem, which makes taps on that row do nothing.
     */
    private int position;
    private ContactItem item;
    private final ItemClickListener listener;
    private final Resources resources;
    private final ApplicationController application;

    public ChooseNonContactShareContentHolder(View view, Activity activity, ItemClickListener listener) {
        super(view);
        this.listener = listener;

        application = (ApplicationController) activity.getApplication();
        resources = application.getResources();
    }

    @Override
    public void bindItem(Object object, int pos) {
        this.position = pos;
        if (object instanceof ContactItem) {
            this.item = (ContactItem) object;

            // Each branch sets visibility and enabled state, so recycled rows drop the previous
            // item's button. States 2 and 5 share the open-chat look, 3 is shown disabled, and 1
            // and 4 are enabled send and retry buttons.
            switch (item.getActionState()) {
                case 3:
                    if (btnAction != null) {
                        btnAction.setVisibility(View.VISIBLE);
                        btnAction.setEnabled(false);
                        btnAction.setBackground(resources.getDrawable(R.drawable.button_share_content_state_sent));
                        btnAction.setTextColor(resources.getColor(R.color.color_btn_share_content_state_sent));
                        btnAction.setText(R.string.btn_share_content_state_sent);
                    }
                    break;
                case 1:
                    if (btnAction != null) {
                        btnAction.setVisibility(View.VISIBLE);
                        btnAction.setEnabled(true);
                        btnAction.setBackground(resources.getDrawable(R.drawable.button_share_content_state_send));
                        btnAction.setTextColor(resources.getColor(R.color.color_btn_share_content_state_send));
                        btnAction.setText(R.string.btn_share_content_state_send);
                    }
                    break;
                case 4:
                    if (btnAction != null) {
                        btnAction.setVisibility(View.VISIBLE);
                        btnAction.setEnabled(true);
                        btnAction.setBackground(resources.getDrawable(R.drawable.button_share_content_state_retry));
                        btnAction.setTextColor(resources.getColor(R.color.color_btn_share_content_state_retry));
                        btnAction.setText(R.string.btn_share_content_state_retry);
                    }
                    break;
                case 2:
                case 5:
                    if (btnAction != null) {
                        btnAction.setVisibility(View.VISIBLE);
                        btnAction.setEnabled(true);
                        btnAction.setBackground(resources.getDrawable(R.drawable.button_share_content_state_open_chat));
                        btnAction.setTextColor(resources.getColor(R.color.color_btn_share_content_state_open_chat));
                        btnAction.setText(R.string.btn_share_content_state_open_chat);
                    }
                    break;
                // Any other state, for example 0, hides and disables the button.
                default:
                    if (btnAction != null) {
                        btnAction.setVisibility(View.GONE);
                        btnAction.setEnabled(false);
                    }
                    break;
            }

            // Only a string object updates the title. For any other object, the row keeps whatever
            // title it showed last.
            if (item.getObject() instanceof String) {
                if (tvTitle != null) {
                    tvTitle.setText((String) item.getObject());
                }
            }
        } else {
            item = null;
        }
    }

    /**
     * Runs through the binding's debounced click listener. Both listener and item must be set for
     * the tap to be reported.
     */
    @OnClick(R.id.button_action)
    public void onClickItem() {
        if (listener != null && item != null) {
            listener.onItemClick(item, position);
        }
    }
}
