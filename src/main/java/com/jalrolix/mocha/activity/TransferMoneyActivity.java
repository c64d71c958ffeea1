/*
 * Hosts the money transfer flow in one fragment container. onCreate shows the amount fragment for
 * the "number" extra, which may be null when no extras are given. showMoneyFragment swaps in the
 * confirm fragment with the destination, deposit request, balance and message. onNewIntent
 * re-reads the number and shows a fresh amount fragment. getToolBar3 exposes the toolbar view.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrolix.mocha35.R;

import transfermoney.ui.TransferAmountFragment;
import transfermoney.ui.TransferConfirmFragment;
import app.util3.LogHelper;

public class TransferMoneyActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = TransferMoneyActivity.class.getSimpleName();
    private String number;
    /**
     * Holds the same view as the toolbar set in setupToolBar, returned by getToolBar3.
     */
    private View toolBar3;


    private void showTransferFragment(String number) {
        TransferAmountFragment transferFragment = TransferAmountFragment.newInstance(number);
        replaceFragment(transferFragment, R.id.fragment_container, false, false);
    }

    private void setupToolBar() {
        View mToolBar = findViewById(R.id.tool_bar);
        toolBar3 = findViewById(R.id.tool_bar);
        setToolBar(mToolBar);
        setCustomViewToolBar(getLayoutInflater().inflate(R.layout.ab_detail, null));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Left null when there are no extras or no "number" key, and passed to the fragment as
            // is.
            number = bundle.getString("number");
        }
        setupToolBar();
        initData();
        // Runs after setupToolBar, so the fragment is shown with the toolbar already in place.
        showTransferFragment(number);
        onEmptyEvent(TAG);
    }

    private void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogHelper.logDebug(TAG, "onDestroy: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogHelper.logDebug(TAG, "onDestroy: ");
        super.onDestroy();
    }

    public View getToolBar3() {
        return toolBar3;
    }

    public void showMoneyFragment(String destinationNumber, String requestDeposit,
                                  long moneyTransferBalance, String cashTransferMessage) {
        // Replaces whatever fragment is in the container, usually the amount fragment, with the
        // confirm step.
        TransferConfirmFragment discountFragment = TransferConfirmFragment.newInstance(destinationNumber,
                requestDeposit,moneyTransferBalance, cashTransferMessage);
        replaceFragment(discountFragment, R.id.fragment_container, false, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // getStringExtra returns null when the key is absent, so a new intent without "number"
            // replaces the stored number with null.
            number = intent.getStringExtra("number");
            showTransferFragment(number);
        }
    }
}
