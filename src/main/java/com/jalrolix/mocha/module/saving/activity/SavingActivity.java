/*
 * Picks one saving fragment from the launching intent's type and swaps it into the tab content,
 * passing along the intent extras plus TYPE. The hosted fragment can set the header text through
 * setToolbarTitle.
 */
package com.jalrolix.mocha.module.saving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.saving.fragment.SavingHistoryDetailFragment;
import com.jalrolix.mocha.module.saving.fragment.SavingSearchFragment;
import com.jalrolix.mocha.module.saving.fragment.SavingStatisticsFragment;
import com.jalrolix.mocha35.R;

import app.common.imageutil.AppLogger;

/**
 * Host of the saving screens, chosen by the "TYPE" extra (see ActivityNavigator): 19 the
 * statistics home, 20 the history search, 21 one history period (TITLE, START_DATE, END_DATE).
 */
public class SavingActivity extends BaseSlidingFragmentActivity {
    protected final String logTag = getClass().getSimpleName();
    private TextView tvTitle;
    protected Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);
        tvTitle = findViewById(R.id.tv_title);
        View backButton = findViewById(R.id.button_back);
        if (backButton != null) backButton.setOnClickListener(v -> finish());

        // An intent without TYPE reads 0, which showFragmentForType does not map, so the activity
        // finishes at once. This runs on every create, so after recreation a fresh fragment
        // replaces any restored one.
        int type = getIntent().getIntExtra("TYPE", 0);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // TYPE is written back so the fragment always finds it as an int, even when the bundle was
        // just created empty.
        bundle.putInt("TYPE", type);
        showFragmentForType(type, bundle);
    }

    public void showFragmentForType(int type, Bundle bundle) {
        switch (type) {
            case 19:
                currentFragment = SavingStatisticsFragment.newInstance();
                break;
            case 20:
                currentFragment = SavingSearchFragment.newInstance();
                break;
            case 21:
                currentFragment = SavingHistoryDetailFragment.newInstance();
                break;
            default:
                currentFragment = null;
                break;
        }
        if (currentFragment == null) {
            finish();
            return;
        }
        // Arguments that a newInstance already set are kept; the intent extras are merged in and
        // win on equal keys.
        if (currentFragment.getArguments() == null) {
            currentFragment.setArguments(bundle);
        } else {
            currentFragment.getArguments().putAll(bundle);
        }
        try {
            // The fragment is tagged with its type as text, e.g. "21". commitAllowingStateLoss
            // lets the swap go through even after state was saved, and any exception is only
            // logged.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tabContent, currentFragment, String.valueOf(type))
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logError(logTag, e);
        }
    }

    public void setToolbarTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}
