/*
 * Hosts BackupFragment, passing it the "sync_desktop" intent value, and blocks the back button
 * while that fragment reports a backup in progress. The fragment is created only on a fresh
 * launch. After recreation the restored fragment stays in place, but backupFragment is then null,
 * so back is not blocked.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.setting.BackupFragment;
import com.jalrolix.mocha35.R;

public class BackupActivity extends BaseSlidingFragmentActivity {
    private final String TAG = BackupActivity.class.getSimpleName();
    private BackupFragment backupFragment;
    int syncDesktop = 0;

    ApplicationController application;
    SharedPreferences preferences;

    public void showBackupFragment() {
        backupFragment = BackupFragment.newInstance(syncDesktop);
        replaceFragment(backupFragment, R.id.fragment_container, false, true);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a backup runs; with no fragment reference it always proceeds.
        if (backupFragment == null || !backupFragment.isBackupRunning()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_v5);
        setStatusBarTheme(true);
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        application = (ApplicationController) getApplicationContext();
        if (getIntent() != null) {
            syncDesktop = getIntent().getIntExtra("sync_desktop", 0);
        }
        // Skipped after recreation so the restored fragment is not replaced by a new one.
        if (savedInstanceState == null) {
            showBackupFragment();
        }
        onEmptyEvent(TAG);
    }

    @Override
    protected void onDestroy() {
        backupFragment = null;
        super.onDestroy();
    }
}
