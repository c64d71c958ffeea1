/*
 * Shows a missed call from the "number" extra, labelled with the sender's display name from
 * MessageManager or with the bare number, and offers call back, message and close; each of the
 * three finishes the popup.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import app.helper.ActivityNavigator;
import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

/**
 * Popup screen for a missed call: shows who called (the "number" extra, with the contact name
 * when known) and offers to call back or to open the chat with that number.
 */
public class QuickMissCallActivity extends BaseSlidingFragmentActivity {

    private ApplicationController application;
    private String number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_miss_call);
        application = (ApplicationController) getApplication();
        number = getIntent().getStringExtra("number");
        // With no number there is nothing to show or call, so the popup closes at once.
        if (TextUtils.isEmpty(number)) {
            finish();
            return;
        }
        TextView tvName = findViewById(R.id.tvMissCallName);
        TextView tvNumber = findViewById(R.id.tvMissCallNumber);
        String name = application.getMessageManager().getDisplayNameForSender(number);
        // An empty display name falls back to the number, which then appears on both lines.
        tvName.setText(TextUtils.isEmpty(name) ? number : name);
        tvNumber.setText(number);
        Button btnCallBack = findViewById(R.id.btnMissCallBack);
        Button btnMessage = findViewById(R.id.btnMissCallMessage);
        Button btnClose = findViewById(R.id.btnMissCallClose);
        btnCallBack.setOnClickListener(v -> {
            application.getReportManager().startCall(this, number, false);
            finish();
        });
        btnMessage.setOnClickListener(v -> {
            MessageManager messageManager = application.getMessageManager();
            // A thread is created when none exists for the number, so the chat opens even for
            // someone never messaged before.
            ThreadModel thread = messageManager.getOrCreateThread(number);
            ActivityNavigator.openThread(this, thread);
            finish();
        });
        btnClose.setOnClickListener(v -> finish());
    }
}
