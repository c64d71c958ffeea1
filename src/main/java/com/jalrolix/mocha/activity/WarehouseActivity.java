/*
 * Hosts the media view for one chat thread, read from the "thread_id" extra, by adding
 * WarehouseMediaFragment into fragment_container. When a screen started with request code 21
 * returns RESULT_OK with data, it reads the returned thread id, looks that thread up in the
 * message manager, marks its history cleared and opens it.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.warehouse.WarehouseMediaFragment;

import app.helper.ActivityNavigator;

public class WarehouseActivity extends BaseSlidingFragmentActivity {

    /**
     * Thread whose media is shown; replaced by the id returned from the request-21 result.
     */
    private int threadId;

    private void openMediaFragment(int threadId) {
        addFragmentAnimated(WarehouseMediaFragment.newInstance(threadId), R.id.fragment_container, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only results for request code 21 that carry data are handled; the returned id falls
            // back to -1 when absent.
            if (requestCode == 21) {
                if (data != null) {
                    this.threadId = data.getIntExtra("thread_id", -1);
                    int threadType = data.getIntExtra("thread_type", -1);
                    ThreadModel threadModel = ApplicationController.getInstance().getMessageManager().getThreadById(threadId);
                    threadModel.setHistoryCleared(true);
                    ActivityNavigator.openThread(WarehouseActivity.this, threadModel);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setToolBar(findViewById(R.id.tool_bar));
        View view = getLayoutInflater().inflate(R.layout.ab_search_box, null);
        setCustomViewToolBar(view);
        // Without extras no fragment is added and the screen shows only the toolbar.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.threadId = bundle.getInt("thread_id");
            openMediaFragment(threadId);
        }
    }
}
