/*
 * Shows a bottom sheet listing who reacted to a chat message, and lets the user pick a reaction of
 * their own. The message's per-reaction counts become (index, count) pairs sorted by count, and
 * each pair becomes a ReactionPageFragment page in a ViewPager plus a clickable tab showing the
 * reaction icon and count. Each page asks the message manager for the numbers that chose its
 * reaction and resolves them to contacts, chat rooms or strangers for ReactionUserAdapter, whose
 * rows open a profile or contact detail screen. Tapping one of the six reaction icons passes the
 * choice to the ReactionListener, plays a sound and closes the sheet. onCreateView must build the
 * pager before the tabs, because the tabs read the pager adapter.
 */
package com.jalrolix.mocha.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.helper.ActivityNavigator;
import app.helper.MessageHelper;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.holder.BaseFragment;
import constants.MessageEnums;

/**
 * Create instances through newInstance so the message travels in the arguments. Call
 * setReactionListener before showing, because icon taps are ignored while the listener is null.
 */
public class ReactionListDialogFragment extends BottomSheetDialogFragment {
    /**
     * Dot views marking the user's current reaction. showReactionPoint makes one of them visible,
     * and playReactionSound reads that visibility to choose between the cancel and click sounds.
     */
    private ImageView smileItemPoint;
    /**
     * Host activity, cast in onCreate, used as the parent for the explosion effect on icon taps.
     */
    private BaseSlidingFragmentActivity activity;

    public static final String TAG = "ReactionListDialogFragment";
    /**
     * Stays null when getReactionCounts yields nothing, which is how addReactionTabs knows to
     * build no tabs.
     */
    private ReactionListDialogFragment.ReactionPagerAdapter pagerAdapter;
    private ChatMessage2 message;
    /**
     * Per-reaction counts, where the index is the reaction status (the codes getReactionIcon maps)
     * and the value is how many users chose it.
     */
    private ArrayList<Integer> reactions;
    private ReactionPopup.ReactionListener listener;
    /**
     * Underline under the tab strip; it is moved by scroll offsets from the pager listeners and
     * starts at tab 0.
     */
    private TabIndicator tabIndicator;
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private ImageView likeItem;
    private ImageView loveItem;
    private ImageView huhItem;
    private ImageView surpriseItem;
    private ImageView sadItem;
    private ImageView smileItem;
    private ImageView likeItemPoint;
    private ImageView loveItemPoint;
    private ImageView huhItemPoint;
    private ImageView surpriseItemPoint;
    private ImageView sadItemPoint;
    /**
     * One animation shared by all six icons: each grows from 20% to full size around its own
     * centre. The 400 ms duration is set in onCreateView before the animation starts.
     */
    private final ScaleAnimation animation = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,

            Animation.RELATIVE_TO_SELF, 0.5f,

