/*
 * Shows an album of profile images in an AlbumFragment under a toolbar whose only active button is
 * back. The album name, owner number and image list come from the intent on first launch and from
 * saved state after recreation. onSaveInstanceState writes them back under the same keys. onCreate
 * restores these arguments before building the fragment, which is created from them.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.gallery.AlbumFragment;
import app.util3.LogHelper;

import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class AlbumViewActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = AlbumViewActivity.class.getSimpleName();
    private ArrayList<ImageProfile> imageList;
    private String albumName;
    /**
     * The empty default is always overwritten in restoreArguments, so it can end up null when the
     * extra or saved key is missing.
     */
    private String albumMsisdn = "";

    /**
     * Runs on every onCreate, recreation included, so a new fragment replaces whatever the
     * container held.
     */
    private void showImageFragment() {
        AlbumFragment artGalleryFragment = AlbumFragment.newInstance(albumName, albumMsisdn, imageList);
        replaceFragment(artGalleryFragment, R.id.fragment_container, false, true);
    }

    private void setupToolBar() {
        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mToolBar = findViewById(R.id.tool_bar);
        setToolBar(mToolBar);
        setCustomViewToolBar(mInflater.inflate(R.layout.ab_detail, null));
        ImageView more = mToolBar.findViewById(R.id.ab_more_btn);
        // The ab_detail overflow button is hidden, leaving back as the only toolbar action.
        more.setVisibility(View.GONE);
        ImageView backButton = mToolBar.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Saved state takes precedence over the intent. The list cast is unchecked, so whatever is
     * stored under "list_image" must be an ArrayList of ImageProfile.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            albumName = savedInstanceState.getString("name");
            albumMsisdn = savedInstanceState.getString("msisdn");
            imageList = (ArrayList<ImageProfile>) savedInstanceState.getSerializable("list_image");
        } else {
            albumName = getIntent().getStringExtra("name");
            albumMsisdn = getIntent().getStringExtra("msisdn");
            imageList = (ArrayList<ImageProfile>) getIntent().getSerializableExtra("list_image");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logVerbose(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        onEmptyEvent(TAG);
        setupToolBar();
        restoreArguments(savedInstanceState);
        showImageFragment();
    }

    /**
     * The keys must match the ones restoreArguments reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", albumName);
        outState.putString("msisdn", albumMsisdn);
        outState.putSerializable("list_image", imageList);
    }
}
