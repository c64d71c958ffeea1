/*
 * Shows the winner list and prize summary for one game match. When its view is created it shows a
 * progress indicator and asks IqGameApi for the report of the activity's game ID and this match
 * ID. handleWinnersResponse then parses the JSON reply into UserInfo rows for the RecyclerView and
 * fills the summary texts. startTime and matchId come from the arguments bundle built by
 * newInstance, which onCreate reads. Tapping a winner opens that user's profile. The share button
 * captures a screenshot with the action row hidden, and the rule button opens rulesUrl, which the
 * response can replace.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.adapter.GameIQWinnerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.chat.room.ReportApi;

import app.viettel.game.IqGameApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.dialog.Callback;
import app.dialog.MessageDialog;

import app.helper.OnMediaClickHandler;

public class WinViettelIQFragment extends Fragment {
    private static final String TAG = "WinViettelIQFragment";
    @BindView(R.id.tv_number_win)
    TextView tvNumberWin;
    @BindView(R.id.tv_total_prize_value)
    TextView tvTotalPrizeValue;
    @BindView(R.id.win_recycler_view)
    RecyclerView winRecyclerView;
    @BindView(R.id.tv_share_facebook)
    RoundTextView tvShareFacebook;
    @BindView(R.id.tvNextTimeEvent)
    TextView tvNextTimeEvent;
    @BindView(R.id.root_info)
    Space rootInfo;
    @BindView(R.id.tvRule)
    RoundTextView tvRule;
    @BindView(R.id.rlAction)
    RelativeLayout rlAction;
    Unbinder unbinder;
    /**
     * Replaced as a whole by handleWinnersResponse and handed to the adapter, so click positions
     * index the same list the adapter shows.
     */
    private ArrayList<UserInfo> winners = new ArrayList<>();
    private ViettelIQActivity activity;
    private ApplicationController application;
    private GameIQWinnerAdapter adapter;
    private OnMediaClickHandler userInfoUpdater;
    private String matchId;
    private long startTime;
    /**
     * Used by the rule button until a successful response sets it again.
     */
    private String rulesUrl = "http://messenger.example";

    /**
     * Draws the activity's parent view into a bitmap of screen short side by long side, which is a
     * portrait frame, using RGB_565 with no alpha. It hides rlAction first so the buttons stay out
     * of the image, and the caller must make it visible again.
     */
    private Bitmap captureScreenshot() {
        rlAction.setVisibility(View.GONE);
        Bitmap returnedBitmap  = Bitmap.createBitmap(application.getScreenShortSide(),
                application.getScreenLongSide(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        activity.getParentView().draw(canvas);
        return returnedBitmap;
    }

    private void setupRecyclerView(){
        winRecyclerView.setLayoutManager(new LinearLayoutManager(application, RecyclerView.VERTICAL, false));
        adapter = new GameIQWinnerAdapter(winners, application);
        winRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int pos, Object item) {

            }

            @Override
            public void onItemClick(View view, int pos, Object item) {
                // pos is looked up in winners, which is the list last given to adapter.setItems,
                // so the row and the user match.
                UserInfo userInfo = winners.get(pos);
                // These setters change the UserInfo object held in winners itself, not a copy,
                // before the profile is opened.
                userInfo.setUser_type(0);
                userInfo.setStateMocha(1);
                userInfoUpdater.openUserProfile(userInfo);
            }
        });
    }

    public static Fragment newInstance(long startTime, String matchId) {
        // These keys must match the ones onCreate reads back.
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putString("matchId", matchId);

        Fragment fragment = new WinViettelIQFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A missing or empty listWinner array gives an empty list. Entries that are not objects are
     * skipped, and absent fields become empty strings through optString. For example,
     * [{"name":"A"}, 5] yields one user with name "A" and an empty msisdn, avatar and prize.
     */
    private ArrayList<UserInfo> parseWinners(JSONObject jsonObject) {
        ArrayList<UserInfo> results = new ArrayList<>();
        JSONArray listWinners = jsonObject.optJSONArray("listWinner");
        if (listWinners == null || listWinners.length() == 0) return results;

        for (int i = 0; i < listWinners.length(); i++) {
            JSONObject jsonWinner = listWinners.optJSONObject(i);
            if (jsonWinner == null) continue;
            UserInfo userInfo = new UserInfo();
            userInfo.setMsisdn(jsonWinner.optString("msisdn"));
            userInfo.setAvatar(jsonWinner.optString("avatar"));
            userInfo.setName(jsonWinner.optString("name"));
            userInfo.setPrize(jsonWinner.optString("prize"));
            results.add(userInfo);
        }
        return results;
    }

    public void handleWinnersResponse(String response) {
        // Returns before dismissing the progress indicator if the activity is gone or the views
        // were unbound, since winRecyclerView is null after onDestroyView.
        if (activity == null || activity.isFinishing() || winRecyclerView == null) {
            return;
        }
        activity.dismissProgress();
        // A null or empty reply is reported, shown as a toast and then as a dialog whose button
        // calls requestGameInfo on the activity to try again.
        if (TextUtils.isEmpty(response)) {
            ReportApi.reportError(ApplicationController.getInstance(),
                    "GET_WIN", "empty "+response);
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            final MessageDialog messageDialog = new MessageDialog(activity, false);
            messageDialog.setPositiveLabel(getResources().getString(R.string.retry));
            messageDialog.setMessage(getResources().getString(R.string.e601_error_but_undefined));
            messageDialog.setCallback(new Callback() {
                @Override
                public void onResult(Object e) {
                    activity.requestGameInfo();
                }
            });
            messageDialog.show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code reads as 0 and so takes the error branch.
            if (jsonObject.optInt("code") == 200) {
                winners = parseWinners(jsonObject);

                long totalSub = jsonObject.optLong("totalSub");
                activity.showWatchingCount(totalSub);

                tvNextTimeEvent.setText(jsonObject.optString("nextTime"));
                tvNumberWin.setText(jsonObject.optString("titlePrize"));
                tvTotalPrizeValue.setText(jsonObject.optString("prizeValue"));
                // If the reply has no rulesUrl, the value goes back to the default instead of
                // keeping an earlier one.
                rulesUrl = jsonObject.optString("rulesUrl", "http://messenger.example");
                if (!winners.isEmpty()) {
                    winRecyclerView.setVisibility(View.VISIBLE);
                    adapter.setItems(winners);
                    adapter.notifyDataSetChanged();
                    tvShareFacebook.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the list's layout space, while the share button is removed
                    // with GONE.
                    winRecyclerView.setVisibility(View.INVISIBLE);
                    tvShareFacebook.setVisibility(View.GONE);
                }
            } else {
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "JSONException", e);
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ViettelIQActivity, or the cast throws.
        activity = (ViettelIQActivity) getActivity();
        application = (ApplicationController) activity.getApplication();
        // Assumes arguments were set, as newInstance does. Otherwise getArguments returns null.
        matchId = getArguments().getString("matchId");
        startTime = getArguments().getLong("startTime");

        userInfoUpdater = new OnMediaClickHandler(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_viettel_iq_win, container, false);
        // Binding must come before setupRecyclerView, which uses winRecyclerView.
        unbinder = ButterKnife.bind(this,convertView);
        setupRecyclerView();
        // The progress indicator is dismissed in handleWinnersResponse once the report arrives.
        activity.showProgress("", R.string.loading);
        IqGameApi.getInstance().getReport(activity.getGameId(), matchId, this);
        return convertView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, which is what the null check in handleWinnersResponse
        // detects.
        unbinder.unbind();
    }

    @OnClick({R.id.tv_share_facebook, R.id.tvRule})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_share_facebook:
                Bitmap bitmap = captureScreenshot();
                // Restores the action row that captureScreenshot hid, right after the image is
                // taken.
                rlAction.setVisibility(View.VISIBLE);
                activity.shareToFacebook(bitmap,"");
                break;
            case R.id.tvRule:
                AppUtils.openWebViewFullscreen(application, activity, rulesUrl, "0", "", "", false);
                break;
        }
    }
}
