/*
 * Shows either the sticker store or the preview of one sticker collection, chosen by the
 * "sticker_collection_id" extra. A value of 0, or a missing extra, opens the store with argument
 * 0. Any other id opens the preview with that id and the "update_sticker" flag. The toolbar's
 * settings button opens the store with argument 1, and its back button calls onBackPressed.
 * showStickerDetail is public so code holding the activity can switch to a preview with its own
 * back-stack choice.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha35.R;

import app.sticker2.StickerPreviewFragment;
import app.sticker2.StickerStoreFragment;
import app.util3.LogHelper;

public class StickerActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = StickerActivity.class.getSimpleName();

    private int collectionId;
    private boolean updateSticker;

    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreate StickerActivity");
        LogHelper.logVerbose(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setupToolBar();
        loadStickerCollection();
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

    private void loadStickerCollection() {
        // getIntExtra falls back to 0, so a missing extra takes the same branch as an explicit 0.
        collectionId = getIntent().getIntExtra("sticker_collection_id", 0);
        updateSticker = getIntent().getBooleanExtra("update_sticker", false);
        if (collectionId == 0) {
            StickerStoreFragment storeFragment = StickerStoreFragment.newInstance(0);
            replaceFragment(storeFragment, R.id.fragment_container, false, true);
        } else {
            // Passes false as addToBackStack, so the first preview is not pushed on the back
            // stack.
            showStickerDetail(collectionId, updateSticker, false);
        }
    }

    private void setupToolBar() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = findViewById(R.id.tool_bar);
        setToolBar(actionBarView);
        View rootView = inflater.inflate(
                R.layout.ab_detail, null);
        setCustomViewToolBar(rootView);

        ImageView moreBtn = actionBarView.findViewById(R.id.ab_more_btn);
        // The more button is reused as a settings icon and tinted with the button color.
        moreBtn.setImageResource(R.drawable.ic_ab_settings);
        moreBtn.setColorFilter(ContextCompat.getColor(this, R.color.onmedia_bg_button));
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.logDebug(TAG, "moreBtn.setOnClickListener");

                StickerStoreFragment storeFragment = StickerStoreFragment.newInstance(1);
                // Opens the store with argument 1. The third argument is true here, while the
                // initial store load passes false.
                replaceFragment(storeFragment, R.id.fragment_container, true, true);
            }
        });
        titleText = actionBarView.findViewById(R.id.ab_title);
        titleText.setText(getString(R.string.sticker_store));
        ImageView backBtn = actionBarView.findViewById(R.id.ab_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showStickerDetail(int collectionId, boolean updateSticker, boolean addToBackStack) {
        StickerPreviewFragment stickerFragment = StickerPreviewFragment.newInstance(collectionId, updateSticker);
        replaceFragment(stickerFragment, R.id.fragment_container, addToBackStack, true);
    }

}
