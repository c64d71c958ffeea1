/*
 * Shows the user's AVNO account screen: number, name, balance, current package info, offered
 * packages and an activation button, filled from AvnoManager's account info. onAttach caches the
 * host AVNOActivity, the application controller and resources. onCreateView binds views, registers
 * on EventBus, sets up three horizontal lists and calls loadAvnoData, whose result arrives in
 * succeed or fail. packageAdapter receives this fragment as its PackageActionListener, so its
 * callbacks land in onPackageUpdated and onPackageAdded; a confirmed action calls AvnoManager and
 * reloads on success. onDestroyView unbinds and unregisters, after which succeed returns without
 * touching views.
 */
package com.jalrolix.mocha.fragment.avno;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.feed.model.FeedDetail;
import app.feed.model.SearchState;

import q5.InfoPackageAdapter;
import q5.ManagePackageAdapter;

import app.util3.LogHelper;

import app.callbacks.ResultCallback;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.dialog.MessageDialog;

import app.helper.AvnoManager;

public class AVNOManagerFragmentNew extends Fragment implements AvnoManager.AccountInfoCallback, AvnoManager.PackageActionListener {
  private static final String TAG = "AVNOManagerFragmentNew";
  /**
   * Set in onCreateView and used in onDestroyView to null the bound fields.
   */
  Unbinder unbinder;
  @BindView(R.id.ivAvatar)
  CircleImageView ivAvatar;
  @BindView(R.id.tvAvatarName)
  TextView tvAvatarName;
  @BindView(R.id.frameAvatar)
  FrameLayout frameAvatar;
  @BindView(R.id.tvName)
  TextView tvName;
  @BindView(R.id.tvNumberAVNO)
  TextView tvNumberAVNO;
  @BindView(R.id.llInfoUser)
  LinearLayout llInfoUser;
  @BindView(R.id.tvActive)
  RoundTextView tvActive;
  @BindView(R.id.tvAccountBalance)
  TextView tvAccountBalance;
  @BindView(R.id.rvInfoPackage)
  RecyclerView rvInfoPackage;
  @BindView(R.id.llInfoPackage)
  LinearLayout llInfoPackage;
  @BindView(R.id.rvPackage)
  RecyclerView rvPackage;
  @BindView(R.id.llPackage)
  LinearLayout llPackage;
  @BindView(R.id.rvPrice)
  RecyclerView rvPrice;
  @BindView(R.id.llPrice)
  LinearLayout llPrice;
  @BindView(R.id.view_parent)
  NestedScrollView viewParent;
  @BindView(R.id.tvTopUp)
  RoundTextView tvTopUp;
  @BindView(R.id.viewDividerPlan)
  View viewDividerPlan;
  @BindView(R.id.viewDividerPayAs)
  View viewDividerPayAs;
  /**
   * activity, appController and resources are set in onAttach and read by almost every method
   * here, so those methods depend on attachment having happened.
   */
  private AVNOActivity activity;
  private InfoPackageAdapter infoAdapter;
  private ManagePackageAdapter packageAdapter;
  /**
   * Built with a null listener, unlike packageAdapter, so price items get no package action
   * callback from this fragment.
   */
  private ManagePackageAdapter priceAdapter;
  private ApplicationController appController;
  private Resources resources;

