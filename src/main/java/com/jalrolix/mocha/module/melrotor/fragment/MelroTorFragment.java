/*
 * Shows a swipe-to-refresh list for a logged-in account. The list holds an account card and, for
 * active accounts, a promo section, an optional data-plus section at position 1 and an optional
 * hot section at the end. refreshData fetches account info through MelroTorApi and rebuilds the
 * shared items list in its onComplete, which then starts loadDataPlus and loadHot; each of those
 * swaps its own section in the same list and notifies the adapter. Loading starts from
 * onActivityCreated or setUserVisibleHint once the fragment is visible, its view exists and
 * nothing has loaded yet. Header buttons, card actions and package confirmations open config deep
 * links, the top-up screen or a registration call.
 */
package com.jalrolix.mocha.module.melrotor.fragment;

import app.base.LoginPromptFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.melrotor.activity.TopUpActivity;
import com.jalrolix.mocha.ui.view.HeaderFrameLayout;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;
import app.callbacks.DebouncedClickListener;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.helper.DeepLinkHandler;
import app.helper.NetworkUtils;
import app.listener.ItemActionListener;
import app.util3.AppUtils;
import app.util3.LogHelper;
import melrotor.adapter.ProfileAdapter;
import melrotor.api.DataCallback;
import melrotor.api.MelroTorApi;
import app.response.AccountInfo;
import app.response.DataPlusSection;
import app.response.HotSection;
import app.response.MediaItem;
import app.response.PromoSection;

/**
 * Serves as its own retry listener for the empty view and as the adapter's action listener, passed
 * to the adapter through setExtraData.
 */
public class MelroTorFragment extends LoginPromptFragment implements LoginPromptFragment.EmptyRetryListener, ItemActionListener {

    protected final String tag = "MelroTorFragment";
    protected ApplicationController application;
    protected BaseSlidingFragmentActivity activity;
    protected Unbinder unbinder;
    /**
     * Set only by setUserVisibleHint; it is one of the three flags that isReadyToLoad combines.
     */
    protected boolean visible;
    /**
     * True from onActivityCreated until onDestroy. onCreateView sets it back to false, so a
     * recreated view waits for onActivityCreated before it loads.
     */
    protected boolean viewCreated;

    @BindView(R.id.bg_header)
    View bgHeader;
    @BindView(R.id.statusBarHeight)
    View statusBarHeight;
    @BindView(R.id.headerController)
    LinearLayout headerController;
    @BindView(R.id.headerTop)
    HeaderFrameLayout headerTop;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(com.jalrolix.mocha35.R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_top_up)
    ImageView ivTopUp;
    @BindView(R.id.empty_layout)
    View viewEmpty;

    private ProfileAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initViews. The methods here clear and
     * refill it in place, and a change shows only after notifyDataSetChanged.
     */
    private ArrayList<Object> items;
    private MelroTorApi apiClient;
    /**
     * Sections are kept across refreshes so refreshData can put back the last fetched data-plus
     * and hot sections at once, before the new loads replace them. All three are nulled when the
     * account is inactive or takes the card-only branch.
     */
    private DataPlusSection dataPlusSection;
    private HotSection hotSection;
    private PromoSection promoSection;
    private AccountInfo accountInfo;
    /**
     * Set when a refresh finishes. It stops isReadyToLoad from firing again, and onLoggedIn uses
     * it to decide whether to show the loading view.
     */
    protected boolean loaded;

    /**
     * Creates one client lazily and reuses it for all calls from this fragment.
     */
    private MelroTorApi getApiClient() {
        if (apiClient == null) {
            apiClient = new MelroTorApi();
        }
        return apiClient;
    }

