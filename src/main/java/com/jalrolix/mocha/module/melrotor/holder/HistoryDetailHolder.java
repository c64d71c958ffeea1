/*
 * Fills one row of a commission history list from a CommissionItem: for each such item the
 * contact, invite time, data package and price lines are written, and then the item's state string
 * picks one of four layouts for the state and bonus lines. The row's TextViews are optional, so
 * every write is guarded by a null check. The Activity given at construction supplies the strings
 * and colours used by the state branches.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.helper.MoneyFormatter;

import app.response.CommissionItem;

public class HistoryDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.tv_phone_number)
    @Nullable
    TextView tvPhoneNumber;
    @BindView(R.id.tv_time_invited)
    @Nullable
    TextView tvTimeInvited;
    @BindView(R.id.tv_data_package)
    @Nullable
    TextView tvDataPackage;
    @BindView(R.id.tv_price)
    @Nullable
    TextView tvPrice;
    @BindView(R.id.tv_title_bonus)
    @Nullable
    TextView tvTitleBonus;
    @BindView(R.id.tv_state)
    @Nullable
    TextView tvState;
    @BindView(R.id.tv_commission)
    @Nullable
    TextView tvCommission;
    @BindView(R.id.tv_title_state)
    @Nullable
    TextView tvTitleState;
    private final Activity activity;
    private CommissionItem detail;

    public HistoryDetailHolder(View view, Activity activity) {
        super(view);
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(Object obj, int position) {
        // Without an Activity, bindItem returns before touching any view, so a recycled row keeps
        // the text of the item it showed before.
        if (activity == null) return;
        if (obj instanceof CommissionItem) {
            detail = (CommissionItem) obj;
            if (tvPhoneNumber != null) tvPhoneNumber.setText(detail.getPhoneNumber());
            if (tvTimeInvited != null) tvTimeInvited.setText(detail.getTimeInvited());
            if (tvDataPackage != null) tvDataPackage.setText(detail.getDataPackage());
            // The price is shown as the MoneyFormatter text with " vnđ" appended, whatever the
            // state turns out to be.
            if (tvPrice != null)
                tvPrice.setText(MoneyFormatter.formatMoney(detail.getPrice()) + " vnđ");

            // State "0" shows the received bonus: the formatted commission plus " vnđ", in the
            // bg_mocha colour. Putting the literal first keeps a null state from throwing here,
            // and null falls through to the third branch.
            if ("0".equals(detail.getState())) {
                if (tvTitleState != null) tvTitleState.setText(R.string.state);
                if (tvState != null) {
                    tvState.setText(activity.getString(R.string.commission_state_0));
                    tvState.setTextColor(activity.getResources().getColor(R.color.bg_mocha));
                }
                if (tvTitleBonus != null) tvTitleBonus.setText(R.string.bonus_received);
                if (tvCommission != null) {
                    tvCommission.setText(MoneyFormatter.formatMoney(detail.getCommission()) + " vnđ");
                    tvCommission.setTextColor(activity.getResources().getColor(R.color.bg_mocha));
                }
            } else if ("1".equals(detail.getState())) {
                if (tvTitleState != null) tvTitleState.setText(R.string.state);
                if (tvState != null) {
                    tvState.setText(R.string.commission_state_1);
                    tvState.setTextColor(activity.getResources().getColor(R.color.red));
                }
                if (tvTitleBonus != null) tvTitleBonus.setText(R.string.cause_of_failure);
                if (tvCommission != null) {
                    tvCommission.setText(detail.getFailureReason());
                    tvCommission.setTextColor(activity.getResources().getColor(R.color.red));
                }
            } else if (detail.getState() == null || "2".equals(detail.getState())) {
                if (tvTitleState != null) tvTitleState.setText(R.string.state);
                if (tvState != null) {
                    tvState.setText(R.string.commission_state_2);
                    tvState.setTextColor(activity.getResources().getColor(R.color.text_title_my_viettel));
                }
                if (tvTitleBonus != null) tvTitleBonus.setText("");
                if (tvCommission != null) tvCommission.setText("");
            } else {
                if (tvTitleState != null) tvTitleState.setText("");
                if (tvState != null) tvState.setText("");
                if (tvTitleBonus != null) tvTitleBonus.setText("");
                if (tvCommission != null) tvCommission.setText("");
            }
        } else {
            // Input that is not a CommissionItem only forgets the stored item; the views keep
            // their earlier text.
            detail = null;
        }
    }
}
