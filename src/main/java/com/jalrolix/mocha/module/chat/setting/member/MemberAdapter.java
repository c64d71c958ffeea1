/*
 * Binds a group thread's contacts into rows for a RecyclerView: getItemViewType picks a member row
 * or an empty holder, MemberViewHolder fills in the name, admin label and avatar, and taps go to a
 * listener that is read only when a row is touched. The thread passed at construction decides who
 * is shown as admin.
 */
package com.jalrolix.mocha.module.chat.setting.member;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

/**
 * The members of one group thread, one row per Contact: avatar, name and, for the thread's
 * admins, the admin label. A tap or a long press on a row goes to the MemberActionListener with
 * the contact and its position.
 */
public class MemberAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Contact> {

    /**
     * Receives row gestures; the position is the one captured when the row was last bound, not
     * re-read at tap time.
     */
    public interface MemberActionListener {
        void onItemClick(Contact contact, int position);

        void onItemLongClick(Contact contact, int position);
    }

    private static final int TYPE_MEMBER = 1;
    private final ThreadModel thread;
    private MemberActionListener memberListener;

    public MemberAdapter(Activity activity, ThreadModel thread) {
        super(activity);
        this.thread = thread;
    }

    public void setMemberListener(MemberActionListener listener) {
        this.memberListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets view type -1, which onCreateViewHolder turns into an EmptyViewHolder;
        // every non-null item gets a member row.
        return getItem(position) == null ? -1 : TYPE_MEMBER;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MEMBER) {
            return new MemberViewHolder(inflater.inflate(R.layout.holder_member, parent, false));
        }
        return new EmptyViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindItem(getItem(position), position);
    }

    private class MemberViewHolder extends BaseViewHolder {
        private final ImageView avatarView;
        private final TextView avatarTextView;
        private final TextView nameView;
        private final TextView statusView;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_profile_avatar);
            avatarTextView = itemView.findViewById(R.id.contact_avatar_text);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_date);
            // the row's decline and accept buttons are for the join requests (MemberHolder)
            itemView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
            itemView.findViewById(R.id.btn_add).setVisibility(View.GONE);
        }

        @Override
        public void bindItem(Object item, final int pos) {
            // Items that are not a Contact return before any view is touched.
            if (!(item instanceof Contact)) {
                return;
            }
            final Contact contact = (Contact) item;
            if (nameView != null) {
                nameView.setText(contact.getName());
            }
            if (statusView != null) {
                // A row is marked admin when the thread lists the contact's phone number among its
                // admins; with no thread, nobody is marked. Non-admins get GONE rather than empty
                // text, so the row gives up that line's space.
                boolean admin = thread != null && thread.hasAdminId(contact.getPhoneNumber());
                statusView.setText(admin ? activity.getString(R.string.admin) : "");
                statusView.setVisibility(admin ? View.VISIBLE : View.GONE);
            }
            if (avatarView != null) {
                // The avatar size is a dimension resource in pixels, truncated to int before it
                // reaches the call manager.
                ApplicationController.getInstance().getCallManager()
                        .setAvatarFromContact(avatarView, avatarTextView, contact,
                                (int) activity.getResources().getDimension(R.dimen.avatar_home_menu_size));
            }
            // Listeners are set again on each bind, so a recycled row reports the contact it now
            // shows. The listener field is checked at tap time, so taps before setMemberListener
            // do nothing.
            itemView.setOnClickListener(v -> {
                if (memberListener != null) {
                    memberListener.onItemClick(contact, pos);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (memberListener != null) {
                    memberListener.onItemLongClick(contact, pos);
                }
                // Returning true consumes the long press, so no click follows it, even when no
                // listener is set.
                return true;
            });
        }
    }
}
