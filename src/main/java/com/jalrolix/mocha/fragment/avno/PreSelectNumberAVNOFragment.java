/*
 * Shows up to three AVNO number entries passed in as arguments, plus one action button whose role
 * depends on whether the account already holds an AVNO number. The list goes in through
 * newInstance under "info" and is read back in onCreateView. It is drawn into the rows in
 * onResume, so the rows refresh each time the fragment comes back to the front. With a number
 * stored, the button asks for confirmation, deletes the number via AvnoManager, blanks it in the
 * saved user info and closes the host activity; without one, it opens AVNOActivity. The host
 * activity, application and resources are cached in onAttach and used by every later step.
 */
package com.jalrolix.mocha.fragment.avno;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.callbacks.ResponseListener;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.helper.AvnoManager;
import app.feed.model.ContentEntry;
import app.util3.LogHelper;

public class PreSelectNumberAVNOFragment extends Fragment {
    private static final String logTag = "PreSelectNumberAVNOFragment";
    private BaseSlidingFragmentActivity activity;
    private ApplicationController appController;
    private Resources resources;
    Unbinder unbinder;
    @BindView(R.id.tvTitle1)
    TextView tvTitle1;
    @BindView(R.id.tvDesc1)
    TextView tvDesc1;
    @BindView(R.id.rl1)
    LinearLayout rl1;
    @BindView(R.id.tvTitle2)
    TextView tvTitle2;
    @BindView(R.id.tvDesc2)
    TextView tvDesc2;
    @BindView(R.id.rl2)
    LinearLayout rl2;
    @BindView(R.id.tvTitle3)
    TextView tvTitle3;
    @BindView(R.id.tvDesc3)
    TextView tvDesc3;
    @BindView(R.id.rl3)
    LinearLayout rl3;
    @BindView(R.id.tvView)
    RoundTextView tvView;
    /**
     * Null until onCreateView reads the arguments, and it stays null if the "info" extra is
     * missing or has the wrong type.
     */
    private ArrayList<ContentEntry> numberInfoList;

    /**
     * Row n is made visible and filled only when the list has at least n entries. For example, 2
     * entries fill rows 1 and 2 and leave row 3 as the layout set it. Each entry's name goes to
     * the title and its author to the description.
     */
    private void updateViews() {
        if (numberInfoList.size() >= 1) {
            rl1.setVisibility(View.VISIBLE);
            ContentEntry item = numberInfoList.get(0);
            tvTitle1.setText(item.getName());
            tvDesc1.setText(item.getAuthor());
        }

        if (numberInfoList.size() >= 2) {
            rl2.setVisibility(View.VISIBLE);
            ContentEntry item = numberInfoList.get(1);
            tvTitle2.setText(item.getName());
            tvDesc2.setText(item.getAuthor());
        }

        if (numberInfoList.size() >= 3) {
            rl3.setVisibility(View.VISIBLE);
            ContentEntry item = numberInfoList.get(2);
            tvTitle3.setText(item.getName());
            tvDesc3.setText(item.getAuthor());
        }

        // The label is re-read from the account on every call, so a number deleted or bought
        // elsewhere flips the label on the next resume.
        if (!TextUtils.isEmpty(appController.getAccountManager().getAvnoNumber())) {
            tvView.setText(resources.getString(R.string.avno_delete_number));
        } else {
            tvView.setText(resources.getString(R.string.avno_buy_number));
        }
    }

    /**
     * Stores the list as a Serializable under "info", the key onCreateView reads back; keeping it
     * in the arguments lets it survive when the fragment is recreated.
     */
    public static PreSelectNumberAVNOFragment newInstance(ArrayList<ContentEntry> data) {
        PreSelectNumberAVNOFragment fragment = new PreSelectNumberAVNOFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The back arrow hands off to the host's own back handling, and the overflow button is hidden.
     */
    private void setupActionBar(View view) {
        ImageView ivBack = view.findViewById(R.id.ab_back_btn);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        EllipsisTextView tvTitle = view.findViewById(R.id.ab_title);
        tvTitle.setText(resources.getString(R.string.avno_number_mocha));

        ImageView ivMore = view.findViewById(R.id.ab_more_btn);
        ivMore.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseSlidingFragmentActivity; any other host throws a
        // ClassCastException here.
        activity = (BaseSlidingFragmentActivity) getActivity();
        appController = (ApplicationController) activity.getApplication();
        resources = appController.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pre_select_number_avno, container, false);
        // Binding must come before anything touches the @BindView fields; the returned Unbinder is
        // kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, rootView);
        if (getArguments() != null) {
            // The unchecked cast is wrapped so that a bad payload is logged instead of crashing;
            // the list then stays null and the next check handles it.
            try {
                numberInfoList = (ArrayList<ContentEntry>) getArguments().getSerializable("info");
            } catch (Exception e) {
                LogHelper.logInfo(logTag, "Exception", e);
            }
        }
        // Without a list the screen shows an error toast and backs out, but the view is still
        // built and returned.
        if (numberInfoList == null) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            activity.onBackPressed();
        }
        setupActionBar(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawing here rather than in onCreateView means the rows and the button label are rebuilt
        // on every return to this screen.
        updateViews();
    }

    /**
     * Uses the same stored-number test as the label, so the action always matches the visible
     * text.
     */
    @OnClick(R.id.tvView)
    public void onViewClicked() {
        if (!TextUtils.isEmpty(appController.getAccountManager().getAvnoNumber())) {
            DialogConfirm dialogConfirm = new DialogConfirm(activity, true);
            dialogConfirm.setMessageText(String.format(resources.getString(R.string.avno_msg_delete_number), appController.getAccountManager().getAvnoNumber()));
            dialogConfirm.setPositiveText(resources.getString(R.string.ok));
            dialogConfirm.setNegativeText(resources.getString(R.string.cancel));
            dialogConfirm.setPositiveCallback(new Callback2<Object>() {
                @Override
                public void onResult(Object result) {
                    // Progress is shown before the request, and both outcomes dismiss it.
                    activity.showProgress("", R.string.loading);
                    AvnoManager.getInstance(appController).deleteAvnoNumber(appController.getAccountManager().getAvnoNumber(), new ResponseListener() {
                        @Override
                        public void onSuccess(String msg) {
                            activity.dismissProgress();
                            activity.showToastAlert(msg);
                            // On success the server message is shown and the number is blanked in
                            // the stored user info, so later checks treat the account as having
                            // none; then the host activity closes.
                            UserInfo2 userInfo2 = appController.getAccountManager().getUserInfo();
                            userInfo2.setAvnoNumber("");
                            appController.getAccountManager().updateUserInfo(userInfo2);
                            activity.finish();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            activity.dismissProgress();
                            activity.showToastAlert(msg);
                        }
                    });
                }
            });
            dialogConfirm.show();
        } else {
            // Without a number, the tap opens AVNOActivity with int extra "data" set to 2.
            Intent intent = new Intent(activity, AVNOActivity.class);
            intent.putExtra("data", 2);
            activity.startActivity(intent);
        }

    }
}
