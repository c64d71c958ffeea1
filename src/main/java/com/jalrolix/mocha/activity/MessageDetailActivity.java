/*
 * Shows a StatusMessageFragment for one message of a thread, identified by a thread id, a message
 * id and a status string taken from the launch intent or the saved state, under a toolbar with a
 * custom header. onSaveInstanceState writes back the same three keys that are read on creation.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrolix.mocha35.R;

import app.chat2.StatusMessageFragment;

public class MessageDetailActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    private int threadId, messageId;
    private String abStatus;

    private void showMessageFragment(int threadId, int id, String abStatus) {
        StatusMessageFragment fragment = StatusMessageFragment.newInstance(
                threadId, id, abStatus);
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    /**
     * Intent extras win over saved state whenever the intent carries any. With neither source,
     * both ids are 0 and abStatus is null, and the fragment is replaced in every case, including
     * on recreation.
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            threadId = bundle.getInt("thread_id");
            messageId = bundle.getInt("id");
            abStatus = bundle.getString("ab_status");
        } else if (savedInstanceState != null) {
            threadId = savedInstanceState.getInt("thread_id");
            messageId = savedInstanceState.getInt("id");
            abStatus = savedInstanceState.getString("ab_status");
        }
        showMessageFragment(threadId, messageId, abStatus);
    }

    private void setupToolbar() {
        // The header view is inflated with no parent and then handed to the toolbar as its custom
        // view.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toolbar = findViewById(R.id.tool_bar);
        setToolBar(toolbar);
        View mListHeaderView = inflater.inflate(R.layout.ab_message_detail, null);
        setCustomViewToolBar(mListHeaderView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setupToolbar();
        readIntentExtras(savedInstanceState);
        onEmptyEvent(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("thread_id", threadId);
        outState.putInt("id", messageId);
        outState.putString("ab_status", abStatus);
        super.onSaveInstanceState(outState);
    }
}
