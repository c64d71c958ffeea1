package com.jalrolix.mocha.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;

import java.util.ArrayList;

import adapter.PhotoDetailPagerAdapter;

/**
 * Full-screen, swipeable viewer of the images of a feed or a profile (list_image), opened at
 * the tapped one (position); a tap on an image closes it. The owner (name, msisdn), the item type
 * and where it was opened from come with the list and are kept across recreation.
 */
public class OnMediaViewImageActivity extends BaseSlidingFragmentActivity {

    private ArrayList<ImageProfile> images;
    private int position;
    private String name;
    private String msisdn;
    private String itemType;
    private int feedFrom;
    private ViewPager viewPager;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (source != null) {
            images = (ArrayList<ImageProfile>) source.getSerializable("list_image");
            position = source.getInt("position");
            name = source.getString("name");
            msisdn = source.getString("msisdn");
            itemType = source.getString("item_type");
            feedFrom = source.getInt("feed_from");
        }
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager);
        PhotoDetailPagerAdapter adapter = new PhotoDetailPagerAdapter((ApplicationController) getApplication(), images);
        adapter.setTapListener(new PhotoDetailPagerAdapter.PhotoDetailTapListener() {
            @Override
            public void onTap() {
                onBackPressed();
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(Math.max(0, Math.min(position, images.size() - 1)), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list_image", images);
        outState.putInt("position", viewPager != null ? viewPager.getCurrentItem() : position);
        outState.putString("name", name);
        outState.putString("msisdn", msisdn);
        outState.putString("item_type", itemType);
        outState.putInt("feed_from", feedFrom);
    }
}
