/*
 * Shows one contact row with name, description and avatar, and reports clicks on the submit
 * button. The constructor takes the application controller from the activity, reads the small
 * avatar size once and installs a debounced click listener. bindItem stores the current Contact,
 * which that listener reads at click time, so a click acts on the most recently bound contact.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import adapter.BaseRecyclerAdapter;

import androidx.annotation.Nullable;

import app.callbacks.DebouncedClickListener;
import app.listener.ContactActionListener;

import butterknife.BindView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

public class ContactDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
  private final int avatarSize;
  private final ApplicationController controller;

  @BindView(R.id.iv_cover)
  @Nullable
  CircleImageView ivCover;
  @BindView(R.id.tv_avatar)
  @Nullable
  TextView tvAvatar;
  @BindView(R.id.tv_title)
  @Nullable
  TextView tvTitle;
  @BindView(R.id.tv_desc)
  @Nullable
  TextView tvDesc;
  @BindView(R.id.button_submit)
  @Nullable
  View btnSubmit;

  private Contact contact;

  public ContactDetailHolder(View itemView, Activity activity, ContactActionListener listener) {
    super(itemView);
    // The activity must be non-null and its Application must be an ApplicationController, or
    // construction fails here.
    controller = (ApplicationController) activity.getApplication();
    // getDimension returns pixels as a float; the cast truncates, so 40.5 becomes 40.
    avatarSize = (int) controller.getResources().getDimension(R.dimen.avatar_small_size);

    if (btnSubmit != null) {
      btnSubmit.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          // contact is null until a Contact is bound, and again after a non-Contact item, so those
          // clicks do nothing.
          if (contact != null && listener != null) {
            listener.onContactClick(contact);
          }
        }
      });
    }
  }

  @Override
  public void bindItem(Object item, int position) {
    if (item instanceof Contact) {
      contact = (Contact) item;
      if (tvTitle != null) {
        tvTitle.setText(contact.getName());
      }
      if (tvDesc != null) {
        tvDesc.setText(contact.getDescription());
      }
      if (tvAvatar != null) {
        // Hidden on every bind before setAvatarFromContact runs, so a reused row does not keep the
        // previous contact's state.
        tvAvatar.setVisibility(View.GONE);
      }
      if (controller != null) {
        controller.getCallManager().setAvatarFromContact(ivCover, tvAvatar, contact, avatarSize);
      }
    } else {
      contact = null;
    }
  }
}
