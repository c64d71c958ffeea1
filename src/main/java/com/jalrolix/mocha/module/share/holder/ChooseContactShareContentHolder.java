/*
 * Recycler row holder for picking a share recipient. It shows a title, an avatar and an action
 * button whose look follows the item's action state, and it reports button taps to the listener.
 * bindItem styles the button first, then dispatches on the wrapped object to bindThread,
 * bindContact, or an unknown-number avatar for a plain string. Avatar drawing is handed to the
 * application's call manager, which receives the optional image and text views and the cached
 * pixel size.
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
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import social.ContactItem;

import adapter.BaseRecyclerAdapter;

import app.callback.ItemClickListener;

public class ChooseContactShareContentHolder extends BaseRecyclerAdapter.BaseViewHolder {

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
    @Nullable
    @BindView(R.id.rlAvatarGroup)
    View viewAvatarGroup;

    /**
     * Position and item come from the last bindItem call, and onClickItem reports them. Item is
     * cleared when a non-ContactItem is bound, so taps on that row are dropped.
     */
    private int position;
    private ContactItem item;
    private final ItemClickListener listener;
    private final Resources resources;
    private final ApplicationController application;
    private final int avatarSize;

    public ChooseContactShareContentHolder(View view, Activity activity, ItemClickListener listener) {
        super(view);
        this.listener = listener;

        application = (ApplicationController) activity.getApplication();
        resources = application.getResources();

        // Read once per holder. getDimension returns pixels as a float, and the cast truncates any
        // fraction.
        avatarSize = (int) application.getResources().getDimension(R.dimen.avatar_small_size);
    }

    /**
     * Shows the image avatar and hides the letter avatar before the call manager fills them. The
     * null checks guard only the visibility changes; the views are still passed on when absent.
     */
    private void bindContact(Contact contact) {
        if (tvTitle != null) {
            tvTitle.setText(contact.getName());
        }
        if (ivThreadAvatar != null) {
            ivThreadAvatar.setVisibility(View.VISIBLE);
        }
        if (tvAvatar != null) {
            tvAvatar.setVisibility(View.GONE);
        }
        application.getCallManager().setAvatarFromContact(ivThreadAvatar, tvAvatar, contact, avatarSize);
    }

    private void bindThread(ThreadModel threadModel) {
        int type = threadModel.getThreadType();
        if (tvTitle != null) {
            tvTitle.setText(application.getMessageManager().getThreadName(threadModel));
        }
        if (ivThreadAvatar != null) {
            ivThreadAvatar.setVisibility(View.VISIBLE);
        }
        if (tvAvatar != null) {
            tvAvatar.setVisibility(View.GONE);
        }

        // thread types: 0 one-to-one, 1 group, 3 room, 4 broadcast, others official
        if (type == 0) {
            // A saved contact wins. Otherwise, a stranger thread with chat info uses that info's
            // avatar URL. Any other number, including a stranger with no info, gets the
            // unknown-number avatar.
            String otherNumber = threadModel.getSoloNumber();
            Contact contact = application.getContactManager().getContact(otherNumber);
            StrangerChatInfo strangerChatInfo = threadModel.getStrangerChatInfo();
            if (contact != null) {
                application.getCallManager().setAvatarFromContact(ivThreadAvatar, tvAvatar, contact, avatarSize);
            } else {
                if (threadModel.isStranger()) {
                    if (strangerChatInfo != null) {
                        application.getCallManager().setThreadMemberAvatar(ivThreadAvatar, tvAvatar, strangerChatInfo,
                                strangerChatInfo.getAvatarUrl(), null, null, avatarSize);
                    } else {
                        application.getCallManager().setUnknownNumberAvatar(ivThreadAvatar, tvAvatar, otherNumber, avatarSize);
                    }
                } else {
                    application.getCallManager().setUnknownNumberAvatar(ivThreadAvatar, tvAvatar, otherNumber, avatarSize);
                }
            }
        } else if (type == 1) {
            // Group avatars go to viewAvatarGroup, which is null when the row layout has no such
            // view.
            application.getCallManager().setThreadAvatarGroup(ivThreadAvatar, viewAvatarGroup, threadModel);
        } else if (type == 3) {
            // Rooms pass no account object, unlike the default branch, which looks one up by
            // server id.
            application.getCallManager().setOfficialAccountAvatar(ivThreadAvatar, avatarSize, threadModel.getServerId(), null, false);
        } else if (type == 4) {
            if (ivThreadAvatar != null) {
                ivThreadAvatar.setImageResource(R.drawable.ic_broadcast_group);
            }
        } else {
            OfficialAccount officialAccount = application.getSearchManager().getOfficialAccount(threadModel.getServerId());
            application.getCallManager().setOfficialAccountAvatar(ivThreadAvatar, avatarSize, threadModel.getServerId(), officialAccount, false);
        }
    }

    @Override
    public void bindItem(Object object, int pos) {
        this.position = pos;
        if (object instanceof ContactItem) {
            this.item = (ContactItem) object;

            // Every case sets visibility and enabled state, so a recycled row never keeps the
            // button of the item it showed before. For example, state 5 falls through with 2 and
            // shows an enabled open-chat button, while 3 shows a disabled sent button.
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
                // States not listed, such as 0, hide the button and disable it so it cannot be
                // tapped.
                default:
                    if (btnAction != null) {
                        btnAction.setVisibility(View.GONE);
                        btnAction.setEnabled(false);
                    }
                    break;
            }

            // The types are checked in this order. An object of any other type leaves the title
            // and avatar as the previous binding left them.
            if (item.getObject() instanceof ThreadModel) {
                bindThread((ThreadModel) item.getObject());
            } else if (item.getObject() instanceof Contact) {
                bindContact((Contact) item.getObject());
            } else if (item.getObject() instanceof String) {
                if (tvTitle != null) {
                    tvTitle.setText((String) item.getObject());
                }
                if (ivThreadAvatar != null) {
                    ivThreadAvatar.setVisibility(View.VISIBLE);
                }
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.GONE);
                }

                // The string is used both as the title and as the number for the generic avatar.
                application.getCallManager().setUnknownNumberAvatar(ivThreadAvatar, tvAvatar, (String) item.getObject(), avatarSize);
            }
        } else {
            item = null;
        }
    }

    /**
     * Wired by the binding class with a debouncing listener. It does nothing for rows bound with a
     * non-ContactItem, or when no listener was given.
     */
    @OnClick(R.id.button_action)
    public void onClickItem() {
        if (listener != null && item != null) {
            listener.onItemClick(item, position);
        }
    }
}
