/*
 * Lists one category of accumulate items and runs the actions that a row triggers; the category is
 * an integer type read from saved state or arguments. The list comes from AccumulateManager. It is
 * built in onCreateView if data is already loaded, and rebuilt whenever the manager reports a
 * change that has data. Row callbacks from ExchangeListAdapter open a deep link, step an install
 * mission through register and confirm, or exchange points. An exchange goes either directly
 * through convertGiftPoint or through convertPointToViettel; the latter's result and any OTP round
 * trip are handled by ExchangeResultCallback and OtpConfirmDialog.
 */
package game.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.dialog.DialogConvertSpoint;

import app.helper.AccumulateManager;
import app.helper.ActivityNavigator;
import app.helper.DeepLinkHandler;

import app.base.EmptyStateFragment;
import app.points.AccumulatePointItem;
import app.points.AccumulatePointItem.MissionAction;
import adapter.ExchangeListAdapter;
import decoration.DividerItemDecoration2;

public class ExchangeListFragment extends EmptyStateFragment implements
        AccumulateManager.AccumulateListener, ExchangeListAdapter.AccumulateListener, EmptyStateFragment.EmptyRetryListener {
    private static final String TAG = "ExchangeListFragment";
    /**
     * These three fields are package-private so that ExchangeResultCallback and OtpConfirmDialog
     * can reach the host activity, app and resources.
     */
    ListGamesActivity hostActivity;
    ApplicationController app;
    Resources resources;
    private RecyclerView recyclerView;
    private ExchangeListAdapter adapter;
    private ArrayList<AccumulatePointItem> items = new ArrayList<>();
    /**
     * Type 2 is kept when neither saved state nor arguments carry a value; only type 1 gets the
     * confirm dialogs in onPointsAction.
     */
    private int fragmentType = 2;

    public static ExchangeListFragment newInstance(int type) {
        Bundle args = new Bundle();
        // Stored under the key "fragment", the same key that readArguments and onSaveInstanceState
        // use.
        args.putInt("fragment", type);
        ExchangeListFragment fragment = new ExchangeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(LayoutInflater inflater, View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        attachEmptyView(inflater, recyclerView, this);
        // The empty view starts hidden so that no empty message shows before data arrives.
        hideEmptyView();
    }

    /**
     * If data is not loaded yet, the list stays unset and setupAdapter waits for onChanged(true).
     */
    private void loadIfLoggedIn() {
        boolean isLoaded = AccumulateManager.getInstance(app).isDataLoaded();
        if (isLoaded) {
            setupAdapter();
        }
    }

    /**
     * Not private because OtpConfirmDialog calls it again with the entered OTP and the extra value
     * from a 202 reply; the first call, from the exchange dialog, passes an empty token and phone.
     */
    final void exchangeWithOtp(final AccumulatePointItem item, final String amount, final String token, String phoneNumber) {
        hostActivity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
        // The callback captures amount, item and token, so a retry after the OTP prompt repeats
        // the same amount and item.
        AccumulateManager.getInstance(app).convertPointToViettel(amount, item, token, phoneNumber, new ExchangeResultCallback(this, amount, item, token));
    }


    private void exchangeDirect(AccumulatePointItem item) {
        hostActivity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
        // Failures are reported through the two-argument onError, which shows the server message
        // or a generic error; the three-argument form does nothing here.
        AccumulateManager.getInstance(app).convertGiftPoint(item, new AccumulateManager.ConvertCallback() {
            @Override
            public void onError(int code, String content, String point) {

            }

            @Override
            public void onError(int code, String message) {
                hostActivity.dismissProgress();
                if (!TextUtils.isEmpty(message)) {
                    hostActivity.showToastOnUiThread(message, Toast.LENGTH_LONG);
                } else {
                    hostActivity.showToastOnUi(com.jalrolix.mocha35.R.string.e601_error_but_undefined);
                }
            }

            @Override
            public void onSuccess(String message) {
                hostActivity.showToastOnUiThread(message, Toast.LENGTH_LONG);
                hostActivity.dismissProgress();
            }
        });
    }

    /**
     * Reuses the adapter on later calls for the same view so the layout manager, divider and
     * scroll listener are added only once per view.
     */
    private void setupAdapter() {
        LogHelper.logVerbose(TAG, "setAdapter ---------------> " + fragmentType);
        items = AccumulateManager.getInstance(app).getListByType(fragmentType);
        // A null list from the manager is replaced with an empty one, so the empty message can
        // still show.
        if (items == null) items = new ArrayList<>();
        // The recyclerView check catches a recreated view whose fragment still holds the adapter
        // from the old view.
        if (adapter == null || recyclerView.getAdapter() == null) {
            adapter = new ExchangeListAdapter(app, items);
            recyclerView.setLayoutManager(new LinearLayoutManager(app));
            recyclerView.addItemDecoration(new DividerItemDecoration2(app, RecyclerView.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            setupScrollListener();
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (items.isEmpty()) {
            showEmptyMessage(resources.getString(com.jalrolix.mocha35.R.string.list_empty));
        } else {
            hideEmptyView();
        }
    }


    private void setupScrollListener() {
        // Rows report taps back to this fragment through the adapter listener.
        adapter.setListener(this);
        recyclerView.addOnScrollListener(app.createRecyclerScroll(null));
    }

    @Override
    public void onOpenLink(AccumulatePointItem item) {
        String link = item.getDeepLink();
        DeepLinkHandler.getInstance().tryOpenLink(hostActivity, link);
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments; both are read from the key "fragment".
        if (savedInstanceState != null) {
            fragmentType = savedInstanceState.getInt("fragment");
        } else if (getArguments() != null) {
            fragmentType = getArguments().getInt("fragment");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        hostActivity = (ListGamesActivity) activity;
        app = (ApplicationController) hostActivity.getApplicationContext();
        resources = app.getResources();
        // Registered before super.onAttach and removed again in onDetach.
        AccumulateManager.getInstance(app).addListener(this);
        super.onAttach(activity);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.jalrolix.mocha35.R.layout.fragment_recycle_view, container, false);
        readArguments(savedInstanceState);
        bindViews(inflater, view);
        loadIfLoggedIn();
        return view;
    }

    @Override
    public void onChanged(boolean hasData) {
        // Notifications without data are ignored so that an existing list is not wiped; the
        // rebuild runs on the UI thread.
        if (!hasData) return;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        });
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onInstallApp(final AccumulatePointItem item) {
        // A points limit of 3 means the row only opens its deep link; other items follow their
        // mission status.
        if (item.getPointsLimit() == 3) {
            AppUtils.openDeepLink(hostActivity, item.getDeepLink());
        } else {
            MissionAction action;
            // Status "new" maps to REGISTER and "registed" maps to CONFIRM; any other status shows
            // a generic error and stops.
            if ("new".equals(item.getMissionStatus())) {
                action = MissionAction.REGISTER;
            } else if ("registed".equals(item.getMissionStatus())) {
                action = MissionAction.CONFIRM;
            } else {
                hostActivity.showToastOnUi(com.jalrolix.mocha35.R.string.e601_error_but_undefined);
                return;
            }
            // Confirming needs the target app to be installed; if it is not, the store page opens
            // and nothing is logged.
            if (action == MissionAction.CONFIRM && !AppUtils.isPackageInstalled(app, item.getAppId())) {
                ActivityNavigator.openMarketApp(hostActivity, item.getAppId());
                return;
            }
            ArrayList<String> pkg = new ArrayList<>();
            // The app id is sent to logAccumulate as a one-element list.
            pkg.add(item.getAppId());
            final MissionAction finalAction = action;
            AccumulateManager.getInstance(app).logAccumulate(action, pkg, new AccumulateManager.LogCallback() {
                @Override
                public void onSuccess(String message) {
                    hostActivity.showToastAlert(message);
                    // After a successful REGISTER the item is switched locally to "registed" with
                    // a new label and redrawn, so the next tap sends CONFIRM; the store page then
                    // opens.
                    if (finalAction == MissionAction.REGISTER) {
                        item.setMissionStatus("registed");
                        item.setLabel("Nh\u1eadn \u0111i\u1ec3m");
                        adapter.notifyDataSetChanged();
                        ActivityNavigator.openMarketApp(hostActivity, item.getAppId());
                    }
                }

                @Override
                public void onError(int code, String error) {
                    hostActivity.showToastAlert(error);
                }
            });
        }
    }

    @Override
    public void onPointsAction(final AccumulatePointItem item) {
        // Type 1 lists ask before exchanging. Item type 1 converts an entered amount through the
        // OTP path, and other items confirm a gift conversion. Other list types exchange at once.
        if (fragmentType == 1) {
            if (item.getType() == 1) {
                String returnpoint = AccumulateManager.getInstance(app).getPoint();
                // A balance of exactly "0" stops before the dialog opens; otherwise the dialog
                // shows the balance grouped with dots, for example 15000 as 15.000.
                if ("0".equals(returnpoint)) {
                    this.hostActivity.showToastOnUi(com.jalrolix.mocha35.R.string.accumulate_no_spoint);
                    return;
                }
                DialogConvertSpoint dialog = new DialogConvertSpoint(hostActivity, true);
                String xupoint = returnpoint;
                xupoint = NumberFormat.getNumberInstance(Locale.UK).format(Integer.valueOf(xupoint)).replaceAll(",", ".");
                String returntext = String.format(hostActivity.getString(com.jalrolix.mocha35.R.string.accumulate_enter_spoint_des), xupoint);
                dialog.setTopMessageText(returntext);
                dialog.setTitleText(hostActivity.getString(com.jalrolix.mocha35.R.string.accumulate_enter_spoint));
                dialog.setNegativeText(hostActivity.getString(com.jalrolix.mocha35.R.string.accumulate_cancel));
                dialog.setPositiveText(hostActivity.getString(com.jalrolix.mocha35.R.string.accumulate_exchange));
                dialog.setConfirmCallback(new Callback2<String>() {
                    @Override
                    public void onResult(String result) {
                        // The entered string becomes the amount, which ExchangeResultCallback
                        // later parses as an integer on success.
                        exchangeWithOtp(item, result, "", "");
                    }
                });
                dialog.show();
            } else {
                DialogConfirm dialog = new DialogConfirm(hostActivity, true);
                dialog.setMessageText(resources.getString(com.jalrolix.mocha35.R.string.msg_content_convert_point_to_gift));
                dialog.setNegativeText(resources.getString(com.jalrolix.mocha35.R.string.cancel));
                dialog.setPositiveText(resources.getString(com.jalrolix.mocha35.R.string.ok));
                dialog.setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object result) {
                        exchangeDirect(item);
                    }
                });
                dialog.show();
            }
        } else {
            exchangeDirect(item);
        }
    }

    @Override
    public void onDetach() {
        AccumulateManager.getInstance(app).removeListener(this);
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that readArguments restores the same list type after recreation.
        outState.putInt("fragment", fragmentType);
        super.onSaveInstanceState(outState);
    }


}
