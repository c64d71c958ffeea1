/*
 * Fills one commission row. bindItem copies the phone number, invite time and data package text
 * from a CommissionItem into their views. It formats the price and commission amounts with
 * MoneyFormatter plus a currency suffix and sets a fixed state label. Each view is optional and
 * skipped when absent; an item of any other type only clears the stored commission.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import adapter.BaseRecyclerAdapter;

import androidx.annotation.Nullable;

import app.helper.MoneyFormatter;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

import app.response.CommissionItem;

public class CommissionDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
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

    private final Activity activity;
    private CommissionItem commission;

    public CommissionDetailHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(Object item, int position) {
        // The activity is used only to look up the state label; without it nothing is bound, not
        // even the stored commission, so the views keep their previous text.
        if (activity == null) {
            return;
        }

        if (item instanceof CommissionItem) {
            commission = (CommissionItem) item;
            if (tvPhoneNumber != null) {
                tvPhoneNumber.setText(commission.getPhoneNumber());
            }
            if (tvTimeInvited != null) {
                tvTimeInvited.setText(commission.getTimeInvited());
            }
            if (tvDataPackage != null) {
                tvDataPackage.setText(commission.getDataPackage());
            }
            if (tvPrice != null) {
                // The formatted amount gets a fixed suffix, so the view shows MoneyFormatter's
                // output followed by a space and the currency text.
                tvPrice.setText(MoneyFormatter.format(commission.getPrice()) + " vnđ");
            }
            if (tvState != null) {
                // The label is always commission_state_0, whatever the item holds.
                tvState.setText(activity.getString(R.string.commission_state_0));
            }
            if (tvCommission != null) {
                tvCommission.setText(MoneyFormatter.format(commission.getCommission()) + " vnđ");
            }
        } else {
            // A non-commission item leaves the views as they were; only the stored reference is
            // cleared.
            commission = null;
        }
    }

}
