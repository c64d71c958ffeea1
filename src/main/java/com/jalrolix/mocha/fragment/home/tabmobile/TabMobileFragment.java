/*
 * Builds its whole view in code: a header row with a tab strip and a more button, above a pager of
 * four child fragments. The page constants, the titles array and the adapter's switch must stay in
 * the same order. Pages and the home talk to the tab through EventBus while it is started, between
 * onStart and onStop. A sticky MessageEvent marks the tab as shown or switches to the chats page.
 * A SubTabCallEvent records the call-out balance or opens the calls page. onBackPressed posts a
 * BackPressEvent for the chats page to act on.
 */
package com.jalrolix.mocha.fragment.home.tabmobile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.callhistory.CallHistoryFragment;
import app.chat.DeleteThreadsTask;
import app.chat2.ThreadListFragment;
import app.helper.ActivityNavigator;
import app.profile.HomeContactsFragment;
import app.profile.HomeGroupsFragment;
import app.util3.OptionDialogs;

/**
 * The chat tab of the home screen: pages of chats (the inbox), contacts, groups and
 * calls under a tab strip, beside a more button that opens the chat menu. The pages talk to it
 * through the events below (EventBus).
 */
public class TabMobileFragment extends Fragment {

    /**
     * Page positions in the pager; they index the titles array, and getItem falls back to the
     * chats page for position 0 and for any unmatched position.
     */
    public static final int PAGE_CHATS = 0;
    public static final int PAGE_CONTACTS = 1;
    public static final int PAGE_GROUPS = 2;
    public static final int PAGE_CALLS = 3;

    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Becomes true with the first MessageEvent that reports the tab shown, and is never set back
     * to false.
     */
    private boolean shown;
    /**
     * Last non-null balance from a SubTabCallEvent; null until one arrives.
     */
    private String balanceCallout;

