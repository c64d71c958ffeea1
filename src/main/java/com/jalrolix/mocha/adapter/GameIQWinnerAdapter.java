/*
 * Shows a list of game winners in a RecyclerView, each row with an avatar, a name and a prize text
 * taken from a UserInfo. onCreateViewHolder inflates a row and wraps it in a WinnerHolder, whose
 * constructor binds its views through ButterKnife. onBindViewHolder hands the item at the position
 * to the holder, which decides how the avatar and name are shown. The item list and the click
 * listener are plain fields replaced by setters, and the listener reaches only holders created
 * after it is set.
 */
package com.jalrolix.mocha.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import listener.ItemClickListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.threads.ClickableViewHolder;
import app.util3.AppUtils;

public class GameIQWinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ApplicationController app;
    private final Resources resources;
    private ArrayList<UserInfo> items;
    private ItemClickListener listener;

    public GameIQWinnerAdapter(ArrayList<UserInfo> items, ApplicationController app) {
        this.items = items;
        this.app = app;
        resources = app.getResources();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        if (items != null && !items.isEmpty()) {
            return items.size();
        }

        return 0;
    }

    /**
     * Only replaces the reference; no change notification is sent to the RecyclerView from here.
     */
    public void setItems(ArrayList<UserInfo> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WinnerHolder winnerHolder = (WinnerHolder) holder;
        winnerHolder.bind(items.get(position));
        // Hands both the position and the item to the click setup inherited from
        // ClickableViewHolder.
        winnerHolder.setupClickListeners(position, items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(app).inflate(R.layout.holder_winner_gameiq, parent, false);
        ClickableViewHolder holder = new WinnerHolder(view);
        // The listener is copied into a holder only at creation, so holders made before
        // setItemClickListener keep none.
        if (listener != null) {
            holder.setListener(listener);
        }
        return holder;
    }

    class WinnerHolder extends ClickableViewHolder {
        @BindView(R.id.imgAvatar)
        CircleImageView imgAvatar;
        @BindView(R.id.tvAvatar)
        TextView tvAvatar;
        @BindView(R.id.flAvatar)
        FrameLayout flAvatar;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvPrize)
        TextView tvPrize;
        @BindView(R.id.rlViewHolder)
        RelativeLayout rlViewHolder;

        public WinnerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void bindWinner(UserInfo userInfo) {
            int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
            if (userInfo != null) {
                String msisdn = userInfo.getMsisdn();
                String name = userInfo.getName();
                String myNumber = app.getAccountManager().getPhoneNumber();
                String fName = app.getAccountManager().getUserName();
                // When the msisdn is empty, none of the row's views are touched.
                if (!TextUtils.isEmpty(msisdn)) {
                    // The signed-in user's own row takes the account avatar path and a green name
                    // colour, and fName stays the account user name.
                    if (msisdn.equals(myNumber)) {
                        app.getCallManager().setHomeMenuAvatar(imgAvatar, tvAvatar, tvAvatar, app.getAccountManager().getAvatarPath(), null);
                        tvName.setTextColor(ContextCompat.getColor(app, R.color.color_iq_game_green));
                    } else {
                        tvName.setTextColor(ContextCompat.getColor(app, R.color.white));
                        // For other numbers a saved contact takes precedence: its name and contact
                        // avatar replace the values from UserInfo.
                        Contact contact = app.getContactManager().getContactFromNumber(msisdn);
                        if (contact != null) {
                            fName = contact.getName();
                            app.getCallManager().setAvatarFromContact(imgAvatar, tvAvatar, contact, avatarSize);
                        } else {
                            // Without a contact the UserInfo name is used, or, when that is empty,
                            // the msisdn passed through AppUtils.maskString.
                            fName = TextUtils.isEmpty(name) ? AppUtils.maskString(msisdn) : name;
                            // An avatar value equal to "0" skips the URL load and shows the
                            // default drawable.
                            if (!"0".equals(userInfo.getAvatar())) {
                                String urlImg = app.getCallManager().getAvatarUrl(userInfo.getAvatar(), msisdn, avatarSize);
                                app.getCallManager().setAvatarWithFallback(imgAvatar, tvAvatar, urlImg, msisdn, fName, avatarSize);
                            } else {
                                imgAvatar.setImageResource(R.drawable.ic_avatar_default);
                            }
                        }
                    }
                    tvName.setText(fName);
                    tvPrize.setText(userInfo.getPrize());
                }
            } else {
                tvName.setText("");
                tvPrize.setText("");
                imgAvatar.setImageResource(R.drawable.ic_avatar_default);
            }
        }

        @Override
        public void bind(Object object) {
            // Anything other than a UserInfo throws ClassCastException here; null passes the cast
            // and takes the clearing branch.
            UserInfo userInfo = (UserInfo) object;
            bindWinner(userInfo);
        }
    }
}
