/*
 * Shows the user's calling account screen with number, name, balance, an intro block, two
 * horizontal package lists and a vertical gift list. Each load shows a progress dialog and asks
 * AvnoManager.getInfoAvno for the data, with this fragment as the callback. succeed fills the
 * views and fail shows the error message. Loads start when the view is created, on an EventBus
 * message from AVNOManagerFragmentNew, and after the login popup opened by top-up completes.
 * Everything starts hidden and is revealed only for sections that have data. The host must be a
 * BaseSlidingFragmentActivity; the package-detail and number-selection paths also cast it to
 * AVNOActivity.
 */
package com.jalrolix.mocha.fragment.avno;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.jalrolix.mocha.activity.AgencyTransferMoneyActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.feed.model.VideoEntry;
import app.feed.model.ContentEntry;
import app.feed.model.FeedDetail;
import app.feed.model.SearchState;

import app.adapter.PackageAdapter;
import app.adapter.GiftAdapter;

import app.callbacks.ResultCallback;

import app.helper.AvnoManager;
import app.helper.DeepLinkHandler;

import app.util3.LogHelper;

/**
 * Serves both as the click listener handed to all three adapters and as the result callback of
 * getInfoAvno.
 */
public class AVNOFragment extends Fragment implements AvnoManager.PackageSelectionListener, AvnoManager.AccountInfoCallback {

    private static final String TAG = AVNOFragment.class.getSimpleName();

