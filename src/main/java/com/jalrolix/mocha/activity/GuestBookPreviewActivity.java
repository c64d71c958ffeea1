/*
 * Shows the preview of the guest book held as current in the shared GuestBookManager. It is opened
 * from GuestBookActivity after that book has been checked as non-empty, and it has a single
 * fragment placed in the shared detail layout.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;

import app.guestbook.GuestBookPreviewFragment;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

public class GuestBookPreviewActivity extends BaseSlidingFragmentActivity {

    private ApplicationController app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (ApplicationController)this.getApplicationContext();
        this.setContentView(R.layout.activity_detail);
        this.setStatusBarTheme(true);
        this.setToolBar(this.findViewById(R.id.tool_bar));
        this.showPreviewFragment(savedInstanceState);
    }

    private void showPreviewFragment(Bundle saveInstance) {
        GuestBookPreviewFragment mGuestBookPreviewFragment = GuestBookPreviewFragment.newInstance();
        this.replaceFragment(mGuestBookPreviewFragment, R.id.fragment_container, false, false);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
