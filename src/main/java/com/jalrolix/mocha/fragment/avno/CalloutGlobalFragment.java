/*
 * Shows the signed-in user's call-out account screen. On view creation it registers on EventBus,
 * sets up the package list adapter and starts a load through AvnoManager.getInfoAvno, passing
 * itself as the AccountInfoCallback. The result arrives in succeed or fail, and both hide the
 * progress dialog that loadAvnoData shows. succeed reveals the scroll view, which starts
 * invisible, chooses which background, balance row and buttons to show, and hands the data's
 * sections to the adapter. A reload also runs when an AVNOManagerMessage is posted on the bus or a
 * top-up login finishes. onAttach must run first, because the activity, app and resources fields
 * it sets are used everywhere else.
 */
package com.jalrolix.mocha.fragment.avno;

import android.app.Activity;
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

import app.callbacks.ResultCallback;
import app.feed.model.FeedDetail;
import app.feed.model.MediaItem;
import app.feed.model.SearchState;
import app.feed.model.VideoEntry;
import app.helper.AvnoManager;
import app.helper.DeepLinkHandler;
import app.util3.LogHelper;
import sms.SmsSender;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.AgencyTransferMoneyActivity;
import com.jalrolix.mocha.adapter.avno.CallOutGlobalAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the callback handed to AvnoManager.getInfoAvno, and is also passed as the third
 * argument when the adapter is built.
 */
public class CalloutGlobalFragment extends Fragment implements AvnoManager.AccountInfoCallback, AvnoManager.DeepLinkListener {
    private static final String TAG = CalloutGlobalFragment.class.getSimpleName();
    @BindView(R.id.ivBgAVNO)
    AspectImageView ivBgAVNO;
    @BindView(R.id.ivBgCallOut)
    AspectImageView ivBgCallOut;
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
    @BindView(R.id.tvTopUp)
    RoundTextView tvTopUp;
    @BindView(R.id.tvTransferMoney)
    RoundTextView tvTransferMoney;
    @BindView(R.id.rlBalanceTopUp)
    RelativeLayout rlBalanceTopUp;
    @BindView(R.id.divider_center)
    View dividerCenter;
    @BindView(R.id.rvInfoPackage)
    RecyclerView rvInfoPackage;
    @BindView(R.id.llInfoBalance)
    LinearLayout llInfoBalance;
    @BindView(R.id.view_parent)
    NestedScrollView viewParent;
    Unbinder unbinder;
    private AVNOActivity activity;
    /**
     * Starts empty so the adapter has a list before the first load; each successful load replaces
     * it with a fresh copy and gives that copy to the adapter through setPackages.
     */
    private ArrayList<FeedDetail> packages = new ArrayList<>();
    private CallOutGlobalAdapter adapter;
    private Resources resources;
    private ApplicationController app;