    /**
     * Bound in onCreateView and released in onDestroyView; after release the bound views are null
     * again.
     */
    Unbinder unbinder;
    @BindView(R.id.tvNumberAVNO)
    TextView tvNumberAVNO;
    @BindView(R.id.tvTransferMoney)
    RoundTextView tvTransferMoney;
    @BindView(R.id.tvTopUp)
    RoundTextView tvTopUp;
    @BindView(R.id.frameAvatar)
    FrameLayout frameAvatar;
    @BindView(R.id.ivAvatar)
    CircleImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvAvatarName)
    TextView tvAvatarName;
    @BindView(R.id.divider_center)
    View dividerCenter;
    @BindView(R.id.tvTitleIntro)
    TextView tvTitleIntro;
    @BindView(R.id.tvDescIntro)
    TextView tvDescIntro;
    @BindView(R.id.tvView)
    RoundTextView tvView;
    @BindView(R.id.llIntro)
    LinearLayout llIntro;
    @BindView(R.id.tvTitleBalance)
    TextView tvTitleBalance;
    @BindView(R.id.tvAccountBalance)
    TextView tvAccountBalance;
    @BindView(R.id.llInfoUser)
    LinearLayout llInfoUser;
    @BindView(R.id.rlBalanceTopUp)
    LinearLayout rlBalanceTopUp;
    @BindView(R.id.llInfoBalance)
    RelativeLayout llInfoBalance;
    @BindView(R.id.rvPackage)
    RecyclerView rvPackage;
    @BindView(R.id.tvTitleListPackage)
    TextView tvTitleListPackage;
    @BindView(R.id.llPackage)
    LinearLayout llPackage;
    @BindView(R.id.tvTitleGift)
    TextView tvTitleGift;
    @BindView(R.id.rvGift)
    RecyclerView rvGift;
    @BindView(R.id.llGift)
    LinearLayout llGift;
    @BindView(R.id.ivHelpListPackage)
    ImageView ivHelpListPackage;
    @BindView(R.id.rvPackageHot)
    RecyclerView rvPackageHot;
    @BindView(R.id.ivHelpGift)
    ImageView ivHelpGift;


    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;
    private Resources resources;
    private PackageAdapter packageAdapter;
    private GiftAdapter giftAdapter;
    private PackageAdapter hotPackageAdapter;
    /**
     * These start as empty lists so the adapters have something to show; succeed replaces them
     * with the response's lists and passes the new ones to the adapters through setItems.
     */
    private ArrayList<FeedDetail> packages = new ArrayList<>();
    private ArrayList<FeedDetail> hotPackages = new ArrayList<>();
    private ArrayList<ContentEntry> gifts = new ArrayList<>();
    /**
     * Null until a successful load returns a number list; tapping tvView shows an error toast
     * while it is null.
     */
    private ArrayList<ContentEntry> detailList;
    @BindView(R.id.view_parent)
    NestedScrollView viewParent;

    /**
     * Passes an empty argument bundle; the fragment reads no arguments.
     */
    public static AVNOFragment newInstance() {
        AVNOFragment fragment = new AVNOFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on activity and resources from onAttach, so it can only run after attach.
     */
    private void initActionBar(View view) {
        view.findViewById(R.id.ab_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        EllipsisTextView tvTitle = view.findViewById(R.id.ab_title);
        tvTitle.setText(resources.getString(R.string.title_mocha_callout));
        ImageView ivMore = view.findViewById(R.id.ab_more_btn);
        ivMore.setVisibility(View.GONE);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AVNOFragment() {
    }

    @Override
    public void onMoreInfo(ContentEntry item) {
        DeepLinkHandler.getInstance().openDeepLink(activity, item.getLink());
    }

    @Override
    public void onPackageSelected(FeedDetail item) {
        // Type -1 opens the in-app package detail. Any other type opens the link of the first deep
        // link, which must exist and be a VideoEntry, or the cast and get fail.
        if (item.getType() == -1) {
            ((AVNOActivity) activity).showPackageDetail(item);
        } else {
            String url = ((VideoEntry) item.getDeeplinks().get(0)).getLink();
            DeepLinkHandler.getInstance().openDeepLink(activity, url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAVNOManagerMessage(AVNOManagerFragmentNew.AVNOManagerMessage message) {
        //xử lý thông tin lắng nghe được từ eventBus
        LogHelper.logVerbose(TAG, "onAVNOManagerMessage");
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity, app and resources are captured once here and used by every later callback and
        // click.
        this.activity = (BaseSlidingFragmentActivity) getActivity();
        this.app = (ApplicationController) activity.getApplication();
        resources = app.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avno, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The guard avoids registering twice, which EventBus rejects; onDestroyView unregisters to
        // match.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rvGift.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rvPackage.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rvPackageHot.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Adapters are created with the current lists; later loads swap their items instead of
        // creating new adapters.
        packageAdapter = new PackageAdapter(activity, packages, this);
        hotPackageAdapter = new PackageAdapter(activity, hotPackages, this);
        giftAdapter = new GiftAdapter(activity, gifts, this);
        rvPackage.setAdapter(packageAdapter);
        rvPackageHot.setAdapter(hotPackageAdapter);
        rvGift.setAdapter(giftAdapter);

        loadData();
        // Disabling nested scrolling lets the gift list scroll together with the outer
        // NestedScrollView.
        rvGift.setNestedScrollingEnabled(false);
        rvGift.setVisibility(View.GONE);

        rvPackage.setVisibility(View.GONE);
        rvPackageHot.setVisibility(View.GONE);

        // The whole content stays invisible until the first succeed makes it visible.
        viewParent.setVisibility(View.INVISIBLE);

        initActionBar(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why succeed checks viewParent before touching
        // any view.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The two help icons open the same survey deep link. Top-up shows the login popup and reloads
     * only on success; its errors are ignored. Transfer opens the money transfer screen. tvView
     * needs the number list from a previous load.
     */
    @OnClick({R.id.ivHelpGift, R.id.ivHelpListPackage, R.id.tvTopUp, R.id.tvTransferMoney, R.id.tvView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivHelpGift:
                DeepLinkHandler.getInstance().openDeepLink(activity, "mocha://survey?ref=http%3A%2F%2Fapp.example&backConfirm=0");
                break;
            case R.id.ivHelpListPackage:
                DeepLinkHandler.getInstance().openDeepLink(activity, "mocha://survey?ref=http%3A%2F%2Fapp.example&backConfirm=0");
                break;
            case R.id.tvTopUp:
                activity.showLoginPopup(new ResultCallback() {
                    @Override
                    public void onDone() {
                        loadData();
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
                break;
            case R.id.tvTransferMoney:
                AgencyTransferMoneyActivity.start(activity);
                break;
            case R.id.tvView:
                if (detailList != null) {
                    ((AVNOActivity) activity).showPreSelectNumber(detailList);
                } else {
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                }
                break;
        }
    }

    @Override
    public void fail(int code, String msg) {
        // Only the progress is dismissed and the message shown; views keep whatever the last
        // successful load set.
        activity.dismissProgress();
        activity.showToastAlert(msg);
    }

    @Override
    public void succeed(SearchState response) {
        activity.dismissProgress();
        // A null response, or a callback arriving after the view was destroyed, ends here after
        // the progress dialog is dismissed.
        if (response == null || viewParent == null) {
            return;
        }
        viewParent.setVisibility(View.VISIBLE);
        // Falls back to the account's phone number when the response carries no dedicated number.
        if (!TextUtils.isEmpty(response.getAvnoNumber())) {
            tvNumberAVNO.setText(response.getAvnoNumber());
        } else {
            tvNumberAVNO.setText(app.getAccountManager().getPhoneNumber());
        }

        tvName.setText(app.getAccountManager().getName());
        tvAccountBalance.setText(response.getBalance());
        tvTitleListPackage.setText(response.getPackageTitle());
        ContentEntry contentEntry = response.getIntro();
        if (contentEntry != null) {
            llIntro.setVisibility(View.VISIBLE);
            tvTitleIntro.setText(response.getIntro().getTitle());
            tvDescIntro.setText(response.getIntro().getDescription());
            tvView.setText(response.getIntro().getButtonText());
        } else {
            llIntro.setVisibility(View.GONE);
        }
        app.getCallManager().setMyAvatar(ivAvatar, tvAvatarName, null, app.getAccountManager().getUserInfo(), null);

        ArrayList<FeedDetail> listPackage = response.getPackages();
        ArrayList<FeedDetail> listPackageHot = response.getHotPackages();
        ArrayList<ContentEntry> listGift = response.getGifts();


        // The package block is shown when either list has items, and each RecyclerView only for
        // its own non-empty list. A list that comes back empty keeps its earlier visibility and
        // items: 3 packages on one load and 0 on the next leaves the 3 old ones shown.
        if ((listPackage != null && !listPackage.isEmpty()) || (listPackageHot != null && !listPackageHot.isEmpty())) {
            llPackage.setVisibility(View.VISIBLE);

            if (listPackage != null && !listPackage.isEmpty()) {
                LogHelper.logVerbose(TAG, "listPackage: " + listPackage.size());
                rvPackage.setVisibility(View.VISIBLE);
                this.packages = listPackage;
                packageAdapter.setItems(packages);
                packageAdapter.notifyDataSetChanged();
            }

            if (listPackageHot != null && !listPackageHot.isEmpty()) {
                LogHelper.logVerbose(TAG, "listPackageHot: " + listPackageHot.size());
                rvPackageHot.setVisibility(View.VISIBLE);
                this.hotPackages = listPackageHot;
                hotPackageAdapter.setItems(hotPackages);
                hotPackageAdapter.notifyDataSetChanged();
            }
        } else {
            llPackage.setVisibility(View.GONE);
        }


        // An empty gift list hides the outer block; rvGift's own visibility is left as it was.
        if (listGift != null && !listGift.isEmpty()) {
            LogHelper.logVerbose(TAG, "listGift: " + listGift.size());
            llGift.setVisibility(View.VISIBLE);
            rvGift.setVisibility(View.VISIBLE);
            this.gifts = listGift;
            giftAdapter.setItems(gifts);
            giftAdapter.notifyDataSetChanged();
        } else {
            llGift.setVisibility(View.GONE);
        }

        // Can be set back to null by a response without a number list, which brings back the
        // tvView error toast.
        this.detailList = response.getNumberList();

        // A top-up state of 1 shows the button and any other value hides it.
        if (response.getTopUpState() == 1) {
            tvTopUp.setVisibility(View.VISIBLE);
        } else {
            tvTopUp.setVisibility(View.GONE);
        }

        // The transfer button is only ever made visible here; otherwise it keeps the visibility it
        // already had.
        if (response.getTransferState() == 1) {
            tvTransferMoney.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a progress dialog that succeed or fail dismisses, then requests the account data. It
     * needs activity and app from onAttach.
     */
    public void loadData() {
        LogHelper.logVerbose(TAG, "getDataAVNO");
        activity.showProgress("", R.string.loading);
        AvnoManager.getInstance(app).getInfoAvno(this);
    }
}
