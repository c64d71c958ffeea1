/*
 * Shows one poll from a chat thread and lets the user vote, add options and change the poll's pin,
 * push or closed status. The poll is fetched from the server by PollManager when the view is
 * created, and it arrives back in this fragment's onSuccess or onError. onSuccess fills the vote
 * adapter, and it records the voted option titles and all option titles as the baseline. Taps on
 * options change votes only in local memory, where selectedOptions is compared with that baseline
 * to decide how to color Save. The Save button sends any newly added options first and then the
 * vote. A static reference to the live instance lets the nested voter pages read the current user
 * id.
 */
package com.jalrolix.mocha.fragment.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.message.MessageManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.VoteAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.AuthBottomSheetDialog;
import com.jalrolix.mocha35.R;

import app.chat.room.PollManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.holder.BaseFragment;

import constants.MessageEnums;

import org.json.JSONException;

import adapter.ContactAdapter2;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.dialog.BottomSheetMenuDialog;
import app.dialog.Callback2;
import app.dialog.ResultCallback;
import app.dialog.DialogConfirm;

import app.callbacks.ViewItemListener;

import app.helper.NetworkUtils;
import app.helper.TimeUtils;

import app.viettel.game.ApiCallback;

import app.util4.ScreenUtil;

/**
 * Serves as the ApiCallback for the initial poll load and as the click listener for the toolbar
 * back button, the Save button and the more button.
 */
public class PollDetailFragmentV2 extends BaseFragment implements ApiCallback<Poll>, View.OnClickListener {

    private boolean isPollUpdate = false;
    /**
     * Items handed to the VoteAdapter: PollItem entries, plus an optional trailing "ADD_POLL"
     * string marker. The marker is taken out while the add-option input is visible and put back
     * when the input closes.
     */
    private ArrayList<Object> adapterItems;
    /**
     * Titles of the options the user had voted for when the poll loaded. Selections are compared
     * by title, not by item id.
     */
    private ArrayList<String> originalSelectedOptions;
    /**
     * Rebuilt from each item's isVoted flag on every option tap and every Save press.
     */
    private ArrayList<String> selectedOptions;

    /**
     * Server-side item ids the user had voted for at load time. They are sent along with the new
     * selection in votePoll.
     */
    private ArrayList<String> votedOptions;

    private final boolean isFirstLoad;

    /**
     * Titles present at load. submitNewOptions uses them to tell locally added options apart from
     * existing ones, and it sends them to the server as well.
     */
    private final ArrayList<String> originalOptionTexts;

    /**
     * Cleared and refilled on every submitNewOptions call.
     */
    private final ArrayList<String> newOptionTexts;

    /**
     * Both toolbar views are matched by identity in onClick, so they must be the same instances
     * that setupToolbar found.
     */
    private View backButton;
    private TextView agreeText;

    private String currentUserId;

    @BindView(R.id.progress_loading)
    ProgressLoading progressLoading;

    @BindView(R.id.empty_layout)
    LinearLayout emptyLayout;

    @BindView(R.id.rec_poll)
    RecyclerView recPoll;

    @BindView(R.id.frame_content)
    NestedScrollView frameContent;

    @BindView(R.id.frame_empty)
    LinearLayout frameEmpty;

    @BindView(R.id.ll_expire)
    LinearLayout llExpire;

    @BindView(R.id.ll_anonymous)
    LinearLayout llAnonymous;

    @BindView(R.id.ll_add_vote)
    LinearLayout llAddVote;

    @BindView(R.id.tv_poll_name)
    TextView tvPollName;

    @BindView(R.id.tv_poll_status)
    TextView tvPollStatus;

    @BindView(R.id.tv_poll_owner)
    TextView tvPollOwner;

    @BindView(R.id.tv_expire)
    TextView tvExpire;

    @BindView(R.id.empty_progress)
    ProgressLoading emptyProgress;

    @BindView(R.id.empty_retry_button)
    ImageView emptyRetryButton;

    @BindView(R.id.empty_retry_text1)
    TextView emptyRetryText1;

    @BindView(R.id.empty_retry_text2)
    TextView emptyRetryText2;

    @BindView(R.id.empty_text)
    TextView emptyText;

