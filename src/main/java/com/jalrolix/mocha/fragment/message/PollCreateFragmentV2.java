/*
 * Runs the poll-creation screen for a message thread: the user types a poll name, builds answer
 * options, and taps the toolbar's next action to pass the name and options to
 * PollMessageActivity.openPollSettings. One list, shared by the fragment and OptionAdapter, mixes
 * option Strings with the addMarker placeholder, whose presence decides whether an add row or the
 * inline add input is shown. Row clicks travel holder to adapter to fragment, and each link is set
 * only while attached, so clicks after detach or teardown are ignored. Views must be bound in
 * onCreateView before initViews touches them.
 */
package com.jalrolix.mocha.fragment.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.PollMessageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.holder.BaseFragment;
import adapters.BaseRecyclerAdapter;

import app.util3.AppUtils;

public class PollCreateFragmentV2 extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.et_add)
    EditText etAdd;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.rec_options)
    RecyclerView recOptions;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.ll_add_vote)
    LinearLayout llAddVote;
    Unbinder unbinder;
    /**
     * Set in onCreate and cleared in onDestroyView, so it refers to the fragment only between
     * those calls.
     */
    @SuppressLint("StaticFieldLeak")
    private static PollCreateFragmentV2 instance;
    private OptionAdapter optionAdapter;
    private ThreadModel thread;
    private int threadId;
    private String currentUser;
    /**
     * Toolbar views found in setupToolbar; onClick tells the back and next actions apart by
     * comparing the clicked view against these references.
     */
    private View backButton;
    private TextView agreeText;
    // Placeholder item in the option list that is shown as the "add option" row
    private Object addMarker;
    /**
     * Each String is one option, and addMarker, when present, becomes the add row; the same list
     * object is passed to the adapter after every change.
     */
    private ArrayList<Object> options;

    /**
     * The thread id travels in the arguments Bundle so onCreate can read it back, including after
     * the fragment is recreated.
     */
    public static PollCreateFragmentV2 newInstance(int threadId) {
        Bundle args = new Bundle();
        args.putInt("thread_id", threadId);

        PollCreateFragmentV2 fragment = new PollCreateFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dereferences bound views, so it must run after ButterKnife.bind; the list starts with only
     * the placeholder, so a fresh screen shows just the add row.
     */
    private void initViews() {
        setupToolbar();

        options = new ArrayList<>();

        options.add(addMarker);

        // The adapter keeps a fragment reference so its holders can forward remove and add clicks
        // back here.
        optionAdapter = new OptionAdapter(mActivity);
        optionAdapter.setFragment(this);
        optionAdapter.setItems(options);

        recOptions.setAdapter(optionAdapter);
        recOptions.setNestedScrollingEnabled(true);
        recOptions.setLayoutManager(new LinearLayoutManager(mActivity));

        ((ApplicationController) (mActivity.getApplication())).getCallManager().setMyAvatar(ivAvatar, ((ApplicationController) (mActivity.getApplication())).getAccountManager().getCurrentAccount());

        // Posted so focus and the soft keyboard are requested after layout; by then unbinding may
        // have set etName to null, in which case nothing happens.
        etName.post(new Runnable() {
            @Override
            public void run() {
                if (etName == null) return;
                etName.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(etName, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Autoboxed to Integer 1, the value getItemViewType matches to choose the add row.
        addMarker = 1;
        // Falls back to 0 when no arguments were set.
        threadId = getArguments() != null ? getArguments().getInt("thread_id") : 0;
        thread = mApplication.getMessageManager().findThreadByThreadId(threadId);
        currentUser = mApplication.getAccountManager().getCurrentUserId();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll_create_v2, container, false);
        // Binding must come before initViews, which reads the bound fields.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the inline input and appends the placeholder again, so the add row reappears below the
     * existing options.
     */
    @OnClick(R.id.iv_close)
    public void onIvCloseClicked() {
        llAddVote.setVisibility(View.GONE);
        options.add(addMarker);
        optionAdapter.setItems(options);
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        // Order matters: hideKeyboard reads etAdd, which unbind sets to null, and the adapter's
        // fragment link is cut before unbinding so later row clicks cannot reach a fragment
        // without views.
        instance = null;
        hideKeyboard();
        optionAdapter.setFragment(null);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Rejects blank input, then rejects text that matches an existing option after trimming and
     * lowercasing; with options ["Tea"], the input " tea " becomes "tea" on both sides and is
     * refused. Accepted text is stored as typed, untrimmed, at the end of the list.
     */
    @OnClick(R.id.tv_add)
    public void onTvAddClicked() {
        if (etAdd.getText() == null || etAdd.getText().toString().trim().length() <= 0) {
            mActivity.showToast(R.string.poll_detail_notify_enter_vote);
            return;
        }
        String textAdd = etAdd.getText().toString();

        for (int i = 0; i < options.size(); i++) {
            Object textCheck = options.get(i);
            if (textCheck instanceof String && ((String) textCheck).trim().toLowerCase().equals(textAdd.trim().toLowerCase())) {
                mActivity.showToast(R.string.poll_detail_notify_exist_vote);
                return;
            }
        }

        if (!options.contains(textAdd)) {
            etAdd.setText("");
            options.add(textAdd);
            optionAdapter.setItems(options);
        } else {
            mActivity.showToast(R.string.poll_detail_notify_exist_vote);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles the two toolbar actions that setupToolbar registers with this fragment.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            mActivity.onBackPressed();
        }
        if (view == agreeText) {
            // A poll needs a non-blank name and at least two options, and the size limit is one
            // higher while the placeholder is in the list. So ["A", marker] (size 2) is refused
            // and ["A", "B", marker] (size 3) passes; without the marker, ["A", "B"] passes.
            if (etName.getText() != null && etName.getText().toString().trim().length() > 0) {
                if (options.contains(addMarker)) {
                    if (options.size() <= 2) {
                        mActivity.showToast(R.string.poll_create_notify_please_add_the_option);
                        return;
                    }
                } else {
                    if (options.size() <= 1) {
                        mActivity.showToast(R.string.poll_create_notify_please_add_the_option);
                        return;
                    }
                }
                // Drops the placeholder so only option Strings are sent on; the name goes
                // untrimmed, and the host activity is cast to PollMessageActivity, so this path
                // needs that host.
                ArrayList<String> opts = new ArrayList<>();
                for (int i = 0; i < options.size(); i++) {
                    Object op = options.get(i);
                    if (op instanceof String) {
                        opts.add((String) op);
                    }
                }

                ((PollMessageActivity) mActivity).openPollSettings(threadId, etName.getText().toString(), opts);
            } else {
                mActivity.showToast(R.string.poll_create_notify_please_enter_name);
            }


        }

    }

    /**
     * Replaces the activity toolbar content with the poll layout, sets the title and next label,
     * hides the status line, and routes back and next clicks to onClick.
     */
    @SuppressLint("InflateParams")
    private void setupToolbar() {
        mActivity.setCustomViewToolBar(getLayoutInflater().inflate(R.layout.ab_vote_detail, null));

        TextView titleTV = mActivity.getToolBarView().findViewById(R.id.ab_title);
        TextView status_textTv = mActivity.getToolBarView().findViewById(R.id.ab_status_text);
        backButton = mActivity.getToolBarView().findViewById(R.id.ab_back_btn);
        agreeText = mActivity.getToolBarView().findViewById(R.id.ab_agree_text);
        titleTV.setText(R.string.poll_create_title);
        agreeText.setText(R.string.next);
        agreeText.setTextColor(ContextCompat.getColor(mApplication, R.color.videoColorSelect));
        status_textTv.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);
    }

    /**
     * Shows the shared options list with two row types, OptionHolder for option text and
     * AddOptionHolder for the placeholder.
     */
    static class OptionAdapter extends BaseRecyclerAdapter<Object, LinearLayoutManager, RecyclerView.ViewHolder> {

        @Nullable
        private PollCreateFragmentV2 fragment;

        OptionAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public int getItemViewType(int position) {
            // The add-option placeholder (1) gets its own row type
            if (AppUtils.isEqualSafe(items.get(position), 1)) {
                return 1;
            }
            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType != 1) {
                return new OptionHolder(inflater, parent);
            } else {
                return new AddOptionHolder(inflater, parent);
            }
        }

        void setFragment(@Nullable PollCreateFragmentV2 fragment) {
            this.fragment = fragment;
        }

        /**
         * The holder's bindData gets the whole list plus the position and picks its own item.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BaseHolder) {
                ((BaseHolder) holder).bindData(items, position);
            }
        }

        static class AddOptionHolder extends BaseRecyclerAdapter.BaseHolder {

            @Nullable
            private OptionAdapter adapter;

            AddOptionHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                super(layoutInflater.inflate(R.layout.item_poll_create_add_option, parent, false));
            }

            @OnClick(R.id.root_item_poll_create)
            public void onViewClicked() {
                // adapter is null while the row is detached from the window, so such clicks do
                // nothing.
                if (this.adapter != null) {
                    this.adapter.onAddOptionClicked();
                }
            }

            void setAdapter(@Nullable OptionAdapter adapter) {
                this.adapter = adapter;
            }
        }

        static class OptionHolder extends BaseRecyclerAdapter.BaseHolder {
            @BindView(R.id.tv_option_name)
            TextView tvOptionName;

            /**
             * Text of the bound option, sent as the removal key when the close icon is tapped.
             */
            private String optionText;
            @Nullable
            private OptionAdapter adapter;

            OptionHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                super(layoutInflater.inflate(R.layout.item_poll_create_option, parent, false));
            }

            @OnClick(R.id.iv_close)
            public void onViewClicked() {
                if (this.adapter != null) {
                    this.adapter.onRemoveOption(this.optionText);
                }
            }

            @Override
            public void bindData(ArrayList<Object> list, int position) {
                super.bindData(list, position);

                Object op = list.get(position);
                // Items that are not Strings leave the previous text and optionText unchanged.
                if (op instanceof String) {
                    optionText = (String) op;
                    tvOptionName.setText(optionText);
                }
            }

            void setAdapter(@Nullable OptionAdapter adapter) {
                this.adapter = adapter;
            }
        }

        /**
         * Holders get the adapter link on attach and lose it on detach, so only visible rows route
         * clicks back.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof OptionHolder) {
                ((OptionHolder) holder).setAdapter(this);
            } else if (holder instanceof AddOptionHolder) {
                ((AddOptionHolder) holder).setAdapter(this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof OptionHolder) {
                ((OptionHolder) holder).setAdapter(null);
            } else if (holder instanceof AddOptionHolder) {
                ((AddOptionHolder) holder).setAdapter(null);
            }
        }

        /**
         * Forwards to the fragment unless onDestroyView has already called setFragment(null).
         */
        void onRemoveOption(String option) {
            if (this.fragment != null) {
                this.fragment.removeOption(option);
            }
        }

        void onAddOptionClicked() {
            if (this.fragment != null) {
                this.fragment.showAddVoteInput();
            }
        }
    }

    /**
     * Swaps the add row for the inline input: the placeholder leaves the list, so the row count
     * drops by one, and focus and the keyboard move to etAdd.
     */
    private void showAddVoteInput() {
        llAddVote.setVisibility(View.VISIBLE);
        options.remove(addMarker);
        optionAdapter.setItems(options);
        etAdd.requestFocus();
        showAddKeyboard();
    }

    /**
     * ArrayList.remove(Object) drops the first equal element; additions through onTvAddClicked
     * never create two option Strings equal after normalising.
     */
    private void removeOption(String option) {
        options.remove(option);
        optionAdapter.setItems(options);
    }


    /**
     * getSystemService can return null, hence the guard.
     */
    private void showAddKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(etAdd, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The window token comes from etAdd, so this must run while etAdd is still bound.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etAdd.getWindowToken(), 0);
        }
    }
}
