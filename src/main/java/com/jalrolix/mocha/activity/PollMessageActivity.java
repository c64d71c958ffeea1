package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalrolix.mocha.fragment.message.PollCreateFragmentV2;
import com.jalrolix.mocha.fragment.message.PollDetailFragmentV2;
import com.jalrolix.mocha.fragment.message.PollSettingFragmentV2;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

/**
 * Poll screens of a group thread, opened from ChatActivity: data_type 1 creates a poll
 * (PollCreateFragmentV2, then PollSettingFragmentV2), data_type 2 shows the poll poll_detail_id
 * (PollDetailFragmentV2, with poll_update when it was opened to change the vote).
 */
public class PollMessageActivity extends BaseSlidingFragmentActivity {
    private int threadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setToolBar(findViewById(R.id.tool_bar));
        Intent intent = getIntent();
        threadId = intent.getIntExtra("thread_id", -1);
        int type = intent.getIntExtra("data_type", 1);
        if (savedInstanceState != null) {
            return;
        }
        if (type == 2) {
            String pollId = intent.getStringExtra("poll_detail_id");
            boolean pollUpdate = intent.getBooleanExtra("poll_update", false);
            replaceFragment(PollDetailFragmentV2.newInstance(pollId, threadId, pollUpdate),
                    R.id.fragment_container, false, false);
        } else {
            replaceFragment(PollCreateFragmentV2.newInstance(threadId), R.id.fragment_container, false, false);
        }
    }

    /** Next step of creating a poll: its settings, with the name and options typed so far. */
    public void openPollSettings(int threadId, String pollName, ArrayList<String> pollOptions) {
        replaceFragment(PollSettingFragmentV2.newInstance(threadId, pollName, pollOptions),
                R.id.fragment_container, true, true);
    }
}
