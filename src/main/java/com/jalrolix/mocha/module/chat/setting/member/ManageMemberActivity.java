package com.jalrolix.mocha.module.chat.setting.member;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

/**
 * Members of a group thread, opened from the thread settings with "thread_id" and
 * "type_members_list" (0: all members, 1: only the admins). The search button of the tool bar
 * opens the member search over the same thread.
 */
public class ManageMemberActivity extends BaseSlidingFragmentActivity {
    private int threadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setToolBar(findViewById(R.id.tool_bar));
        setCustomViewToolBar(getLayoutInflater().inflate(R.layout.ab_search_message, null));
        threadId = getIntent().getIntExtra("thread_id", 0);
        boolean adminsOnly = getIntent().getIntExtra("type_members_list", 0) == 1;
        View toolBar = getToolBar();
        ((TextView) toolBar.findViewById(R.id.ab_title)).setText(R.string.title_list_member);
        toolBar.findViewById(R.id.ab_back_btn).setOnClickListener(v -> onBackPressed());
        View searchButton = toolBar == null ? null : toolBar.findViewById(R.id.ab_search_btn);
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(v -> openSearchMembers());
        }
        if (savedInstanceState == null) {
            replaceFragment(ChildMembersFragment.newInstance(adminsOnly, threadId), R.id.fragment_container, false, false);
        }
    }

    private void openSearchMembers() {
        replaceFragment(SearchMembersFragment.newInstance(threadId), R.id.fragment_container, true, true);
    }

    /** Progress dialog while a member change is sent. */
    public void showLoadingDialog(String title, String message) {
        showDialog(title, message, false);
    }

    public void hideLoadingDialog() {
        dismissProgress();
    }

    /** Logs a tracked action given as string resources (category, action, label). */
    public void trackingEvent(int categoryRes, int actionRes, int labelRes) {
        ((ApplicationController) getApplication()).trackEvent(getString(categoryRes), getString(actionRes),
                getString(labelRes));
    }
}
