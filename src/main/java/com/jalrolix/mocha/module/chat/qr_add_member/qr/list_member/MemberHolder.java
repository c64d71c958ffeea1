/*
 * Binds one MemberItem into a list row: its name, its date formatted by TimeUtils with the
 * activity, and an avatar loaded from the item's URL through the call manager. Each bind points
 * the row's three touch targets at the MemberListener. The delete button calls onMemberRemoved,
 * the add button calls onMemberClicked, and the avatar calls onMemberAdded through a debounced
 * listener.
 */
package com.jalrolix.mocha.module.chat.qr_add_member.qr.list_member;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;

import app.helper.TimeUtils;

import chat.members.MemberListener;

import member.MemberItem;

public class MemberHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.iv_profile_avatar)
    RoundedImageView ivAvatar;
    @BindView(R.id.tv_name)
    AppCompatTextView tvName;
    @BindView(R.id.tv_date)
    AppCompatTextView tvDate;
    @BindView(R.id.btn_delete)
    RoundTextView btnDelete;
    @BindView(R.id.btn_add)
    RoundTextView btnAdd;

    private Activity activity;
    /**
     * May be null; every click handler checks it before calling back, so a holder built without a
     * listener shows data but ignores taps.
     */
    private MemberListener listener;

    public MemberHolder(View view, Activity activity, MemberListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void bindItem(Object item, int position) {
        // Items of any other type leave the row untouched, including any listeners set by an
        // earlier bind.
        if (!(item instanceof MemberItem)) return;
        tvName.setText(((MemberItem) item).getName());
        tvDate.setText(TimeUtils.formatDate(activity, ((MemberItem) item).getDate()));
        ApplicationController.getInstance().getCallManager().setAvatarFromUrl(ivAvatar, ((MemberItem) item).getAvatar());

        // Listeners are set again on every bind, so a reused holder reports the item it currently
        // shows and not one bound earlier.
        btnDelete.setOnClickListener(view -> {
            if (listener != null) listener.onMemberRemoved((MemberItem) item);
        });

        btnAdd.setOnClickListener(view -> {
            if (listener != null) listener.onMemberClicked((MemberItem) item);
        });

        ivAvatar.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null) listener.onMemberAdded((MemberItem) item);
            }
        });

    }
}
