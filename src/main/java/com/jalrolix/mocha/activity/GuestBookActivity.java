/*
 * Hosts the guest book screens in one fragment container and switches between them when its
 * fragments report actions through their listener interfaces. The first screen is picked from
 * mainFragmentType and mainFragmentNumber, which come from the intent and are kept through saved
 * state. Editing and previewing open separate activities after the chosen page or book is made
 * current in GuestBookManager. A banner above the fragments opens the vote tabs or an external
 * page, depending on bannerType.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.chat.room.GuestBookManager;
import app.guestbook.GuestBookDetailFragment;
import app.guestbook.GuestBookFragment;
import app.guestbook.GuestBookFragment2;
import app.guestbook.GuestBookMainFragment;
import app.guestbook.GuestBookUpdateInfoFragment;
import app.guestbook.GuestBookVoteListFragment;
import app.guestbook.GuestBookVoteTabsFragment;
import app.helper.DomainConfig;
import model.memory.Memory;
import model.memory.Page;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

public class GuestBookActivity extends BaseSlidingFragmentActivity implements GuestBookFragment2.PageActionListener, GuestBookFragment.OnBookUpdateListener, GuestBookDetailFragment.DetailListener, GuestBookMainFragment.MainListener, GuestBookVoteListFragment.Refreshable, View.OnClickListener {

    private AspectImageView banner;
    private int bannerType = 0;//1, 3: banner image shown, 2: opens link, other: hidden
    private int mainFragmentType;
    private String mainFragmentNumber;
    private String mainFragmentName;
    private ApplicationController app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_guest_book);
        setStatusBarTheme(true);
        this.banner = findViewById(R.id.guest_book_main_banner);
        setToolBar(findViewById(R.id.tool_bar));
        initMainFragment(savedInstanceState);
        banner.setOnClickListener(this);
    }

    /**
     * Default, number and type screens are placed as the first screen with both replaceFragment
     * flags false, while screens opened later pass true.
     */
    private void showDefaultFragment() {
        replaceFragment(GuestBookFragment2.newInstance(), R.id.fragment_container, false, false);
    }

    private void showNumberFragment(String luckyNumber, String topicInfo) {
        replaceFragment(GuestBookMainFragment.newInstance(luckyNumber, topicInfo), R.id.fragment_container, false, false);
    }

    private void showTypeFragment() {
        replaceFragment(GuestBookVoteTabsFragment.newInstance(), R.id.fragment_container, false, false);
    }

    private void initMainFragment(Bundle saveInstance) {
        if (saveInstance != null) {
            this.mainFragmentType = saveInstance.getInt("main_fragment_type");
            this.mainFragmentNumber = saveInstance.getString("main_fragment_number", null);
            this.mainFragmentName = saveInstance.getString("main_fragment_name", null);
            // The fragment manager restores the shown fragments and back stack itself.
            return;
        } else if (getIntent() != null) {
            // Without an extra, the type defaults to 1, which opens the default or number screen.
            this.mainFragmentType = getIntent().getIntExtra("main_fragment_type", 1);
            this.mainFragmentNumber = getIntent().getStringExtra("main_fragment_number");
            this.mainFragmentName = getIntent().getStringExtra("main_fragment_name");
        }

        // Type 1 with no number shows the default list; type 1 with a number shows that number's
        // screen, with the name as its topic info; any other type shows the vote tabs.
        if (this.mainFragmentType == 1) {
            if (TextUtils.isEmpty(this.mainFragmentNumber)) {
                this.showDefaultFragment();
            } else {
                this.showNumberFragment(this.mainFragmentNumber, this.mainFragmentName);
            }
        } else {
            this.showTypeFragment();
        }

    }

    /**
     * Called by fragments to set both the banner's look and what a tap on it does; only types 1
     * and 3 make it visible.
     */
    public void updateBanner(int type) {
        this.bannerType = type;
        if (type == 1) {
            this.banner.setVisibility(View.VISIBLE);
            this.banner.setImageResource(R.drawable.banner_guest_book_main);
        } else if (type == 3) {
            this.banner.setVisibility(View.VISIBLE);
            this.banner.setImageResource(R.drawable.banner_guest_book_main_friend);
        } else {
            this.banner.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the preview activity for the manager's current book, or shows an error toast when that
     * book is empty.
     */
    public void onRequestRefresh() {
        if (GuestBookManager.getInstance(this.app).isCurrentBookEmpty()) {
            this.showToastOnUi(R.string.request_send_error);
        } else {
            Intent intent = new Intent(this, GuestBookPreviewActivity.class);
            this.startIntent(intent, true);
        }

    }

    public void onInfo() {
        replaceFragment(GuestBookUpdateInfoFragment.newInstance(), R.id.fragment_container, true, true);
    }

    /** The vote list made a book current: show it like the detail and main screens do. */
    public void refresh() {
        onRequestRefresh();
    }

    public void onAddPageRequested() {
        replaceFragment(GuestBookFragment.newInstance(), R.id.fragment_container, true, true);
    }

    /** The editor edits the manager's current page, so the chosen page becomes it first. */
    public void onPageSelected(Page page) {
        GuestBookManager.getInstance(this.app).setCurrentGuestBook(page);
        this.startIntent(new Intent(this, GuestBookEditorActivity.class), true);
    }

    /** A page assigned to the user was tapped on the home list: handled as a page chosen in the detail list. */
    public void onChildItemChanged(Page page) {
        onPageSelected(page);
    }

    /**
     * The book is made current before the detail screen is shown.
     */
    public void onBookUpdated(Memory book, boolean isPreview) {
        GuestBookManager.getInstance(this.app).setCurrentBook(book);
        replaceFragment(GuestBookDetailFragment.newInstance(), R.id.fragment_container, true, true);
    }

    /**
     * Stores the three values that initMainFragment reads back when the activity is recreated.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("main_fragment_type", this.mainFragmentType);
        outState.putString("main_fragment_number", this.mainFragmentNumber);
        outState.putString("main_fragment_name", this.mainFragmentName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Banner types 1 and 3 open the vote tabs, and type 2 opens an external page in the default
     * link handler; other types do nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.guest_book_main_banner) {
            if (this.bannerType == 1 || this.bannerType == 3) {
                replaceFragment(GuestBookVoteTabsFragment.newInstance(), R.id.fragment_container, true, true);
            } else if (this.bannerType == 2) {
                DomainConfig.getInstance(this);
                DomainConfig.openLinkDefault(this.app, this, "http://app.example/luubut.html");
            }
        }

    }

}