    public static TabMobileFragment newInstance() {
        return new TabMobileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The header takes its natural height, and the pager gets all remaining height through
        // weight 1 with a height of 0.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(inflater.getContext());
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        pager = new ViewPager(inflater.getContext());
        // FragmentPagerAdapter adds its pages to the container by its view id, so a pager built in
        // code needs an id before the adapter is set.
        pager.setId(View.generateViewId());
        LinearLayout header = new LinearLayout(inflater.getContext());
        // Width 0 with weight 1 lets the tab strip fill whatever the more button leaves free in
        // the row.
        header.addView(tabLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView more = new ImageView(inflater.getContext());
        more.setId(R.id.ab_more_btn);
        // 48dp in pixels; for example, at density 2.0 this is 96 px, and a quarter of it (24 px)
        // of padding on each side leaves a 48 px image.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        more.setPadding(size / 4, size / 4, size / 4, size / 4);
        more.setImageResource(R.drawable.ic_home_more_default);
        more.setContentDescription(getString(R.string.menu_more));
        // The dialog hands the id of the chosen option to onChatMenu; the cast requires the host
        // activity to be a BaseSlidingFragmentActivity.
        more.setOnClickListener(v -> OptionDialogs.showChatMenuDialog(
                (BaseSlidingFragmentActivity) getActivity(), (view, data, id) -> onChatMenu(id)));
        header.addView(more, new LinearLayout.LayoutParams(size, size));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Titles in page-constant order; getCount uses this array's length, so adding a page means
        // extending both this array and getItem.
        final String[] titles = {getString(R.string.tab_mobile), getString(R.string.menu_contacts),
                getString(R.string.thread_group), getString(R.string.call)};
        // With this behaviour only the visible page reaches RESUMED; the other created pages stop
        // at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Called only when the child fragment manager has no fragment for the position
                // yet, so each page is created once per pager.
                switch (position) {
                    case PAGE_CONTACTS:
                        return HomeContactsFragment.newInstance();
                    case PAGE_GROUPS:
                        return HomeGroupsFragment.newInstance();
                    case PAGE_CALLS:
                        return CallHistoryFragment.newInstance();
                    default:
                        return ThreadListFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Builds the tabs from getPageTitle and keeps the tab selection and the pager page in step
        // in both directions.
        tabLayout.setupWithViewPager(pager);
        return root;
    }

    /** The chat menu's options by their ids (OptionDialogs.showChatMenuDialog); Cancel (654) only closes it. */
    private void onChatMenu(int id) {
        // Any id not matched below, Cancel included, falls through and does nothing.
        BaseSlidingFragmentActivity activity = (BaseSlidingFragmentActivity) getActivity();
        switch (id) {
            case 676:
                ActivityNavigator.openModule(activity);
                break;
            case 619:
                ApplicationController app = (ApplicationController) activity.getApplication();
                // Runs the delete on the shared thread pool, over every thread the message manager
                // returns.
                new DeleteThreadsTask(app, activity, app.getMessageManager().getThreads(), true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 673:
                ActivityNavigator.openCallHistory(activity);
                break;
            case 119:
                ActivityNavigator.openChooseContactWithType(activity, 21);
                break;
            case 228:
                ActivityNavigator.openContactList(activity, 5);
                break;
            case 674:
                ActivityNavigator.openChooseContactWithType(activity, 39);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a second register call from being made, which EventBus rejects with an
        // exception; on registering, the last sticky MessageEvent is delivered at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // While stopped the tab receives no events; only the sticky MessageEvent is redelivered at
        // the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public boolean isShown() {
        return shown;
    }

    public String getBalanceCallout() {
        return balanceCallout;
    }

    /** The home tells the tab it became visible; a thread event from a page selects chats. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MessageEvent event) {
        // The OR keeps an earlier true; for example, a shown event followed by one with shown
        // false leaves shown true.
        shown = event.isShown() || shown;
        // Only an event built with a thread id of 0 or more switches pages; the no-argument
        // constructor uses -1, and before the view exists the pager is null.
        if (event.getThreadId() >= 0 && pager != null) {
            pager.setCurrentItem(PAGE_CHATS);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubTabCallEvent(SubTabCallEvent event) {
        // A null balance keeps the previous value, so an event sent only to open the calls page
        // does not clear the balance.
        if (event.getBalance() != null) {
            balanceCallout = event.getBalance();
        }
        if (event.isOpenCallTab() && pager != null) {
            pager.setCurrentItem(PAGE_CALLS);
        }
    }

    /** A page asks to go back while the chats are in selection mode. */
    public boolean onBackPressed() {
        // On the chats page the press is always reported as handled, whether or not a page acts on
        // the posted event; on any other page it returns false.
        if (pager != null && pager.getCurrentItem() == PAGE_CHATS) {
            EventBus.getDefault().post(new BackPressEvent(true));
            return true;
        }
        return false;
    }

    /** Tab shown, or a thread of the chats page selected (selection mode). */
    public static class MessageEvent {
        /**
         * Fixed at construction; -1, the default, means the event names no thread.
         */
        private final int threadId;
        private boolean shown;
        private boolean selectable;
        private boolean singleItem;
        private boolean selectionMode;
        /**
         * -1 until a folder page sets its id.
         */
        private int folderId = -1;
        private boolean unpinned;

        /**
         * Builds an event that names no thread, so onMessageEvent will not switch pages for it.
         */
        public MessageEvent() {
            this(-1);
        }

        public MessageEvent(int threadId) {
            this.threadId = threadId;
        }

        public int getThreadId() {
            return threadId;
        }

        public boolean isShown() {
            return shown;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public boolean isSingleItem() {
            return singleItem;
        }

        public void setSingleItem(boolean singleItem) {
            this.singleItem = singleItem;
        }

        /** Selection mode started from a folder page: its id, and whether the pick is unpinned there. */
        public boolean isSelectionMode() {
            return selectionMode;
        }

        public void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
        }

        public int getFolderId() {
            return folderId;
        }

        public void setFolderId(int folderId) {
            this.folderId = folderId;
        }

        public boolean isUnpinned() {
            return unpinned;
        }

        public void setUnpinned(boolean unpinned) {
            this.unpinned = unpinned;
        }
    }

    /** How many chats are selected, whether all are, and whether "pin" applies. */
    public static class SelectItemEvent {
        /**
         * Set once by the constructor and only read afterwards.
         */
        private final int count;
        private final boolean selectAll;
        private final boolean showPin;

        public SelectItemEvent(int count, boolean selectAll, boolean showPin) {
            this.count = count;
            this.selectAll = selectAll;
            this.showPin = showPin;
        }

        public int getCount() {
            return count;
        }

        public boolean isSelectAll() {
            return selectAll;
        }

        public boolean isShowPin() {
            return showPin;
        }
    }

    /** An action from the selection header; 1 is "select all". */
    public static class SelectionEvent {
        private final int action;

        public SelectionEvent(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }

    public static class BackPressEvent {
        /**
         * onBackPressed in this class always posts it with true.
         */
        private final boolean backPressed;

        public BackPressEvent(boolean backPressed) {
            this.backPressed = backPressed;
        }

        public boolean isBackPressed() {
            return backPressed;
        }
    }

    /** A page asks the app bar to expand (true) or collapse. */
    public static class ExpandAppBarEvent {
        private final boolean expand;

        public ExpandAppBarEvent(boolean expand) {
            this.expand = expand;
        }

        public boolean isExpand() {
            return expand;
        }
    }

    /** A page's list allows nested scrolling of the app bar (true) or not. */
    public static class NestedScrollEvent {
        private final boolean enabled;

        public NestedScrollEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The call-out balance changed, or the calls page should be opened. */
    public static class SubTabCallEvent {
        /**
         * Both setBalance and setBalanceCallout write this same field, and onSubTabCallEvent reads
         * it through getBalance.
         */
        private String balance;
        private boolean openCallTab;

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        /**
         * Same effect as setBalance.
         */
        public void setBalanceCallout(String balance) {
            this.balance = balance;
        }

        public boolean isOpenCallTab() {
            return openCallTab;
        }

        public void setOpenCallTab(boolean openCallTab) {
            this.openCallTab = openCallTab;
        }
    }
}
