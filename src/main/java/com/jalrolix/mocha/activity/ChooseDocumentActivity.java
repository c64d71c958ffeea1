/*
 * Shows a document picker fragment for the group id in the launch intent and returns the chosen
 * document to the caller as a RESULT_OK result under "document_data". onCreate reads the group id
 * before it creates the fragment, and that order must be kept.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;

import app.chat2.ChooseDocumentFragment;
import com.jalrolix.mocha.database.model.NameDescription;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

public class ChooseDocumentActivity extends BaseSlidingFragmentActivity
        implements ChooseDocumentFragment.DocumentSelectListener {
    private static final String TAG = ChooseDocumentActivity.class.getName();
    /**
     * Read from the "group_id" extra; stays null when the extra is missing, and that null is
     * passed to the fragment.
     */
    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setToolBar(findViewById(R.id.tool_bar));
        readGroupIdFromIntent();
        displayFragment();
    }

    private void displayFragment() {
        LogHelper.logDebug(TAG, "displayFragment: " + groupId);
        ChooseDocumentFragment fragment = ChooseDocumentFragment.newInstance(groupId);
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void readGroupIdFromIntent() {
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra("group_id");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The activity ends after one selection.
     */
    @Override
    public void onDocumentSelected(NameDescription document) {
        Intent intent = new Intent();
        intent.putExtra("document_data", document);
        setResult(RESULT_OK, intent);
        finish();
    }
}
