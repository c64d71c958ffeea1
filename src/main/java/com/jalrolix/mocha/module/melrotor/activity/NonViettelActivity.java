/*
 * Shows the current account's profile with a description and a link for switching mobile network.
 * title and position are taken from the saved state when the activity is restored, or else from
 * the launching intent's extras. They are written back in onSaveInstanceState, and populateViews
 * then fills the views and wires the clicks. position also acts as the help button's link. Config
 * values supply the learn-more link and the description, and a string resource is used when the
 * description config is empty. Anonymous sessions, and users without an avatar, get the default
 * avatar image.
 */
package com.jalrolix.mocha.module.melrotor.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.common.imageutil.ImageLoader;

import app.util3.AppUtils;

import app.callbacks.DebouncedClickListener;

import app.helper.DeepLinkHandler;

/**
 * Screen for users outside the Viettel network, showing the profile
 * and a link to switch to Viettel.
 */
public class NonViettelActivity extends BaseSlidingFragmentActivity {
  @BindView(R.id.tv_title)
  TextView tvTitle;

  @BindView(R.id.button_back)
  View btnBack;

  @BindView(R.id.button_help)
  View btnHelp;

  @BindView(R.id.tv_avatar_default)
  TextView tvAvatarDefault;

  @BindView(R.id.tv_contact_avatar)
  TextView tvContactAvatar;

  @BindView(R.id.iv_profile_avatar)
  CircleImageView ivProfileAvatar;

  @BindView(R.id.iv_cover)
  ImageView ivCover;

  @BindView(R.id.tv_name)
  EllipsisTextView tvName;

  @BindView(R.id.tv_phone)
  TextView tvPhone;

  @BindView(R.id.tv_desc)
  TextView tvDesc;

  @BindView(R.id.button_learn_more)
  View btnLearnMore;

  /**
   * Application instance used for config and account access.
   */
  private ApplicationController app;

  /**
   * Toolbar text, stored under the key "TITLE".
   */
  private String title;
  /**
   * Stored under the key "POSITION". It is used as the help button's link and decides whether that
   * button is shown.
   */
  private String position;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_non_viettel);
    ButterKnife.bind(this);

    // getApplication returns an Application, so it is cast here. The cast throws if the running
    // Application is not an ApplicationController.
    app = (ApplicationController) getApplication();

    Bundle bundle = null;

    // Saved state takes priority over the intent extras, so values written in onSaveInstanceState
    // survive recreation.
    if (savedInstanceState != null) {
      bundle = savedInstanceState;
    } else if (getIntent() != null) {
      bundle = getIntent().getExtras();
    }

    // With no bundle, title and position stay null. The title keeps its layout text and the help
    // button is hidden.
    if (bundle != null) {
      title = bundle.getString("TITLE");
      position = bundle.getString("POSITION");
    }

    populateViews();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("TITLE", title);
    outState.putString("POSITION", position);
  }

  /**
   * Populate UI and bind click listeners.
   */
  private void populateViews() {
    if (tvTitle != null) {
      // A blank title leaves whatever text the layout already set.
      if (AppUtils.isNotBlank(title)) {
        tvTitle.setText(title);
      }
      tvTitle.setSelected(true);
    }

    ImageLoader.loadResource(ivCover, R.drawable.bg_profile_mvt);

    if (btnBack != null) {
      btnBack.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          finish();
        }
      });
    }

    if (btnLearnMore != null) {
      btnLearnMore.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          // The link is read at click time, so a config change applies without reopening the
          // screen.
          if (app == null) return;
          String link = app.getSettingsManager().getConfigValue("melrotor.link.switch.to.viettel");
          // An empty or "-" link makes the click do nothing.
          if (TextUtils.isEmpty(link) || "-".equals(link)) return;
          DeepLinkHandler.getInstance().tryOpenLink(NonViettelActivity.this, link);
        }
      });
    }

    if (btnHelp != null) {
      // The same empty-or-"-" rule as the learn-more link. For example, a position of "-" gives
      // GONE, and the listener below is still attached.
      if (!TextUtils.isEmpty(position) && !"-".equals(position)) {
        btnHelp.setVisibility(View.VISIBLE);
      } else {
        btnHelp.setVisibility(View.GONE);
      }
      btnHelp.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          DeepLinkHandler.getInstance().tryOpenLink(NonViettelActivity.this, position);
        }
      });
    }

    if (app != null) {
      if (tvDesc != null) {
        String desc = app.getSettingsManager().getConfigValue("melrotor.msg.switch.to.viettel");
        // An empty config falls back to the string resource. Either text is then parsed as HTML.
        if (TextUtils.isEmpty(desc)) {
          desc = app.getString(R.string.msg_switch_to_viettel_network);
        }
        tvDesc.setText(Html.fromHtml(desc));
      }

      // Anonymous sessions show only the default avatar, and the name and phone keep their layout
      // text.
      if (app.getAccountManager().isAnonymousLogin()) {
        if (ivProfileAvatar != null) {
          ivProfileAvatar.setVisibility(View.VISIBLE);
        }
        if (tvContactAvatar != null) {
          tvContactAvatar.setVisibility(View.GONE);
        }
        if (tvAvatarDefault != null) {
          tvAvatarDefault.setVisibility(View.GONE);
        }
        ImageLoader.loadResource(ivProfileAvatar, R.drawable.ic_tab_home_avatar_default);
      } else {
        UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (userInfo != null) {
          // An empty avatar gets the same default image as an anonymous session.
          if (TextUtils.isEmpty(userInfo.getAvatar())) {
            if (ivProfileAvatar != null) {
              ivProfileAvatar.setVisibility(View.VISIBLE);
            }
            if (tvContactAvatar != null) {
              tvContactAvatar.setVisibility(View.GONE);
            }
            if (tvAvatarDefault != null) {
              tvAvatarDefault.setVisibility(View.GONE);
            }
            ImageLoader.loadResource(ivProfileAvatar, R.drawable.ic_tab_home_avatar_default);
          } else {
            // With an avatar set, all three avatar views and the user are handed to setMyAvatar,
            // which decides what each view shows.
            app.getCallManager().setMyAvatar(
                    ivProfileAvatar,
                    tvContactAvatar,
                    tvAvatarDefault,
                    userInfo,
                    null);
          }

          // The name and phone are set in both avatar branches. If getCurrentUser returns null,
          // none of the profile views change.
          if (tvName != null) {
            tvName.setText(userInfo.getName());
          }
          if (tvPhone != null) {
            tvPhone.setText(userInfo.getPhoneNumber());
          }
        }
      }
    }
  }
}