  /**
   * Installs the inflated ab_detail view as the activity's custom toolbar view, then finds the
   * back, title and more controls through getToolBar. Back delegates to the activity's
   * onBackPressed, and the more button is hidden.
   */
  private void setupToolbar(LayoutInflater inflater) {
    View actionbar = activity.getToolBar();
    View customView = inflater.inflate(R.layout.ab_detail, null);
    activity.setCustomViewToolBar(customView);
    ImageView btnBack = actionbar.findViewById(R.id.ab_back_btn);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.onBackPressed();
      }
    });
    EllipsisTextView tvTitle = actionbar.findViewById(R.id.ab_title);
    tvTitle.setText(resources.getString(R.string.avno_manager_title));

    ImageView imageView = actionbar.findViewById(R.id.ab_more_btn);
    imageView.setVisibility(View.GONE);
  }

  /**
   * Shows a progress indicator and requests account info with this fragment as the
   * AccountInfoCallback. Both succeed and fail dismiss the progress.
   */
  public void loadAvnoData() {
    LogHelper.logVerbose(TAG, "getDataAVNO");
    activity.showProgress("", R.string.loading);
    AvnoManager.getInstance(appController).getInfoAvno(AVNOManagerFragmentNew.this);
  }

  /**
   * Only sizes 0 and 1 show a dialog; any other size does nothing. The dialog's title is the feed
   * key and its message the thumb URL field. Its negative callback passes the same feed on to
   * onPackageAdded for the confirmation step.
   */
  @Override
  public void onPackageUpdated(FeedDetail feed) {
    // 0 offers registration, 1 offers cancellation
    if (feed.getSize() == 0 || feed.getSize() == 1) {
      // Picks the button label: register text for size 0, cancel text for size 1.
      boolean register = feed.getSize() == 0;
      new MessageDialog(activity, true)
          .setPositiveText(register ? resources.getString(R.string.register) : resources.getString(R.string.cancel))
          .setMessageText(feed.getThumbUrl())
          .setTitleText(feed.getKey())
          .setNegativeCallback(new Callback() {
            @Override
            public void onResult(Object value) {
              onPackageAdded(feed);
            }
          })
          .show();
    }

  }

  /**
   * Any size other than 0 counts as cancellation here, whereas onPackageUpdated ignores sizes
   * above 1. For registration the message is the feed description; for cancellation the
   * msg_confirm_cancel_pkg_avno format is filled with the thumb URL field.
   */
  @Override
  public void onPackageAdded(FeedDetail feed) {
    boolean register = feed.getSize() == 0;
    DialogConfirm dialog = new DialogConfirm(activity, true);
    dialog.setTitle(register ? R.string.title_confirm_register_pkg_avno : R.string.title_confirm_cancel_pkg_avno);
    dialog.setMessageText(register ? feed.getDescription() : String.format(resources.getString(R.string.msg_confirm_cancel_pkg_avno), feed.getThumbUrl()));
    dialog.setPositiveText(resources.getString(R.string.confirm));
    dialog.setNegativeText(resources.getString(R.string.cancel));
    dialog.setPositiveCallback(new Callback2<Object>() {
      @Override
      public void onResult(Object value) {
        activity.showProgress("", R.string.loading);
        // The package is sent as feed.getPage() in string form; for example, page 12 is sent as
        // "12".
        AvnoManager.getInstance(appController).actionPackageAvno(register,
            String.valueOf(feed.getPage()), new AvnoManager.ActionCallback() {
              @Override
              public void fail(int code, String message) {
                // On failure only the message is shown and the screen is not reloaded.
                activity.dismissProgress();
                activity.showToastAlert(message);
              }

              @Override
              public void succeed(String message) {
                activity.dismissProgress();
                activity.showToastAlert(message);
                // Reloading after success refreshes the balance and package lists, and shows the
                // progress again until the new result arrives.
                loadAvnoData();
              }
            });
      }
    });
    dialog.show();
  }

  /**
   * Empty event type. Posting an instance on the default EventBus triggers onAVNOManagerMessage,
   * which reloads the account data.
   */
  public static class AVNOManagerMessage {

  }

  /**
   * Delivered on the main thread, and only while this fragment is registered, i.e. between
   * onCreateView and onDestroyView.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAVNOManagerMessage(final AVNOManagerMessage message) {
    LogHelper.logVerbose(TAG, "onAVNOManagerMessage");
    loadAvnoData();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host is not an AVNOActivity.
    this.activity = (AVNOActivity) activity;
    appController = (ApplicationController) this.activity.getApplicationContext();
    // Resources come from the application context, not the activity.
    resources = appController.getResources();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_avno_manager_new, container, false);
    // Binding has to come before the RecyclerView setup below, because that setup reads the bound
    // fields.
    unbinder = ButterKnife.bind(this, view);
    // EventBus throws if the same subscriber registers twice, so registration is guarded.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    rvInfoPackage.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
    rvPackage.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
    rvPrice.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
    // Adapters start with empty lists; succeed fills them.
    infoAdapter = new InfoPackageAdapter(activity, new ArrayList<>());
    rvInfoPackage.setAdapter(infoAdapter);
    packageAdapter = new ManagePackageAdapter(appController, new ArrayList<>(), AVNOManagerFragmentNew.this);
    rvPackage.setAdapter(packageAdapter);
    priceAdapter = new ManagePackageAdapter(appController, new ArrayList<>(), null);
    rvPrice.setAdapter(priceAdapter);
    // Hidden until the first successful load makes it visible. INVISIBLE keeps its space in the
    // layout.
    viewParent.setVisibility(View.INVISIBLE);
    setupToolbar(inflater);
    loadAvnoData();
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbind the bound fields are null. succeed checks viewParent for the case where a
    // response arrives after this point.
    unbinder.unbind();
    EventBus.getDefault().unregister(this);
  }

  @OnClick({R.id.tvActive, R.id.tvTopUp})
  public void onViewClicked(View view) {
    // tvActive opens the payment website. tvTopUp opens the login popup and reloads only when the
    // popup reports done; errors are ignored.
    switch (view.getId()) {
      case R.id.tvActive:
        AvnoManager.getInstance(appController).openPaymentWebsite(activity);
        break;

      case R.id.tvTopUp:
        activity.showLoginPopup(new ResultCallback() {
          @Override
          public void onDone() {
            loadAvnoData();
          }

          @Override
          public void onError(String message) {

          }
        });
        break;
    }
  }

  @Override
  public void fail(int code, String message) {
    this.activity.dismissProgress();
    activity.showToastAlert(message);
  }

  /**
   * SearchState is read as follows: keyword is the AVNO number, category the balance text,
   * videoList the current package info, sections the offered packages, and page decides whether
   * tvActive shows (0 shows it).
   */
  @Override
  public void succeed(SearchState state) {
    this.activity.dismissProgress();
    // viewParent is null once the view has been unbound, so a late response is dropped here. The
    // progress has already been dismissed above.
    if (viewParent == null) {
      return;
    }
    viewParent.setVisibility(View.VISIBLE);
    tvNumberAVNO.setText(state.getKeyword());
    tvName.setText(appController.getAccountManager().getUserName());
    tvAccountBalance.setText(state.getCategory());
    // An empty list hides its whole container, so no section shows without items.
    if (!state.getVideoList().isEmpty()) {
      llInfoPackage.setVisibility(View.VISIBLE);
      infoAdapter.setItems(state.getVideoList());
      infoAdapter.notifyDataSetChanged();
    } else {
      llInfoPackage.setVisibility(View.GONE);
    }
    // The plan divider follows the package section's visibility.
    if (!state.getSections().isEmpty()) {
      llPackage.setVisibility(View.VISIBLE);
      packageAdapter.setItems(state.getSections());
      packageAdapter.notifyDataSetChanged();
      viewDividerPlan.setVisibility(View.VISIBLE);
    } else {
      llPackage.setVisibility(View.GONE);
      viewDividerPlan.setVisibility(View.GONE);
    }
    ArrayList<FeedDetail> listPayAses = new ArrayList<>();
    if (!listPayAses.isEmpty()) {
      llPrice.setVisibility(View.VISIBLE);
      priceAdapter.setItems(listPayAses);
      priceAdapter.notifyDataSetChanged();
      viewDividerPayAs.setVisibility(View.VISIBLE);
    } else {
      llPrice.setVisibility(View.GONE);
      viewDividerPayAs.setVisibility(View.GONE);
    }
    if (state.getPage() == 0) {
      tvActive.setVisibility(View.VISIBLE);
    } else {
      tvActive.setVisibility(View.GONE);
    }
    // Avatar image and name fallback come from the current user's info through the call manager.
    appController.getCallManager().setMyAvatar(ivAvatar, tvAvatarName, null,
        appController.getAccountManager().getUserInfo(), null);
  }

}
