/*
 * Loads the thread named by "thread_id" from MessageManager and shows its name and newest text. On
 * send it builds a TextMessage from the own number to the thread's receiver, stores and sends it
 * through MessageManager, marks the thread read and removes its notification. Close, an unknown
 * thread or a finished send each end the popup.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import app.chat.message.TextMessage;
import app.message.MessageManager;
import app.notification.MessageNotifier;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

/**
 * Popup screen over the lock screen or another app: shows the latest message of the thread named
 * by the "thread_id" extra and sends a text reply into that thread through MessageManager.
 */
public class QuickReplyActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = QuickReplyActivity.class.getSimpleName();

    private ApplicationController application;
    private ThreadModel thread;
    private TextView tvThreadName;
    private TextView tvLastMessage;
    private EditText etReply;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply);
        application = (ApplicationController) getApplication();
        tvThreadName = findViewById(R.id.tvQuickReplyName);
        tvLastMessage = findViewById(R.id.tvQuickReplyMessage);
        etReply = findViewById(R.id.etQuickReply);
        Button btnSend = findViewById(R.id.btnQuickReplySend);
        Button btnClose = findViewById(R.id.btnQuickReplyClose);
        btnSend.setOnClickListener(this::onSendClick);
        btnClose.setOnClickListener(v -> finish());
        int threadId = getIntent().getIntExtra("thread_id", -1);
        // The extra defaults to -1; a missing or unknown id leaves thread null, and the popup
        // closes before any view is bound.
        thread = application.getMessageManager().findThreadById(threadId);
        if (thread == null) {
            LogHelper.logDebug(TAG, "no thread " + threadId);
            finish();
            return;
        }
        bindThread();
    }

    /** Thread name and the text of its newest message (the thread's own summary when no message is loaded). */
    private void bindThread() {
        MessageManager messageManager = application.getMessageManager();
        tvThreadName.setText(messageManager.getThreadName(thread));
        ChatMessage2 last = null;
        List<ChatMessage2> messages = thread.getMessages();
        if (messages != null && !messages.isEmpty()) {
            // The last element of the list is taken as the newest message.
            last = messages.get(messages.size() - 1);
        }
        tvLastMessage.setText(last != null ? last.getText() : thread.getLastMessage());
    }

    /** Same recipient rule as the notification reply: the thread code for solo threads, else the display name. */
    private void onSendClick(View v) {
        String text = etReply.getText().toString().trim();
        // Input of only whitespace trims to empty and is ignored, and the popup stays open.
        if (TextUtils.isEmpty(text)) return;
        // For example, a thread of type 0 with code "c1" sends to "c1"; any other type sends to
        // the display name.
        String receiver = thread.getThreadType() == 0 ? thread.getThreadCode() : thread.getDisplayName();
        // With no receiver no message is built; the toast reports it and the popup stays open.
        if (TextUtils.isEmpty(receiver)) {
            showToast(R.string.message_not_sent);
            return;
        }
        MessageManager messageManager = application.getMessageManager();
        TextMessage message = new TextMessage(thread, application.getAccountManager().getPhoneNumber(), receiver, text);
        message.setReadCount(1);
        // The message is inserted into the thread before sendMessage, so it is already part of the
        // thread when sending starts.
        messageManager.insertMessage(thread, thread.getThreadType(), message);
        message.setProgress(-1);
        messageManager.sendMessage(message, thread);
        // After the send, the thread's loaded messages are marked read and its notification is
        // cancelled; the keyboard is then hidden before the popup finishes.
        messageManager.markMessagesAsRead(thread, thread.getMessages());
        MessageNotifier.getInstance(application).cancelThreadNotification(thread);
        hideKeyboard();
        finish();
    }
}