    @BindView(R.id.et_add)
    EditText etAdd;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.iv_more)
    ImageView ivMore;

    @BindView(R.id.iv_poll)
    ImageView ivPoll;

    @BindView(R.id.tv_add)
    TextView tvAdd;

    /**
     * False only when the poll's choice type is 1. In that case voting for an option clears the
     * user's other votes first.
     */
    private boolean allowMultipleChoice;

    /**
     * Null from creation until onSuccess assigns the server result. A successful status change
     * later replaces it.
     */
    private Poll poll;

    private ThreadModel threadModel;

    private String pollId;

    private VoteAdapter voteAdapter;

    /**
     * The voter breakdown sheet currently shown, if any. Opening a new one dismisses the previous
     * one first.
     */
    @Nullable
    private PollDetailDialogFragment optionDialog;

    /**
     * True between onSaveInstanceState and the next onResume. onDestroyView skips dismissing the
     * sheet during that window.
     */
    boolean isStateSaved;

    /**
     * Flags recorded by the load callbacks: set when a load starts, and cleared or set again when
     * it succeeds or fails.
     */
    private boolean isLoading;

    private boolean hasError;

    /**
     * Set once the user adds an option locally. It keeps Save in the active color and routes Save
     * through submitNewOptions before the vote.
     */
    private boolean hasAddedOption;

    /**
     * Created in onCreate and given to the adapter in setupView, so onCreate must run first.
     */
    private PollOptionListener optionListener;

    Unbinder unbinder;

    /**
     * Set in onCreate and cleared in onDestroyView. PollVoteFragment reads currentUserId through
     * it, so the voter pages need this fragment to be alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static PollDetailFragmentV2 sInstance;

    /**
     * isFirstLoad and the two option-text lists are final, so the no-argument constructor used by
     * newInstance fills them.
     */
    public PollDetailFragmentV2() {
        isFirstLoad = false;
        originalOptionTexts = new ArrayList<>();
        newOptionTexts = new ArrayList<>();
    }

    /**
     * Forwards adapter events to the fragment through a weak reference. Once the fragment has been
     * collected, every event is dropped.
     */
    private static class PollOptionListener implements PollOptionCallback {
        WeakReference<PollDetailFragmentV2> activityRef;

        PollOptionListener(PollDetailFragmentV2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onOptionSelected(PollItem option) {
            final PollDetailFragmentV2 fragment = activityRef.get();
            if (fragment != null) {
                fragment.onOptionSelected(option);
            }
        }

        @Override
        public void onAddOptionRequested() {
            final PollDetailFragmentV2 fragment = activityRef.get();
            if (fragment != null) {
                fragment.showAddOptionInput();
            }
        }

        @Override
        public void onOptionDetailRequested(final PollItem option) {
            final PollDetailFragmentV2 fragment = activityRef.get();
            if (fragment != null) {
                fragment.showOptionDialog(option);
            }
        }
    }

    /**
     * Toggles the current user's vote on the tapped option in local state only. Tapping a voted
     * option removes the vote. In single-choice mode, voting for a new option first removes the
     * user's vote from every other item. After the change it refreshes the totals and the list,
     * recounts distinct voters for the status line, and decides the Save color.
     */
    private void onOptionSelected(PollItem option) {

        String userId = application.getAccountManager().getCurrentUserId();

        if (option.isVoted()) {
            option.updateVoter(false, userId);
        } else  {
            if (allowMultipleChoice) {
                option.updateVoter(true, userId);
            } else {
                for (PollItem pollItem : poll.getItems()) {
                    if (pollItem.isVoted()) {
                        pollItem.updateVoter(false, userId);
                    }
                }
                option.updateVoter(true, userId);
            }
        }
        updateTotalVotes();

        voteAdapter.notifyDataSetChanged();

        // Distinct voter ids across all options shown. For example, A with voters [u1,u2] and B
        // with voters [u2,u3] gives 3.
        Map<String, String> uniqueMap = new HashMap<>();

        if (poll != null) {

            ArrayList<Object> adapterItems = voteAdapter.getItems();
            for (int i = 0; i < adapterItems.size(); i++) {
                Object item = adapterItems.get(i);
                if (item instanceof PollItem) {
                    PollItem shownOption = (PollItem) item;
                    for (int j = 0; j < shownOption.getVoters().size(); j++) {
                        String voterId = shownOption.getVoters().get(j);
                        uniqueMap.put(voterId, "");
                    }
                }
            }
        }

        tvPollStatus.setText(String.format(getString(R.string.poll_detail_status), TimeUtils.formatDateTime(poll.getCreatedTime(), getResources()), uniqueMap.size() + ""));

        selectedOptions = new ArrayList<>();
        for (PollItem pollItem : poll.getItems()) {
            if (pollItem.isVoted()) {
                selectedOptions.add(pollItem.getTitle());
            }
        }

        // Save turns active when the selection differs from the loaded one or an option was added.
        // Original [A] and selected [B] have the same size, but B is not in the original, so Save
        // is active. Original [A] and selected [A] with no added option gives the normal color. A
        // different count, such as [A,B] against [A], is active at once.
        if (selectedOptions.size() == originalSelectedOptions.size()) {
            boolean add = false;
            for (String selectedOption : selectedOptions) {
                if (!originalSelectedOptions.contains(selectedOption)) {
                    add = true;
                }
            }
            if (hasAddedOption || add) {
                this.agreeText.setTextColor(ContextCompat.getColor(ApplicationController.getInstance(), R.color.videoColorSelect));
            } else {
                this.agreeText.setTextColor(ContextCompat.getColor(ApplicationController.getInstance(), R.color.videoColorNormal));
            }
        } else {
            this.agreeText.setTextColor(ContextCompat.getColor(ApplicationController.getInstance(), R.color.videoColorSelect));
        }
    }

    /**
     * Opens a bottom sheet with one tab per option, starting on the tapped one. Nothing opens in
     * room chats. The tab index comes from the option's position in poll.getItems(), which is the
     * same list the sheet builds its pages from.
     */
    private void showOptionDialog(PollItem option) {
        if (threadModel.isRoomChat()) {
            return;
        }
        if (optionDialog != null) {
            optionDialog.dismiss();
        }
        optionDialog = PollDetailDialogFragment.newInstance(poll, poll.getItems().indexOf(option));
        if (optionDialog != null) {
            optionDialog.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Removes the first "ADD_POLL" marker so the add row disappears while the text input bar is
     * shown. The input is then focused before the keyboard is requested.
     */
    private void showAddOptionInput() {
        adapterItems.remove("ADD_POLL");
        voteAdapter.setItems(adapterItems);
        llAddVote.setVisibility(View.VISIBLE);
        etAdd.requestFocus();
        showKeyboard();
    }

    /**
     * Builds an HTML snippet for Html.fromHtml with the label in the first font color and the
     * value in the second. The two spans are joined by a space.
     */
    private String formatColoredPair(String left, String right) {
        String leftColored = String.format("<font color=\"#6D6D6D\">%s </font>", left);
        String rightColored = String.format("<font color=\"#f26522\">%s</font>", right);
        return leftColored + " " + rightColored;
    }

    private static PollDetailFragmentV2 getInstance() {
        return sInstance;
    }

    /**
     * Reads the thread id, poll id and update flag from the arguments. The thread id is 0 when
     * there are no arguments. The current user is added to the thread's member ids if missing,
     * which changes the shared ThreadModel's list.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        int threadId = getArguments() != null ? getArguments().getInt("thread_id") : 0;
        pollId = getArguments() != null ? getArguments().getString("poll_detail_id") : null;
        isPollUpdate = getArguments() != null && getArguments().getBoolean("poll_update");
        threadModel = application.getMessageManager().getThreadById(threadId);
        currentUserId = application.getAccountManager().getCurrentUserId();
        if (!threadModel.getMemberIds().contains(currentUserId)) {
            threadModel.getMemberIds().add(currentUserId);
        }
        optionListener = new PollOptionListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before setupView, because it touches bound views and starts the
        // load.
        View view = inflater.inflate(R.layout.fragment_poll_detail_v2, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the static instance first, so voter pages no longer reach this fragment. The keyboard
     * is hidden before unbind, because hideKeyboard reads etAdd. Dismissing the sheet is skipped
     * after state is saved.
     */
    @Override
    public void onDestroyView() {
        sInstance = null;
        hideKeyboard();
        ChatActivity.pollReengMessage = null;
        if (optionDialog != null && !isStateSaved) optionDialog.dismissAllowingStateLoss();
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.empty_retry_button)
    public void onEmptyRetryButtonClicked() {
        loadPoll();
    }

    /**
     * Records the failure even when the view is already gone. progressLoading is null after
     * unbind, so in that case it returns early. Offline, it shows the retry button and hint;
     * online, it shows the empty text instead.
     */
    @Override
    public void onError(String s) {
        isLoading = false;
        hasError = true;
        if (progressLoading == null) return;
        progressLoading.setVisibility(View.GONE);
        showEmptyFrame();
        if (!NetworkUtils.isConnected(activity)) {
            showRetryButtons();
            hideEmptyText();
        } else {
            showEmptyText();
            hideRetryButtons();
        }
    }

    /**
     * Hides the input bar and restores the add row only if adding is enabled or the user owns the
     * poll. This matches the rule used in onSuccess, apart from the closed check.
     */
    @OnClick(R.id.iv_close)
    public void onIvCloseClicked() {
        llAddVote.setVisibility(View.GONE);
        if (poll.getEnableAddVote() == 1 || poll.getOwnerId().equals(currentUserId)) adapterItems.add("ADD_POLL");
        voteAdapter.setItems(adapterItems);
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * These keys must match the ones read in onCreate.
     */
    public static PollDetailFragmentV2 newInstance(String pollId, int threadId, boolean isPollUpdate) {
        Bundle args = new Bundle();
        args.putString("poll_detail_id", pollId);
        args.putBoolean("poll_update", isPollUpdate);
        args.putInt("thread_id", threadId);
        PollDetailFragmentV2 fragment = new PollDetailFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        isStateSaved = true;
    }

    /**
     * Rejects empty or whitespace-only input. The typed text is kept untrimmed. A title that
     * matches an existing one after upper-casing is refused, so "Pizza" blocks "PIZZA". A new item
     * gets a temporary id from the current time in milliseconds, is appended to the poll's items
     * and is shown first in the list. It exists only locally until Save sends its text through
     * submitNewOptions.
     */
    @OnClick(R.id.tv_add)
    public void onTvAddClicked() {
        if (etAdd.getText() == null || etAdd.getText().toString().trim().length() <= 0) {
            activity.showToastOnUi(R.string.poll_detail_notify_enter_vote);
            return;
        }
        String optionText = etAdd.getText().toString();
        boolean added = true;
        for (PollItem pollItem : poll.getItems()) {
            if (AppUtils.isEqualSafe(pollItem.getTitle().toUpperCase(), optionText.toUpperCase())) {
                added = false;
                break;
            }
        }
        if (added) {
            hasAddedOption = true;
            etAdd.setText("");
            PollItem item = new PollItem();
            item.setItemId(String.valueOf(System.currentTimeMillis()));
            item.setTitle(optionText);
            poll.addItem(item);
            adapterItems.add(0, item);
            voteAdapter.setItems(adapterItems);
            this.agreeText.setTextColor(ContextCompat.getColor(ApplicationController.getInstance(), R.color.videoColorSelect));
        } else {
            activity.showToastOnUi(R.string.poll_detail_notify_exist_vote);
        }
    }

    /**
     * Bottom sheet listing who voted for each option, with one pager tab per option. It works on
     * the Poll passed in through its arguments.
     */
    public static class PollDetailDialogFragment extends BottomSheetDialogFragment {

        @BindView(R.id.tab_layout)
        TabLayout tabLayout;
        @BindView(R.id.view_pager)
        ViewPager viewPager;

        Unbinder unbinder;
        private Poll poll;
        private int initialPosition;

        /**
         * Position is the index in poll.getItems() of the tab to open first.
         */
        private static PollDetailDialogFragment newInstance(Poll poll, int position) {
            Bundle args = new Bundle();
            args.putSerializable("POLL_OBJECT", poll);
            args.putInt("POLL_POSITION", position);
            PollDetailDialogFragment fragment = new PollDetailDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Keeps titles and fragments in two parallel lists, where index i in both is page i. All
         * pages are added before the adapter is attached.
         */
        private static class PollPagerAdapter extends FragmentStatePagerAdapter {

            private final ArrayList<String> titles = new ArrayList<>();

            private final ArrayList<Fragment> fragments = new ArrayList<>();

            PollPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            void addPage(String title, Fragment fragment) {
                titles.add(title);
                fragments.add(fragment);
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        }

        /**
         * Reads the poll and start tab back from the arguments. The tab defaults to 0 when there
         * are no arguments.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            poll = getArguments() != null ? (Poll) (getArguments().getSerializable("POLL_OBJECT")) : null;
            initialPosition = getArguments() != null ? getArguments().getInt("POLL_POSITION") : 0;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AuthBottomSheetDialog dialog = new AuthBottomSheetDialog(getContext(), getTheme());
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    try {
                        FrameLayout bottomSheet = dialog.findViewById(com.jalrolix.mocha35.R.id.design_bottom_sheet);
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        dialog.setExpanded(true);
                    } catch (Exception e) {
                        LogHelper.logDebug("PollDetailFragmentV2", "show: Can not expand", e);
                    }
                }
            });
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_dialog_poll_detail, container, false);
            unbinder = ButterKnife.bind(this, view);
            setupTabs();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        /**
         * After the first layout, the sheet's height is fixed to the smaller of 350dp and half the
         * screen height. For example, at density 3, 350dp is 1050 px, and on a 1920 px screen half
         * is 960, so the height becomes 960. The peek height is set to 0 with the state expanded,
         * so the sheet opens fully at that height.
         */
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // once: the new layout params lay the sheet out again, which would call this again
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    FrameLayout bottomSheet = (FrameLayout) ((AuthBottomSheetDialog) getDialog()).findViewById(com.jalrolix.mocha35.R.id.design_bottom_sheet);
                    if (bottomSheet != null) {
                        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                        layoutParams.height = Math.min(AppUtils.dpToPx(350.0F), ScreenUtil.getScreenHeight(getActivity()) / 2);
                        bottomSheet.setLayoutParams(layoutParams);
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        behavior.setPeekHeight(0);
                    }
                }
            });
        }

        /**
         * Tab titles show the option title and its voter count, for example "Yes (3)". With three
         * or fewer options, the tabs are fixed and fill the width; otherwise the layout's tab mode
         * is kept. setupWithViewPager runs after the adapter is set, so the tabs are created from
         * the page titles.
         */
        private void setupTabs() {
            PollPagerAdapter pagerAdapter = new PollPagerAdapter(getChildFragmentManager());
            for (PollItem option : poll.getItems()) {
                pagerAdapter.addPage(option.getTitle() + " (" + option.getVoters().size() + ")", PollVoteFragment.newInstance(option));
            }
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(initialPosition);
            if (poll.getItems().size() <= 3) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            tabLayout.setupWithViewPager(viewPager);
        }

        /**
         * One pager page listing the contacts who voted for a single option.
         */
        public static class PollVoteFragment extends BaseFragment {

            Unbinder unbinder;
            @BindView(R.id.rec_vote)
            RecyclerView recVote;
            @BindView(R.id.tv_empty)
            TextView tvEmpty;
            private PollItem pollOption;

            public static PollVoteFragment newInstance(PollItem pollItem) {
                Bundle args = new Bundle();
                args.putSerializable("POLL_ITEM", pollItem);
                PollVoteFragment fragment = new PollVoteFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                pollOption = (PollItem) (getArguments() != null ? getArguments().getSerializable("POLL_ITEM") : null);
            }

            @Nullable
            @Override
            public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.fragment_poll_vote, container, false);
                unbinder = ButterKnife.bind(this, view);
                setupVoteList();
                return view;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                unbinder.unbind();
            }

            /**
             * Resolves the option's voter ids through the contact manager. The entry whose phone
             * number equals the host fragment's current user id is renamed to the "you" string,
             * which requires PollDetailFragmentV2's static instance to be set. With no voters, the
             * empty label shows over an empty list. Row clicks are ignored.
             */
            private void setupVoteList() {

                ArrayList<Contact> contacts;
                if (AppUtils.isNotEmptyList(pollOption.getVoters())) {
                    tvEmpty.setVisibility(View.GONE);
                    contacts = ApplicationController.getInstance().getContactManager().getContactsByNumbers(pollOption.getVoters());
                    for (Contact contact : contacts) {
                        if (AppUtils.isEqualSafe(contact.getPhoneNumber(), PollDetailFragmentV2.getInstance().currentUserId)) {
                            contact.setName(getString(R.string.you));
                        }
                    }
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                    contacts = new ArrayList<>();
                }

                ContactAdapter2 pollAdapter = new ContactAdapter2(ApplicationController.getInstance(), contacts, new ViewItemListener() {
                    @Override
                    public void onViewClick(View view, Object item, int clickPosition) {

                    }
                }, 8);
                recVote.setAdapter(pollAdapter);
                recVote.setLayoutManager(new LinearLayoutManager(activity));
            }
        }
    }

    /**
     * Callbacks the VoteAdapter raises for option taps, the add row and detail requests.
     * PollOptionListener implements them.
     */
    public interface PollOptionCallback {
        void onOptionSelected(PollItem option);

        void onAddOptionRequested();

        void onOptionDetailRequested(PollItem option);
    }

    /**
     * Puts a custom toolbar into the host activity and keeps its back and Save views for onClick.
     * Save starts in the normal color; onOptionSelected and onTvAddClicked later switch it to the
     * active color.
     */
    @SuppressLint("InflateParams")
    private void setupToolbar() {
        View toolbarView = getLayoutInflater().inflate(R.layout.ab_vote_detail, null);
        activity.setCustomViewToolBar(toolbarView);
        TextView textView = activity.getToolBar().findViewById(R.id.ab_title);
        TextView subTitle = activity.getToolBar().findViewById(R.id.ab_status_text);
        backButton = activity.getToolBar().findViewById(R.id.ab_back_btn);
        agreeText = activity.getToolBar().findViewById(R.id.ab_agree_text);
        textView.setText(R.string.poll_detail_title);
        subTitle.setText(ApplicationController.getInstance().getMessageManager().getThreadSubtitle(threadModel));
        agreeText.setText(R.string.save);
        agreeText.setTextColor(ContextCompat.getColor(ApplicationController.getInstance(), R.color.videoColorNormal));
        backButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    /**
     * The toolbar must come first, because loadPoll hides the Save view. The adapter gets a null
     * poll and a total of 0 here, and onSuccess supplies the real data.
     */
    private void setupView() {
        setupToolbar();
        adapterItems = new ArrayList<>();
        voteAdapter = new VoteAdapter(application);
        voteAdapter.setListener(optionListener);
        voteAdapter.setPoll(poll);
        voteAdapter.setThread(threadModel);
        updateTotalVotes();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(application.getResources().getDrawable(R.drawable.xml_divider_item_decoration));
        recPoll.setLayoutManager(new LinearLayoutManager(activity));
        recPoll.addItemDecoration(itemDecoration);
        recPoll.setNestedScrollingEnabled(false);
        recPoll.setAdapter(voteAdapter);
        loadPoll();
        ivMore.setVisibility(View.GONE);
    }

    /**
     * Hides the content, the empty frame and Save, then shows the spinner until PollManager calls
     * back onSuccess or onError on this fragment. The thread id is sent as -1 when there is no
     * thread model.
     */
    private void loadPoll() {
        isLoading = true;
        hideEmptyFrame();
        agreeText.setVisibility(View.GONE);
        frameContent.setVisibility(View.GONE);
        progressLoading.setVisibility(View.VISIBLE);
        PollManager pollManager = PollManager.getInstance(application);
        pollManager.loadPollFromServer(pollId, this, threadModel == null ? -1 : threadModel.getId());
    }

    /**
     * These helpers check for null because bound views are nulled by unbind, and load callbacks
     * may arrive after the view is destroyed.
     */
    private void showEmptyFrame() {
        if (frameEmpty == null)
            return;
        frameEmpty.setVisibility(View.VISIBLE);
    }

    private void hideEmptyFrame() {
        if (frameEmpty == null)
            return;
        frameEmpty.setVisibility(View.GONE);
    }

    private void showEmptyText() {
        if (emptyText == null)
            return;
        emptyText.setVisibility(View.VISIBLE);
    }

    private void hideEmptyText() {
        if (emptyText == null)
            return;
        emptyText.setVisibility(View.GONE);
    }

    private void showRetryButtons() {
        if (emptyRetryButton == null || emptyRetryText2 == null)
            return;
        emptyRetryButton.setVisibility(View.VISIBLE);
        emptyRetryText2.setVisibility(View.VISIBLE);
    }

    private void hideRetryButtons() {
        if (emptyRetryButton == null || emptyRetryText2 == null)
            return;
        emptyRetryButton.setVisibility(View.GONE);
        emptyRetryText2.setVisibility(View.GONE);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it to open.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(etAdd, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etAdd.getWindowToken(), 0);
        }
    }

    /**
     * Returns early if the view was already destroyed, leaving poll unset. Otherwise it resets the
     * vote baselines from the server result and builds the adapter items. It then fills the owner,
     * expiry, anonymous and status rows, and locks Save when the poll is closed.
     */
    @Override
    public void onSuccess(String s, Poll result) throws JSONException {
        isLoading = false;
        hasError = false;
        if (progressLoading == null) return;
        progressLoading.setVisibility(View.GONE);

        poll = result;
        ArrayList<PollItem> options = poll.getItems();

        votedOptions = new ArrayList<>();
        originalSelectedOptions = new ArrayList<>();

        // The server reports voted options by item id, and these ids are what votePoll receives as
        // the previous votes.
        votedOptions.addAll(poll.getVotedOptionIds());
        originalOptionTexts.clear();

        if (AppUtils.isNotEmptyList(options)) {
            for (PollItem option : options) {
                // Removes repeated voter ids within one option, keeping first-seen order. For
                // example, [u1,u2,u1] becomes [u1,u2], so counts and voter pages are not inflated.
                ArrayList<String> uniqueUserIds = new ArrayList<>();
                ArrayList<String> userIds = option.getVoters();
                for (int i = 0; i < userIds.size(); i++) {
                    if (!uniqueUserIds.contains(userIds.get(i))) {
                        uniqueUserIds.add(userIds.get(i));
                    }
                }
                option.setVoters(uniqueUserIds);
                originalOptionTexts.add(option.getTitle());
                // The local voted flag is derived only from whether the item id is in the server's
                // voted list.
                option.setVoted(votedOptions.contains(option.getItemId()));
                if (option.isVoted()) {
                    originalSelectedOptions.add(option.getTitle());
                }
            }
        }

        // Sorts the list returned by getItems() by voter count, highest first. Collections.sort is
        // stable, so ties keep server order; counts 1,3,3 become 3,3,1 with the two 3s unchanged
        // in order. showOptionDialog indexes into this same list.
        Collections.sort(options, new Comparator<PollItem>() {
            @Override
            public int compare(PollItem o1, PollItem o2) {
                if (o1.getVoters().size() > o2.getVoters().size()) {
                    return -1;
                } else if (o1.getVoters().size() < o2.getVoters().size()) {
                    return 1;
                }
                return 0;
            }
        });

        // A choice type of 1 means single choice; any other value allows multiple choices.
        allowMultipleChoice = poll.getChoiceType() != 1;
        adapterItems.addAll(options);
        // The add row appears only on an open poll, and only when adding is enabled for members or
        // the current user owns the poll.
        if (poll.getClosed() != 1 && (poll.getEnableAddVote() == 1 || poll.getOwnerId().equals(currentUserId))) {
            adapterItems.add("ADD_POLL");
        }
        voteAdapter.setItems(adapterItems);
        voteAdapter.setPoll(poll);

        updateTotalVotes();

        // The owner is shown as "you" for the current user, and otherwise by contact name looked
        // up from the owner id.
        if (AppUtils.isEqualSafe(result.getOwnerId(), currentUserId)) {
            tvPollOwner.setText(String.format(getString(R.string.poll_detail_creator), getString(R.string.you)));
        } else {
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(result.getOwnerId());
            tvPollOwner.setText(String.format(getString(R.string.poll_detail_creator), application.getContactManager().getNamesText(userIds)));
        }

        // An end time of zero or less means the poll has no expiry, so the row is hidden.
        if (poll.getEndTime() <= 0) {
            llExpire.setVisibility(View.GONE);
        } else {
            llExpire.setVisibility(View.VISIBLE);
            tvExpire.setText(Html.fromHtml(formatColoredPair(getString(R.string.poll_detail_notify_expire)+": ", TimeUtils.formatDateTime(result.getEndTime(), getResources()))));
        }

        if (poll.getAnonymous() == 0) {
            llAnonymous.setVisibility(View.GONE);
        } else {
            llAnonymous.setVisibility(View.VISIBLE);
        }

        // dem userID duy nhat
        Map<String, String> uniqueMap = new HashMap<>();

        if (poll != null) {

            ArrayList<Object> adapterItems = voteAdapter.getItems();
            for (int i = 0; i < adapterItems.size(); i++) {
                Object item = adapterItems.get(i);
                if (item instanceof PollItem) {
                    PollItem option = (PollItem) item;
                    for (int j = 0; j < option.getVoters().size(); j++) {
                        String userId = option.getVoters().get(j);
                        uniqueMap.put(userId, "");
                    }
                }
            }
        }
        // With no voters, only the creation time is shown. Otherwise the status format adds the
        // distinct voter count.
        if (uniqueMap.size() == 0) {
            tvPollStatus.setText(TimeUtils.formatDateTime(poll.getCreatedTime(), getResources()));
        } else {
            tvPollStatus.setText(String.format(getString(R.string.poll_detail_status), TimeUtils.formatDateTime(poll.getCreatedTime(), getResources()), uniqueMap.size() + ""));
        }
        tvPollName.setText(poll.getTitle());
        agreeText.setVisibility(View.VISIBLE);
        frameContent.setVisibility(View.VISIBLE);
        application.getMessageManager().refreshThread(threadModel.getId());
        // A closed poll turns Save into a disabled "closed" label with no click listener, and
        // hides the more button.
        if (poll.getClosed() == 1) {
            this.agreeText.setText(activity.getResources().getString(R.string.poll_closed));
            this.agreeText.setTextColor(ContextCompat.getColor(activity, R.color.videoColorDisSelect));
            this.agreeText.setEnabled(false);
            this.agreeText.setOnClickListener(null);// neu poll da close

            this.ivMore.setVisibility(View.GONE);//tat chuc nang more
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * Back leaves the screen. Save shows a loading dialog, snapshots the voted titles, and then
     * either sends added options (which continues into the vote) or votes directly. More opens a
     * menu whose ids match buildMoreMenuItems.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            activity.onBackPressed();
        } else if (view == agreeText) {
            activity.showMessageDialog("", getString(R.string.loading));

            selectedOptions = new ArrayList<>();
            for (PollItem pollItem : poll.getItems()) {
                if (pollItem.isVoted()) {
                    selectedOptions.add(pollItem.getTitle());
                }
            }

            // kiem tra thay doi
            if (hasAddedOption) {
                submitNewOptions();
            } else {
                submitVote();
            }
        } else if (view == ivMore) {
            BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(activity, true);
            dialog.setItems(buildMoreMenuItems());
            dialog.setListener(new ResultCallback() {
                @Override
                public void onResult(int id, Object extraData) {
                    switch (id) {
                        // Pin toggle. In a private group only an admin may pin or unpin. When the
                        // thread already has non-empty pinned content, the user must confirm
                        // before the poll is pinned. After confirming, the thread's pin is cleared
                        // and the thread is saved.
                        case 646:
                            if (poll.getPinStatus() == 1) {
                                if (threadModel.isPrivateGroup() && !threadModel.isAdmin()) {
                                    activity.showToastOnUi(R.string.poll_pin_in_private_group);
                                } else {
                                    changePollStatus(0);
                                }
                            } else if (poll.getPinStatus() == 0) {
                                if (threadModel.isPrivateGroup() && !threadModel.isAdmin()) {
                                    activity.showToastOnUi(R.string.poll_pin_in_private_group);
                                    return;
                                }
                                if (threadModel.getPinMessage() != null && !TextUtils.isEmpty(threadModel.getPinMessage().getContent())) {
                                    DialogConfirm dialogConfirm = new DialogConfirm(activity, true);
                                    dialogConfirm.setMessage(activity.getResources().getString(R.string.poll_change_pin));
                                    dialogConfirm.setPositiveLabel(
                                            activity.getResources().getString(R.string.poll_pin_this_survey)
                                    );
                                    dialogConfirm.setNegativeLabel(
                                            activity.getResources().getString(R.string.no)
                                    );
                                    dialogConfirm.setPositiveListener(new Callback2<Object>() {
                                        @Override
                                        public void onResult(Object result) {
                                            changePollStatus(1);
                                            application.getMessageManager().updatePinMessage(threadModel, null, activity, true);
                                            threadModel.setPinMessage("");
                                            application.getMessageManager().updateThread(threadModel);
                                        }
                                    });
                                    dialogConfirm.show();
                                } else {
                                    changePollStatus(1);
                                }
                            }
                            break;
                        // 647 pushes the poll to the top and 648 closes it after a confirmation;
                        // these are actions 2 and 3 of changePollStatus.
                        case 647:
                            changePollStatus(2);
                            break;
                        case 648:
                            DialogConfirm dialogConfirm = new DialogConfirm(activity, true);
                            dialogConfirm.setTitle(
                                    activity.getResources().getString(R.string.poll_title_close_survey)
                            );
                            dialogConfirm.setMessage(
                                    activity.getResources().getString(R.string.poll_msg_close_survey)
                            );
                            dialogConfirm.setNegativeLabel(
                                    activity.getResources().getString(R.string.cancel)
                            );
                            dialogConfirm.setPositiveLabel(
                                    activity.getResources().getString(R.string.poll_close)
                            );
                            dialogConfirm.setPositiveListener(new Callback2<Object>() {
                                @Override
                                public void onResult(Object result) {
                                    changePollStatus(3);
                                }
                            });
                            dialogConfirm.show();
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Collects non-blank titles that were not present at load, and sends them together with the
     * original titles. On success, each returned item is removed from the local list and appended
     * again. The merged result is posted as a poll message, and submitVote then runs with the
     * selection already captured.
     */
    private void submitNewOptions() {
        newOptionTexts.clear();
        for (PollItem option : poll.getItems()) {
            String optionText = option.getTitle();
            if (AppUtils.isBlank(optionText))
                continue;
            if (originalOptionTexts.contains(optionText))
                continue;
            newOptionTexts.add(optionText);
        }
        PollManager.getInstance(application).addPollOptions(threadModel.getServerId(), poll.getPollId(), originalOptionTexts, newOptionTexts, threadModel.isRoomChat(), new ApiCallback<Poll>() {

            @Override
            public void onSuccess(String s, Poll result) throws JSONException {

                for (int i = 0; i < result.getItems().size(); i++) {
                    PollItem option = result.getItems().get(i);
                    poll.getItems().remove(option);
                    poll.getItems().add(option);
                }
                saveVoteResults(result);
                submitVote();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String s) {
                activity.dismissProgress();
                try {
                    // A reply of "418" shows the expired-poll message. Text that is not a number
                    // throws inside the try and ends up with the generic error, like any other
                    // code.
                    if (Integer.valueOf(s) == 418) {
                        Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.poll_detail_expire), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * When the selection has the same size as at load: if it is unchanged and nothing was added,
     * the user sees a toast (no selection, or same as last time) and nothing is sent. If only
     * options were added, the screen closes without a vote, since submitNewOptions already saved
     * them. A changed selection or a different size goes on to vote. For example, original [A] and
     * selected [] votes with an empty id list.
     */
    private void submitVote() {
        if (selectedOptions.size() == originalSelectedOptions.size()) {
            boolean add = false;
            for (String selectedOption : selectedOptions) {
                if (!originalSelectedOptions.contains(selectedOption)) {
                    add = true;
                }
            }
            if (!hasAddedOption && !add) {
                if (selectedOptions.size() == 0) {
                    activity.showToastOnUi(R.string.poll_detail_notify_please_select_the_option);
                } else {
                    activity.showToastOnUi(R.string.poll_detail_notify_your_answer_is_the_same_as_the_last_time_you_voted);
                }
                activity.dismissProgress();
                return;
            }
            if (!add){
                activity.dismissProgress();
                activity.onBackPressed();
                return;
            }
        }

        // Selected titles are mapped back to item ids by matching each item's title.
        ArrayList<String> optionIds = new ArrayList<>();
        for (PollItem option : poll.getItems()) {
            if (selectedOptions.contains(option.getTitle())) {
                optionIds.add(option.getItemId());
            }
        }

        PollManager.getInstance(application).votePoll(poll.getPollId(), optionIds, votedOptions, threadModel.isRoomChat(), new ApiCallback<Poll>() {
            @Override
            public void onSuccess(String s, Poll result) throws JSONException {
                activity.dismissProgress();
                MessageManager messageManager = ApplicationController.getInstance().getMessageManager();

                // Runs off the main thread. It scans the thread's messages from newest to oldest
                // and deletes the first one whose file id equals the poll id; if none is found,
                // the older poll message is removed through the manager. It then posts a fresh
                // poll message and records its id. The screen is closed right away without waiting
                // for this work.
                application.getExecutor().execute(() -> {
                    boolean isCanUpdate = false;
                    for (int i = threadModel.getAllMessages().size() - 1; i >= 0; i--) {
                        ChatMessage2 chatMessage = threadModel.getAllMessages().get(i);
                        if (chatMessage.getFileId() != null && chatMessage.getFileId().equals(result.getPollId())) {
                            threadModel.getAllMessages().remove(i);
                            messageManager.deleteMessage(threadModel, chatMessage);
                            isCanUpdate = true;
                            break;
                        }
                    }
                    if (!isCanUpdate) {
                        messageManager.removeOldPollMessage(threadModel, poll);
                    }
                    ChatMessage2 voteMessage = messageManager.createPollMessage(threadModel, result, false, false);
                    // The map keeps the highest message id per poll. With poll→40 stored, a new id
                    // of 55 replaces it, while 30 leaves 40 in place.
                    HashMap<String, Integer> threadMessages = threadModel.getPollMessageIds();
                    if (threadMessages.containsKey(voteMessage.getFileId())) {
                        int miliSecond = threadMessages.get(voteMessage.getFileId());
                        if (miliSecond < voteMessage.getId()) {
                            threadMessages.put(voteMessage.getFileId(), voteMessage.getId());
                        }
                    } else {
                        threadMessages.put(voteMessage.getFileId(), voteMessage.getId());
                    }
                    messageManager.notifyNewMessage(voteMessage, threadModel);
                });
                activity.onBackPressed();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String s) {
                activity.dismissProgress();
                try {
                    if (Integer.valueOf(s) == 418) {
                        Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.poll_detail_expire), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ApplicationController.getInstance(), ApplicationController.getInstance().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG).show();
                }
            }
        }, threadModel == null ? -1 : threadModel.getId());
    }

    /**
     * Sums each item's getVoteCount, not the voter list sizes, and gives 0 while poll is still
     * null before the load returns. The adapter receives the total.
     */
    private void updateTotalVotes() {
        int totalVotes = 0;
        if (poll != null && poll.getItems() != null) {
            for (PollItem item : poll.getItems()) {
                totalVotes += item.getVoteCount();
            }
        }
        voteAdapter.setTotalVotes(totalVotes);
    }

    /**
     * Posts a poll message built from the result, then updates the thread's poll-id-to-message-id
     * map with the same keep-the-highest rule used after a vote.
     */
    private void saveVoteResults(final Poll result) {
        MessageManager messageManager = ApplicationController.getInstance().getMessageManager();
        ChatMessage2 voteMessage = messageManager.createPollMessage(threadModel, result, false, true);
        HashMap<String, Integer> threadMessages = threadModel.getPollMessageIds();
        if (threadMessages.containsKey(voteMessage.getFileId())) {
            int miliSecond = threadMessages.get(voteMessage.getFileId());
            if (miliSecond < voteMessage.getId()) {
                threadMessages.put(voteMessage.getFileId(), voteMessage.getId());
            }
        } else {
            threadMessages.put(voteMessage.getFileId(), voteMessage.getId());
        }
        messageManager.notifyNewMessage(voteMessage, threadModel);
    }

    /**
     * hien thi cac su menu more
     */
    private ArrayList<TextPayload> buildMoreMenuItems() {
        // The ids 646, 647 and 648 must match the cases handled in onClick. The first label reads
        // "unpin" or "pin" depending on the current pin status.
        ArrayList<TextPayload> items = new ArrayList<>();
        items.add(new TextPayload(
                getString(poll.getPinStatus() == 1 ?
                        R.string.poll_setting_unpin_survey : R.string.poll_setting_pin_survey),
                R.drawable.ic_bottom_pin,
                null,
                646));
        items.add(new TextPayload(getString(R.string.poll_push_to_top), R.drawable.ic_bottom_push_top, null, 647));
        items.add(new TextPayload(getString(R.string.poll_close), R.drawable.ic_bottom_close, null, 648));
        return items;
    }

    // action: 0 unpin, 1 pin, 2 push to top, 3 close
    private void changePollStatus(int action) {
        // Shows progress, which is dismissed only in onComplete; onError just shows a toast. On
        // success, it inserts a local outgoing poll_action message from the current user into the
        // thread, with text built by PollManager for the action and the file id set to the poll
        // id. It then adopts the returned poll and shows the toast matching the action.
        activity.showProgress("", R.string.loading);
        PollManager.getInstance(application).setPollStatus(
                threadModel, poll.getPollId(), action,
                new ApiCallback<Poll>() {
                    @Override
                    public void onSuccess(String response, Poll pollResults) throws JSONException {
                        PollManager pollManager = PollManager.getInstance(application);
                        ChatMessage2 chatMessage = new ChatMessage2();
                        chatMessage.setSender(application.getAccountManager().getCurrentUserId());
                        chatMessage.setChatMode(2);
                        chatMessage.setThreadId(threadModel.getId());
                        chatMessage.setDirection(MessageEnums.MessageDirection.send);
                        chatMessage.setTime(TimeUtils.getCurrentTime());
                        chatMessage.setMessageType(MessageEnums.MessageType.poll_action);
                        chatMessage.setText(pollManager.buildPollActionMessage(action, application.getAccountManager().getCurrentUserId(), "", pollResults));
                        chatMessage.setFileId(pollResults.getPollId());
                        application.getMessageManager().insertMessage(threadModel, chatMessage);
                        application.getMessageManager().notifyNewMessage(chatMessage, threadModel);
                        poll = pollResults;
                        if (action == 0) {
                            activity.showToastOnUi(R.string.poll_unpinned_survey_success);
                        } else if (action == 1) {
                            activity.showToastOnUi(R.string.poll_pinned_survey_success);
                        } else if (action == 2) {
                            activity.showToastOnUi(R.string.poll_pushed_to_top);
                        } else if (action == 3) {
                            activity.showToastOnUi(R.string.poll_close_survey_success);
                        }
                    }

                    @Override
                    public void onComplete() {
                        activity.dismissProgress();
                    }

                    @Override
                    public void onError(String s) {
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                    }
                });
    }
}