    /**
     * The arguments bundle is empty; the fragment takes nothing from its caller.
     */
    public static CalloutGlobalFragment newInstance() {
        Bundle args = new Bundle();
        CalloutGlobalFragment fragment = new CalloutGlobalFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Depends on the activity and resources set in onAttach. The back button defers to the
     * activity's back handling, the title is fixed and the overflow button is hidden.
     */
    private void initActionBar(View rootView) {
        ImageView ivBackAb = rootView.findViewById(R.id.ab_back_btn);
        ivBackAb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        EllipsisTextView mTvwTitle = rootView.findViewById(R.id.ab_title);
        mTvwTitle.setText(resources.getString(R.string.title_mocha_callout));
        ImageView mBtnMore = rootView.findViewById(R.id.ab_more_btn);
        mBtnMore.setVisibility(View.GONE);
    }

    @Override
    public void onDeepLink(VideoEntry video) {
        // The entry's title is the link handed to DeepLinkHandler.
        DeepLinkHandler.getInstance().tryOpenLink(activity, video.getTitle());
    }

    /**
     * Runs on the main thread because loadAvnoData shows a progress dialog through the activity.
     * Any posted AVNOManagerMessage causes a full reload, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAVNOManagerMessage(AVNOManagerFragmentNew.AVNOManagerMessage event) {
        LogHelper.logVerbose(TAG, "onAVNOManagerMessage");
        loadAvnoData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an AVNOActivity; the progress, toast and
        // login popup calls need that type.
        this.activity = (AVNOActivity) activity;
        this.app = (ApplicationController) this.activity.getApplicationContext();
        resources = app.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avno_manager, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The guard avoids EventBus's exception on a second register call for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rvInfoPackage.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new CallOutGlobalAdapter(activity, packages, this);
        rvInfoPackage.setAdapter(adapter);
        loadAvnoData();
        rvInfoPackage.setNestedScrollingEnabled(false);
        // Kept hidden until succeed shows it; fail never makes it visible and only shows a toast.
        viewParent.setVisibility(View.INVISIBLE);
        initActionBar(rootView);
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, which is why succeed checks viewParent before
        // it touches any view.
        unbinder.unbind();
        // Pairs with the registration in onCreateView, so no events reach a fragment without
        // views.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.tvActive, R.id.tvTopUp, R.id.tvTransferMoney})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvActive:
                AvnoManager.getInstance(app).openPaymentWebsite(activity);
                break;
            case R.id.tvTopUp:
                // Only onDone reloads the account data; an error from the login popup leaves the
                // screen unchanged.
                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onDone() {
                        loadAvnoData();
                    }
                };
                activity.showLoginPopup(resultCallback);
                break;
            case R.id.tvTransferMoney:
                AgencyTransferMoneyActivity.start(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void fail(int code, String error) {
        activity.dismissProgress();
        activity.showToastAlert(error);
    }

    @Override
    public void succeed(SearchState data) {
        activity.dismissProgress();
        // The progress dialog is dismissed even when this returns early. viewParent is null after
        // onDestroyView unbinds, so a result that arrives late is dropped here.
        if (data == null || viewParent == null) {
            return;
        }
        viewParent.setVisibility(View.VISIBLE);
        // A non-empty keyword is shown as the number; otherwise the account's own phone number is
        // shown.
        if (!TextUtils.isEmpty(data.getKeyword())) {
            tvNumberAVNO.setText(data.getKeyword());
        } else {
            tvNumberAVNO.setText(app.getAccountManager().getPhoneNumber());
        }
        tvName.setText(app.getAccountManager().getName());
        // The balance section appears when category, which is used as the balance text, is
        // non-empty or total is 1. For example, an empty category with total 1 and offset 0 shows
        // the section with the balance row invisible and the charge button visible.
        if (!TextUtils.isEmpty(data.getCategory()) || data.getTotal() == 1) {
            rlBalanceTopUp.setVisibility(View.VISIBLE);
            ivBgAVNO.setVisibility(View.VISIBLE);
            ivBgCallOut.setVisibility(View.GONE);
            dividerCenter.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getCategory())) {
                llInfoBalance.setVisibility(View.VISIBLE);
                tvAccountBalance.setText(data.getCategory());
            } else {
                // INVISIBLE rather than GONE keeps the row's space, so the buttons beside it stay
                // in place.
                llInfoBalance.setVisibility(View.INVISIBLE);
            }
            // Offset 1 wins over total and swaps the top-up button for the transfer button. With
            // any other offset, the top-up button is shown only when total is 1.
            if (data.getOffset() == 1) {
                tvTopUp.setVisibility(View.GONE);
                tvTransferMoney.setVisibility(View.VISIBLE);
            } else {
                tvTransferMoney.setVisibility(View.GONE);
                if (data.getTotal() == 1) {
                    tvTopUp.setText(resources.getString(R.string.avno_title_button_charger));
                    tvTopUp.setVisibility(View.VISIBLE);
                } else {
                    tvTopUp.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            rlBalanceTopUp.setVisibility(View.GONE);
            ivBgAVNO.setVisibility(View.GONE);
            ivBgCallOut.setVisibility(View.VISIBLE);
            dividerCenter.setVisibility(View.GONE);
        }
        app.getCallManager().setMyAvatar(ivAvatar, tvAvatarName, null, app.getAccountManager().getUserInfo(), null);
        // the activate button is shown only while the page value is 0
        if (data.getPage() == 0) {
            tvActive.setVisibility(View.VISIBLE);
        } else {
            tvActive.setVisibility(View.GONE);
        }
        ArrayList<FeedDetail> feedDetails = data.getSections();
        // getSections must not return null, because the ArrayList copy constructor throws on a
        // null collection.
        packages = new ArrayList<>(feedDetails);
        adapter.setPackages(packages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFakeMo(MediaItem clickedItem) {
        // Maps the clicked item's fields onto sendFakeMo: the image URL field becomes the phone,
        // the summary becomes the proxy, and the title is passed as the fourth argument.
        String phone = clickedItem.getImageUrl();
        String proxy = clickedItem.getSummary();
        SmsSender.sendFakeMo(app, activity, proxy, clickedItem.getTitle(), phone, TAG);
    }

    public void loadAvnoData() {
        LogHelper.logVerbose(TAG, "getDataAVNO");
        // Every call sends a new request with this fragment as the callback. The progress shown
        // here is dismissed by both succeed and fail.
        activity.showProgress("", R.string.loading);
        AvnoManager.getInstance(app).getInfoAvno(this);
    }
}