    /**
     * Does nothing before onActivityCreated has set application, or for an anonymous user.
     * byShowLoading controls only the loading view; swipe refresh passes false because the swipe
     * spinner is already showing.
     */
    private void refreshData(boolean byShowLoading) {
        if (application == null || application.getAccountManager().isAnonymous()) {
            return;
        }

        // Without a Viettel number only the account card is shown
        if (!application.getAccountManager().isViettel()) {
            // The card is built from account manager data without a network call. Clearing the
            // sections means a later refresh for an active account starts without old data.
            accountInfo = new AccountInfo();
            accountInfo.setViettel(false);
            accountInfo.setPhoneNumber(application.getAccountManager().getPhoneNumber());
            accountInfo.setDisplayName(application.getAccountManager().getDisplayName());

            stopRefreshing();
            loaded = true;
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.add(accountInfo);
            if (ivTopUp != null) {
                ivTopUp.setVisibility(View.GONE);
            }

            dataPlusSection = null;
            promoSection = null;
            hotSection = null;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            hideEmptyView();

            return;
        }

        if (byShowLoading) {
            showLoading();
        }
        // onError leaves accountInfo unchanged, so onComplete builds the list from the previous
        // value, or from null on the first load.
        getApiClient().checkKttk(new DataCallback<AccountInfo>() {

            @Override
            public void onResult(String tag, AccountInfo accounts) throws Exception {
                accountInfo = accounts;
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onComplete() {
                stopRefreshing();
                loaded = true;
                if (items == null) {
                    items = new ArrayList<>();
                } else {
                    items.clear();
                }


                // With no account info and no connection, the list stays empty and the retry view
                // is shown. With a connection, the code falls through, and a blank AccountInfo
                // below still produces the card.
                if (accountInfo == null) {
                    dataPlusSection = null;
                    promoSection = null;
                    hotSection = null;

                    if (!NetworkUtils.isConnected(activity)) {
                        if (ivTopUp != null) {
                            ivTopUp.setVisibility(View.GONE);
                        }
                        showRetry();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }

                hideEmptyView();

                if (accountInfo == null) {
                    accountInfo = new AccountInfo();
                }
                // Phone, name and account type from the account manager overwrite whatever the API
                // returned.
                if (application != null && application.getAccountManager() != null) {
                    accountInfo.setViettel(application.getAccountManager().isViettel());
                    accountInfo.setPhoneNumber(application.getAccountManager().getPhoneNumber());
                    accountInfo.setDisplayName(application.getAccountManager().getDisplayName());
                }

                items.add(accountInfo);
                // For an active account the card goes first, then promo, the cached data-plus at
                // index 1 and the cached hot section last. For example, [card, promo] becomes
                // [card, dataPlus, promo, hot].
                if (accountInfo.isActive()) {

                    if (promoSection == null) {
                        promoSection = new PromoSection();
                    }
                    items.add(promoSection);

                    if (dataPlusSection != null) {
                        // Flags whether the account already has packages, recomputed each time the
                        // section is inserted.
                        dataPlusSection.setHasPackages(AppUtils.isNotEmptyList(accountInfo.getPackages()));
                        items.add(1, dataPlusSection);
                    }
                    if (hotSection != null) {
                        items.add(hotSection);
                    }

                    if (ivTopUp != null) {
                        ivTopUp.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (ivTopUp != null) {
                        ivTopUp.setVisibility(View.GONE);
                    }

                    dataPlusSection = null;
                    promoSection = null;
                    hotSection = null;
                }


                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Section loads start only after the list is rebuilt, so their onComplete inserts
                // into a list that already holds the card.
                if (accountInfo.isActive()) {
                    loadDataPlus();
                    loadHot();
                }
            }
        });

    }

    /**
     * Returns without a request when offline or when the activity is gone or finishing. Any cached
     * section that refreshData already inserted then stays in place.
     */
    private void loadDataPlus() {
        if (activity == null || activity.isFinishing() || !NetworkUtils.isConnected(activity)) {
            return;
        }

        getApiClient().getDataByType("DATAPLUS", new DataCallback<ArrayList<MediaItem>>() {

            @Override
            public void onResult(String tag, ArrayList<MediaItem> mediaItems) throws Exception {
                // The old section is removed before it is replaced, so a reload never leaves two
                // data-plus entries. An empty result leaves no section at all.
                if (dataPlusSection != null && items != null) {
                    items.remove(dataPlusSection);
                }
                dataPlusSection = null;

                if (AppUtils.isNotEmptyList(mediaItems)) {
                    dataPlusSection = new DataPlusSection();
                    dataPlusSection.setItems(mediaItems);
                }
            }

            @Override
            public void onError(String message) {
                if (dataPlusSection != null && items != null) {
                    items.remove(dataPlusSection);
                }
                dataPlusSection = null;
            }

            @Override
            public void onComplete() {
                // The section is put back only if the account is still active and the list is not
                // empty. Index 1 places it right after the account card.
                if (accountInfo != null && accountInfo.isActive() && AppUtils.isNotEmptyList(items) &&
                        dataPlusSection != null) {
                    dataPlusSection.setHasPackages(AppUtils.isNotEmptyList(accountInfo.getPackages()));
                    items.add(1, dataPlusSection);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Works like loadDataPlus, except that the hot section is appended at the end of the list
     * instead of inserted at index 1.
     */
    private void loadHot() {
        if (activity == null || activity.isFinishing() || !NetworkUtils.isConnected(activity)) {
            return;
        }

        getApiClient().getDataByType("HOT", new DataCallback<ArrayList<MediaItem>>() {

            @Override
            public void onResult(String tag, ArrayList<MediaItem> mediaItems) throws Exception {
                if (hotSection != null && items != null) {
                    items.remove(hotSection);
                }
                hotSection = null;

                if (AppUtils.isNotEmptyList(mediaItems)) {
                    hotSection = new HotSection();
                    hotSection.setItems(mediaItems);
                }
            }

            @Override
            public void onError(String message) {
                if (hotSection != null && items != null) {
                    items.remove(hotSection);
                }
                hotSection = null;
            }

            @Override
            public void onComplete() {
                if (accountInfo != null && accountInfo.isActive() && AppUtils.isNotEmptyList(items) &&
                        hotSection != null) {
                    items.add(hotSection);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public MelroTorFragment() {}

    public static MelroTorFragment newInstance() {
        Bundle args = new Bundle();
        MelroTorFragment fragment = new MelroTorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All three must hold: visible to the user, view set up by onActivityCreated, and no refresh
     * finished yet.
     */
    public boolean isReadyToLoad() {
        return visible && viewCreated && !loaded;
    }

    public void stopRefreshing() {
        // The null check covers calls that arrive after onDestroyView has cleared the bindings.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
            this.swipeRefreshLayout.destroyDrawingCache();
            this.swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Must run after application and activity are set, because the adapter and the color lookups
     * use them; onActivityCreated calls it in that order.
     */
    protected void initViews() {
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = new ProfileAdapter(activity);
        adapter.setExtraData(this);
        adapter.setItems(items);

        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, adapter, false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastPosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (swipeRefreshLayout != null) {
                        // lastPosition holds 0, so pull-to-refresh is enabled only while the first
                        // item is completely visible. A downward swipe in the middle of the list
                        // scrolls instead of refreshing.
                        swipeRefreshLayout.setEnabled(firstVisiblePosition == lastPosition && lastPosition == 0);
                    }
                }
            }
        });


        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refreshData(false);
                }
            });
        }

        ivBack.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
            }
        });

        // Hidden until refreshData finds an active account.
        ivTopUp.setVisibility(View.GONE);
        ivTopUp.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onTopUp();
            }
        });

        // Inside the home activity the top header stays, with an uppercase accent title and a
        // white icon. In other hosts the back button shows, the top header is hidden and a white
        // bar with a plain bold title is used.
        if (activity instanceof HomeActivityV2) {
            tvTitle.setAllCaps(true);
            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
            tvTitle.setTextColor(ContextCompat.getColor(application, R.color.videoColorAccent));
            ImageViewCompat.setImageTintList(ivTopUp, ColorStateList.valueOf(ContextCompat.getColor(application, R.color.white)));
        } else {

            ivBack.setVisibility(View.VISIBLE);
            headerTop.setVisibility(View.GONE);
            tvTitle.setPadding(0, 0, 0, 0);
            tvTitle.setAllCaps(false);
            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
            tvTitle.setTextColor(ContextCompat.getColor(application, R.color.text_ab_title));
            headerController.setBackgroundColor(ContextCompat.getColor(application, R.color.white));
            ImageViewCompat.setImageTintList(ivTopUp, ColorStateList.valueOf(ContextCompat.getColor(application, R.color.bg_ab_icon)));
        }
    }

    @Override
    protected String getLoginCategory() {
        return "MelroTor";
    }

    @Override
    public void onRetry() {
        refreshData(true);
    }

    /**
     * Shows the loading view only if nothing has loaded yet; otherwise the reload after login runs
     * quietly.
     */
    @Override
    public void onLoggedIn() {
        super.onLoggedIn();
        refreshData(!loaded);
    }

    /**
     * This handler and the three below read a link from settings config. An empty value or "-"
     * turns the action off, and nothing opens.
     */
    @Override
    public void onChargingHistory() {
        if (application == null) {
            return;
        }
        String linkViettelPlus = application.getSettingsManager().getConfigValue("melrotor.link.charging.history");
        if (!TextUtils.isEmpty(linkViettelPlus) && !"-".equals(linkViettelPlus)) {
            DeepLinkHandler.getInstance().tryOpenLink(activity, linkViettelPlus);
        }
    }

    @Override
    public void onViettelPlus() {
        if (application == null) {
            return;
        }
        String linkViettelPlus = application.getSettingsManager().getConfigValue("melrotor.link.viettel.plus");
        if (!TextUtils.isEmpty(linkViettelPlus) && !"-".equals(linkViettelPlus)) {
            DeepLinkHandler.getInstance().tryOpenLink(activity, linkViettelPlus);
        }
    }

    @Override
    public void onSwitchToViettel() {
        if (application == null) {
            return;
        }
        String linkViettelPlus = application.getSettingsManager().getConfigValue("melrotor.link.switch.to.viettel");
        if (!TextUtils.isEmpty(linkViettelPlus) && !"-".equals(linkViettelPlus)) {
            DeepLinkHandler.getInstance().tryOpenLink(activity, linkViettelPlus);
        }
    }

    @Override
    public void onShop() {
        if (application == null) {
            return;
        }
        String linkViettelPlus = application.getSettingsManager().getConfigValue("melrotor.link.shop");
        if (!TextUtils.isEmpty(linkViettelPlus) && !"-".equals(linkViettelPlus)) {
            DeepLinkHandler.getInstance().tryOpenLink(activity, linkViettelPlus);
        }
    }

    @Override
    public void onShare(MediaItem item) {

    }

    @Override
    public void onLike(MediaItem item) {

    }

    /**
     * Delete and report both lead to the same package registration confirmation.
     */
    @Override
    public void onDelete(MediaItem item) {
        showConfirmDialog(item);
    }

    @Override
    public void onReport(MediaItem item) {
        showConfirmDialog(item);
    }

    @Override
    public void onTopUp() {
        if (activity != null && !activity.isFinishing()) {
            startActivity(new Intent(activity, TopUpActivity.class));
        }
    }

    /**
     * The message and the confirm label come from the item. On confirm, registerDataPackage is
     * sent with the item's type and pack code, and the progress dialog stays up until success or
     * error replaces it with a toast.
     */
    private void showConfirmDialog(MediaItem item) {
        if (activity == null || activity.isFinishing() || item == null) {
            return;
        }

        new DialogConfirm(activity, true).setTitleText(null)
                .setMessageText(item.getConfirmReg())
                .setNegativeText(activity.getString(R.string.cancel))
                .setPositiveText(item.getLabelReg())
                .setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object cls) {
                        // Checked again because the dialog can be confirmed after the activity has
                        // started finishing.
                        if (activity == null || activity.isFinishing() || item == null) {
                            return;
                        }
                        activity.showProgress("", R.string.processing);
                        getApiClient().registerDataPackage(item.getType(), item.getPackCode(), new DataCallback<Object>() {

                            @Override
                            public void onResult(String msg, Object cls) throws Exception {
                                if (activity != null && !activity.isFinishing()) {
                                    activity.dismissProgress();
                                    activity.showToastAlert(msg);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                if (activity != null && !activity.isFinishing()) {
                                    activity.dismissProgress();
                                    activity.showToastAlert(message);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }).show();
    }

    /**
     * Depends on onAttach having set activity. A ModuleActivity host loads at once; other hosts
     * wait until the visibility hint makes isReadyToLoad true.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogHelper.logDebug(tag, "onActivityCreated visible: " + visible + " -------------------------");

        viewCreated = true;
        application = (ApplicationController) activity.getApplication();

        initViews();

        if (activity instanceof ModuleActivity || isReadyToLoad()) {
            refreshData(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseSlidingFragmentActivity.
        this.activity = (BaseSlidingFragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_viettel, container, false);
        // Binding fills the @BindView fields; they stay valid until unbind runs in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        viewCreated = false;

        setupLoginView(inflater, container, view);
        // Passing this makes the empty view's retry call onRetry, which reloads with the loading
        // view shown.
        bindEmptyView(viewEmpty, this);

        return view;
    }

    @Override
    public void onDestroy() {
        viewCreated = false;
        LogHelper.logDebug(tag, "onDestroy ------------------------------");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // unbind nulls every bound view, which is why later callbacks null-check ivTopUp and
        // swipeRefreshLayout.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LogHelper.logDebug(tag, "onPause ------------------------------");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logDebug(tag, "onResume isVisible: " + visible + " -------");
    }

    /**
     * This can be called before the view exists. isReadyToLoad blocks loading until
     * onActivityCreated has run, and a later call with true then starts the load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        LogHelper.logDebug(tag, "setUserVisibleHint " + isVisibleToUser);
        if (isReadyToLoad()) {
            refreshData(true);
        }
    }

}