            Animation.RELATIVE_TO_SELF, 0.5f);

    // ==================================================================================
    // REACTION TABS
    // ==================================================================================

    private void addReactionTabs() {
        // With no pages the tab strip stays empty and the indicator is left untouched.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) return;

        int totalCount = pagerAdapter.getCount();
        for (int i = 0; i < totalCount; i++) {
            // The cast holds because setupViewPager only adds ReactionPageFragment pages, and
            // getItem returns the stored instance.
            ReactionPageFragment fragment = (ReactionPageFragment) pagerAdapter.getItem(i);

            View tabView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.custom_reaction_tab, null, false);

            ImageView imageTab = tabView.findViewById(R.id.image_tab);
            TextView tvTab = tabView.findViewById(R.id.tv_tab);

            imageTab.setImageResource(getReactionIcon(fragment.getReactionStatus()));
            // Appending "" turns the count into text, so setText takes a CharSequence instead of
            // treating the int as a string resource id.
            tvTab.setText(fragment.getReactionSize() + "");

            // Effectively final copy of the index for the click listener below, so each tab jumps
            // to its own page.
            int finalI = i;
            if (tabLayout != null) {
                tabLayout.addView(tabView);
            }

            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(finalI);
                }
            });
        }

        // Matches the pager's initial page, which is position 0.
        if (tabIndicator != null) {
            tabIndicator.setCurrentPosition(0);
        }
    }

    // ==================================================================================
    // ViewPager
    // ==================================================================================

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            if (tabIndicator != null)
                tabIndicator.onScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    };

    private void setupViewPager(ViewPager viewPager) {
        // Null or empty means no reaction has a count above zero; the pager then keeps no adapter.
        ArrayList<Pair<Integer, Integer>> reactionCountList = getReactionCounts();
        if (reactionCountList == null || reactionCountList.isEmpty()) return;

        // Sort by reaction count DESC
        Collections.sort(reactionCountList, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> o2, Pair<Integer, Integer> o1) {
                if (o1 == null || o2 == null) return 0;
                if (o1.second == o2.second) return o2.first - o1.first;
                return o1.second - o2.second;
            }
        });

        // Child fragment manager, so the pages live and die with this dialog rather than the host
        // activity.
        pagerAdapter = new ReactionPagerAdapter(getChildFragmentManager());

        for (int i = 0; i < reactionCountList.size(); i++) {
            // Titles are left empty because the visible tabs are custom views built by
            // addReactionTabs.
            pagerAdapter.addFragment(
                    ReactionPageFragment.newInstance(
                            reactionCountList.get(i).first,
                            reactionCountList.get(i).second,
                            message
                    ), ""
            );
        }

        viewPager.setAdapter(pagerAdapter);
        // Second listener. Besides moving the indicator, it decides which page's list takes part
        // in nested scrolling.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (tabIndicator != null)
                    tabIndicator.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Enables nested scrolling only on the selected page's RecyclerView and disables
                // it on every other page, so the bottom sheet's drag interacts with the visible
                // list. requestLayout then runs the layout again after the switch.
                if (ReactionListDialogFragment.this.pagerAdapter != null && viewPager != null) {
                    ((ReactionPageFragment) ReactionListDialogFragment.this.pagerAdapter.getItem(position)).setScrollEnabled(true);
                    for (int i = 0; i < ReactionListDialogFragment.this.pagerAdapter.getCount(); i++) {
                        if (i != position) {
                            ((ReactionPageFragment) ReactionListDialogFragment.this.pagerAdapter.getItem(i)).setScrollEnabled(false);
                        }
                    }
                    viewPager.requestLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // ==================================================================================
    // HELPERS
    // ==================================================================================

    private int getReactionIcon(int pollStatus) {
        // Reaction status codes 0 to 5 map to icons; any other value falls back to the like icon.
        switch (pollStatus) {
            case 1: return R.drawable.ic_reaction_love;
            case 4: return R.drawable.ic_reaction_sad;
            case 3: return R.drawable.ic_reaction_surprise;
            case 2: return R.drawable.ic_reaction_smile;
            case 5: return R.drawable.ic_reaction_huh;
            case 0: default: return R.drawable.ic_reaction_like;
        }
    }

    private ArrayList<Pair<Integer, Integer>> getReactionCounts() {
        // Returns null rather than an empty list when there is nothing to count; setupViewPager
        // treats both the same way.
        if (reactions == null || reactions.isEmpty()) return null;
        ArrayList<Pair<Integer, Integer>> counts = new ArrayList<>();
        for (int i = 0; i < reactions.size(); i++) {
            // Only reactions with a positive count get a page. For example, counts [2,0,5] give
            // [(0,2),(2,5)].
            if (reactions.get(i) > 0) {
                counts.add(new Pair<>(i, reactions.get(i)));
            }
        }
        return counts;
    }

    /**
     * Stores the message in the arguments for recreation, and also sets the fields directly.
     * onCreate later re-reads the message from the arguments and recomputes reactions from it.
     */
    public static ReactionListDialogFragment newInstance(ChatMessage2 message) {
        ReactionListDialogFragment fragment = new ReactionListDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_MESSAGE", message);
        fragment.message = message;
        fragment.reactions = message.getLikedUserIds();
        fragment.setArguments(args);
        return fragment;
    }

    private void playReactionSound(View view) {
        try {
            // A visible dot means this reaction is already the user's, so the tap counts as a
            // cancel and gets the cancel sound.
            boolean isCancel = view != null && view.getVisibility() == View.VISIBLE;
            // MediaPlayer.create returns null when it fails; the resulting exception is swallowed
            // below, so a sound failure never interrupts the reaction.
            MediaPlayer player = MediaPlayer.create(
                    ApplicationController.getInstance(),
                    isCancel ? R.raw.reactions_cancel : R.raw.reactions_click);
            // Each tap creates its own player, which releases itself once playback finishes.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.reset();
                    player.release();
                }
            });
            player.setVolume(0.75f, 0.75f);
            player.start();
        } catch (Exception ignored) {
        }
    }

    // ==================================================================================
    // LIFECYCLE
    // ==================================================================================

    public void setReactionListener(ReactionPopup.ReactionListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the same status codes as getReactionIcon. Dots are only ever shown here, never hidden,
     * and an unmatched status shows none. The null checks cover calls made before onCreateView has
     * found the views.
     */
    public void showReactionPoint(int status) {
        switch (status) {
            case 5:
                if (huhItemPoint != null) huhItemPoint.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (sadItemPoint != null) sadItemPoint.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (surpriseItemPoint != null) surpriseItemPoint.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (smileItemPoint != null) smileItemPoint.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (loveItemPoint != null) loveItemPoint.setVisibility(View.VISIBLE);
                break;
            case 0:
                if (likeItemPoint != null) likeItemPoint.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetTransparentDialogTheme);
        // Without arguments the message is null and reactions is an empty list, so setupViewPager
        // builds no pages.
        message = getArguments() != null ? (ChatMessage2) getArguments().getSerializable("KEY_MESSAGE") : null;
        if (message != null) {
            reactions = message.getLikedUserIds();
        } else {
            reactions = new ArrayList<>();
        }
        // Throws ClassCastException if the host is not a BaseSlidingFragmentActivity.
        activity = (BaseSlidingFragmentActivity) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialogs.ReactionBottomSheetDialog dialog =
                new BottomSheetDialogs.ReactionBottomSheetDialog(getContext(), R.style.BottomSheetTransparentDialogTheme);
        // When the dialog shows, it puts its sheet into the collapsed state. A missing sheet view,
        // or one that has no BottomSheetBehavior, only logs the exception.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                } catch (Exception e) {
                    LogHelper.logDebug(TAG, "show: Can not expand", e);
                }
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater viewInflater = LayoutInflater.from(getContext());
        // Inflated without a parent, because the dialog attaches the root itself.
        View root = viewInflater.inflate(R.layout.bottom_sheet_reaction_list, null, false);

        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.viewpager);

        tabIndicator = root.findViewById(R.id.tab_indicator_line);
        // Ties the indicator to the tab strip before any tab exists; addReactionTabs fills the
        // strip afterwards.
        tabIndicator.setTabWidget(tabLayout, 0);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Order matters: addReactionTabs reads pagerAdapter, which only setupViewPager creates.
        setupViewPager(viewPager);
        addReactionTabs();

        likeItem = root.findViewById(R.id.like_item);
        loveItem = root.findViewById(R.id.love_item);
        huhItem = root.findViewById(R.id.huh_item);
        surpriseItem = root.findViewById(R.id.surprise_item);
        sadItem = root.findViewById(R.id.sad_item);
        smileItem = root.findViewById(R.id.smile_item);
        likeItemPoint = root.findViewById(R.id.like_item_point);
        loveItemPoint = root.findViewById(R.id.love_item_point);
        huhItemPoint = root.findViewById(R.id.huh_item_point);
        surpriseItemPoint = root.findViewById(R.id.surprise_item_point);
        sadItemPoint = root.findViewById(R.id.sad_item_point);
        smileItemPoint = root.findViewById(R.id.smile_item_point);

        likeItem.setOnClickListener(itemClickListener);
        loveItem.setOnClickListener(itemClickListener);
        huhItem.setOnClickListener(itemClickListener);
        surpriseItem.setOnClickListener(itemClickListener);
        sadItem.setOnClickListener(itemClickListener);
        smileItem.setOnClickListener(itemClickListener);

        // The duration has to be set before the first startAnimation; all six icons then run the
        // same instance together.
        animation.setDuration(400);
        loveItem.startAnimation(animation);
        smileItem.startAnimation(animation);
        surpriseItem.startAnimation(animation);
        huhItem.startAnimation(animation);
        sadItem.startAnimation(animation);
        likeItem.startAnimation(animation);
        // Requires a non-null message; its poll status marks the user's current reaction with a
        // dot.
        showReactionPoint(message.getPollStatus());

        return root;
    }

    /**
     * Shared by the six reaction icons. Each branch shows an explosion using that reaction's icon,
     * reports the matching ReactionType, and plays a sound chosen by that reaction's dot.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored and the sheet stays open.
            if (v != null && listener != null) {
                switch (v.getId()) {
                    case R.id.like_item:
                        MessageHelper.showExplosion(activity, v, R.drawable.ic_reaction_like);
                        listener.onReactionSelected(message, MessageEnums.ReactionType.LIKE);
                        // The dot still reflects the state from when the sheet opened, because
                        // nothing in this class changes it after the listener call.
                        playReactionSound(likeItemPoint);
                        break;
                    case R.id.love_item:
                        MessageHelper.showExplosion(activity, v, R.drawable.ic_reaction_love);
                        listener.onReactionSelected(message, MessageEnums.ReactionType.LOVE);
                        playReactionSound(loveItemPoint);
                        break;
                    case R.id.huh_item:
                        MessageHelper.showExplosion(activity, v, R.drawable.ic_reaction_huh);
                        listener.onReactionSelected(message, MessageEnums.ReactionType.HUH);
                        playReactionSound(huhItemPoint);
                        break;
                    case R.id.sad_item:
                        MessageHelper.showExplosion(activity, v, R.drawable.ic_reaction_sad);
                        listener.onReactionSelected(message, MessageEnums.ReactionType.SAD);
                        playReactionSound(sadItemPoint);
                        break;
                    case R.id.surprise_item:
                        MessageHelper.showExplosion(activity, v, R.drawable.ic_reaction_surprise);
                        listener.onReactionSelected(message, MessageEnums.ReactionType.SURPRISE);
                        playReactionSound(surpriseItemPoint);
                        break;
                    case R.id.smile_item:
                        MessageHelper.showExplosion(activity, v, R.drawable.ic_reaction_smile);
                        listener.onReactionSelected(message, MessageEnums.ReactionType.SMILE);
                        playReactionSound(smileItemPoint);
                        break;
                }

                // Any click that passes the listener check closes the sheet, including an id that
                // no case matched.
                dismiss();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the counts only when there is at least one, so an empty list leaves no key in the
        // bundle.
        if (reactions != null && !reactions.isEmpty()) {
            outState.putIntegerArrayList("reactions", reactions);
        }
    }

    // ==================================================================================
    // ADAPTER
    // ==================================================================================

    private static class ReactionPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: a page and its title share an index, and pages keep the order in which
         * they were added.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ReactionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than building a new one; the outer class relies
            // on this for its casts and for reading page sizes.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    // ==================================================================================
    // REACTION PAGE FRAGMENT
    // ==================================================================================

    public static class ReactionPageFragment extends BaseFragment {

        /**
         * recyclerView is null until onCreateView runs, which setScrollEnabled guards against.
         */
        RecyclerView recyclerView;
        int size, status;
        ChatMessage2 message;
        String myNumber = "";
        private ArrayList<String> numbers = new ArrayList<String>();

        /**
         * Resolves each reacting number in order. First it tries the contact book, then a chat
         * room (contact id "-2", named after the room or the number), then a stranger (contact id
         * "-1", named from the stranger info or the number). ReactionUserAdapter branches on these
         * ids when a row is tapped.
         */
        private void loadReactionUsers() {
            ArrayList<Contact> users = new ArrayList<>();

            if (AppUtils.isNotEmptyList(numbers)) {
                ApplicationController application = ApplicationController.getInstance();
                for (String number : numbers) {
                    Contact contact = application.getContactManager().getContactFromNumber(number);
                    if (contact == null) {
                        // check number is room
                        ChatRoom room = application.getContactManager().getChatRoom(number);
                        if (room != null) {
                            contact = application.getContactManager().toPhoneNumberWithName(room);
                            String nameRoom = TextUtils.isEmpty(room.getName()) ? number : room.getName();
                            contact.setName(nameRoom);
                            contact.setNickName(TextUtils.isEmpty(room.getName()) ? number : room.getName());
                            contact.setContactId("-2");
                            contact.setLastChangeAvatar(null);
                        } else {
                            StrangerChatInfo strangerChatInfo = application.getPushManager().getStrangerInfo(number);
                            contact = new Contact();
                            contact.setJidNumber(number);
                            contact.setPhoneNumber(number);
                            contact.setContactId("-1");
                            contact.setLastChangeAvatar(null);
                            if (strangerChatInfo != null) {
                                contact.setName(strangerChatInfo.getName());
                                contact.setNickName(strangerChatInfo.getName());
                            } else {
                                contact.setName(number);
                                contact.setNickName(number);
                            }
                        }
                    }
                    // The current user's row is relabelled with the localized "you" string.
                    if (AppUtils.isEqualSafe(contact.getJidNumber(), myNumber)) {
                        contact.setName(getString(R.string.you));
                    }
                    users.add(contact);
                }
            } else {
                users = new ArrayList<>();
            }

            // The adapter is built even for an empty list, so the page shows an empty list instead
            // of keeping an old adapter.
            ReactionUserAdapter adapter = new ReactionUserAdapter(activity, users);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setAdapter(adapter);
            }
        }

        /**
         * Sets both the arguments and the fields, so getReactionSize and getReactionStatus work at
         * once; addReactionTabs reads them before the page has gone through onCreate.
         */
        public static ReactionPageFragment newInstance(int status, int size, ChatMessage2 message) {
            Bundle args = new Bundle();
            args.putSerializable("REACTION_MESSAGE", message);
            args.putInt("REACTION_SIZE", size);
            args.putInt("REACTION_STATUS", status);
            ReactionPageFragment fragment = new ReactionPageFragment();
            fragment.setArguments(args);
            fragment.status = status;
            fragment.size = size;
            fragment.message = message;
            return fragment;
        }

        public int getReactionSize() {
            return size;
        }

        public int getReactionStatus() {
            return status;
        }

        public void setScrollEnabled(boolean enable) {
            // Pages whose view has not been created yet are skipped; they keep the RecyclerView
            // default until they are selected again.
            if (recyclerView != null) {
                recyclerView.setNestedScrollingEnabled(enable);
            }
        }

        // ==================================================================================
        // LIFECYCLE
        // ==================================================================================

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // myNumber stays "" when application is null, so no row is then relabelled as the
            // current user.
            if (application != null) {
                myNumber = application.getAccountManager().getJidNumber();
            }
            message = getArguments() != null ? (ChatMessage2) getArguments().getSerializable("REACTION_MESSAGE") : null;
            size = getArguments() != null ? getArguments().getInt("REACTION_SIZE") : 0;
            status = getArguments() != null ? getArguments().getInt("REACTION_STATUS") : 0;
            // Needs the message from the arguments; the numbers are looked up by the message's
            // position, its text and this page's reaction status.
            numbers = ApplicationController.getInstance().getMessageManager().getReactedNumbers(message.getPosition(), message.getContentText(), status);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_reaction_list, container, false);
            recyclerView = view.findViewById(R.id.lv_reactions);
            // recyclerView must be assigned before loadReactionUsers, which attaches the adapter
            // only when it is non-null.
            loadReactionUsers();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }
    }

    /**
     * Caches the avatar, avatar text and name views so onBindViewHolder does not look them up
     * again for each row.
     */
    private static class ReactionUserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView avatarText;
        TextView nameText;
        View itemView;

        public ReactionUserViewHolder(View itemView) {
            super(itemView);
            this.avatarView = itemView.findViewById(R.id.item_contact_view_avatar_circle);
            this.avatarText = itemView.findViewById(R.id.contact_avatar_text);
            this.nameText = itemView.findViewById(R.id.item_contact_view_name_text);
            this.itemView = itemView;
        }
    }

    public static class ReactionUserAdapter extends RecyclerView.Adapter<ReactionUserViewHolder> {
        private final LayoutInflater inflater;
        private final BaseSlidingFragmentActivity activity;
        private final ApplicationController application;
        private final String myNumber;
        private final ArrayList<Contact> users;

        /**
         * The activity's application must be an ApplicationController, since the adapter reads
         * managers and the current user's number from it.
         */
        public ReactionUserAdapter(final BaseSlidingFragmentActivity activity,
                                   ArrayList<Contact> users) {
            this.activity = activity;
            this.application = (ApplicationController) activity.getApplication();
            // Copies the incoming contacts into the adapter's own list, so later changes to the
            // caller's list do not affect the rows.
            this.users = new ArrayList<>();
            this.users.addAll(users);
            inflater = (LayoutInflater) application
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myNumber = application.getAccountManager().getJidNumber();
        }

        /**
         * Routes a tap: the current user goes to their own profile, a stranger ("-1") opens the
         * stranger detail type with name, avatar and number, a room-derived contact ("-2") opens
         * detail by number, and any other contact opens detail by number id.
         */
        private void onContactClicked(final Contact contact) {
            if (contact.getJidNumber().equals(myNumber)) {
                ActivityNavigator.openProfile(activity);
                return;
            }

            if ("-1".equals(contact.getContactId())) {
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                Bundle bundleStranger = new Bundle();
                bundleStranger.putInt("CONTACT_DETAIL_TYPE", 4);
                bundleStranger.putString("name", contact.getName());
                bundleStranger.putString("lc_avatar", contact.getLastChangeAvatar());
                bundleStranger.putString("STRANGER_PHONE_NUMBER", contact.getJidNumber());
                intent.putExtras(bundleStranger);
                activity.startIntent(intent, true);
            } else if ("-2".equals(contact.getContactId())) {
                // Registers the number as a non-contact when no chat room exists for it, before
                // opening the detail screen by number.
                if (application.getContactManager().getChatRoom(contact.getJidNumber()) == null) {
                    application.getContactManager().addNonContact(contact, false);
                }
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                Bundle bundleStranger = new Bundle();
                bundleStranger.putInt("CONTACT_DETAIL_TYPE", 1);
                bundleStranger.putString("number", contact.getJidNumber());
                intent.putExtras(bundleStranger);
                activity.startIntent(intent, true);
            } else {
                Intent intent = new Intent(activity, ContactDetailActivity.class);
                Bundle bundleContact = new Bundle();
                bundleContact.putInt("CONTACT_DETAIL_TYPE", 1);
                bundleContact.putString("number_id", contact.getNumberId());
                intent.putExtras(bundleContact);
                activity.startIntent(intent, true);
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ReactionUserViewHolder holder, int position) {
            try {
                final Contact contact = users.get(position);
                // Everyone except the current user gets an avatar built from the contact at the
                // small avatar size. The current user gets their own avatar, with the placeholder
                // text cleared.
                if (TextUtils.isEmpty(myNumber) || !myNumber.equals(contact.getJidNumber())) {
                    // display avatar default
                    int avatarDimen = (int) application.getResources().getDimension(R.dimen.avatar_small_size);
                    application.getCallManager().setAvatarFromContact(holder.avatarView,
                            holder.avatarText, contact, avatarDimen);
                } else {
                    // display avatar for user
                    if (holder.avatarText != null) {
                        holder.avatarText.setText("");
                    }
                    application.getCallManager().setMyAvatar(holder.avatarView, application.getAccountManager().getCurrentUser());
                }
                // set name
                holder.nameText.setText(contact.getName());
                // The listener is attached again on every bind, so a recycled row always opens the
                // contact it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContactClicked(contact);
                    }
                });
            } catch (Exception e) {
                LogHelper.logInfo(ReactionListDialogFragment.TAG, "onBindViewHolder", e);
            }
        }

        @NonNull
        @Override
        public ReactionUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for correct layout params, without attaching, as
            // RecyclerView requires.
            View convertView = inflater.inflate(R.layout.item_reaction_holder, parent, false);
            return new ReactionUserViewHolder(convertView);
        }
    }
}
