/*
 * Displays a transaction number and a commission total on a summary row, written through
 * showResult rather than bindItem. Both TextViews are optional, and a missing one is skipped.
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

public class ResultCommissionHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.tv_transaction)
    @Nullable
    TextView tvTransaction;
    @BindView(R.id.tv_commission)
    @Nullable
    TextView tvCommission;

    public ResultCommissionHolder(View view, Activity activity) {
        super(view);
    }

    @SuppressLint("SetTextI18n")
    public void showResult(long trans, long commission){
        // The transaction value is printed as a plain decimal, so 12 becomes "12". The commission
        // goes through MoneyFormatter with " đ" appended.
        if (tvTransaction != null)
            tvTransaction.setText(trans + "");
        if (tvCommission != null)
            tvCommission.setText(MoneyFormatter.formatMoney(commission) + " đ");
    }
}
