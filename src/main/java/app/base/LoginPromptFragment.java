/*
 * Abstract base for tabs that combines the same loading, message and retry overlay with a prompt
 * shown to anonymous users, and every overlay method here checks its views for null. A subclass
 * either inflates the overlay with attachEmptyView or reuses one from its own layout with
 * bindEmptyView. It then calls setupLoginView with a root view that contains the login block. When
 * the account is anonymous, the prompt is shown, its text is picked by the concrete fragment type,
 * and the fragment registers with EventDispatcher so that onLoggedIn can hide it. The loginShown
 * flag controls whether becoming visible sends a login impression event, and onDestroyView
 * unregisters the listener.
 */
package app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.home.WapHomeFragment;
import com.jalrolix.mocha.module.melrotor.fragment.MelroTorFragment;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.callhistory.CallHistoryFragment;

import app.profile.HomeContactsFragment;
import app.profile.HomeGroupsFragment;

import java.util.HashMap;
import java.util.Map;

import app.chat2.ThreadListFragment;

import app.util3.ControllerHelper;

import app.callbacks.StartListener;

import app.helper.EventDispatcher;

public abstract class LoginPromptFragment extends Fragment implements StartListener {

    private Context context;
    private EmptyRetryListener listener;
    private View emptyView;
    private TextView emptyTextView;
    private ImageView retryButton;
    private TextView retryText1;
    private TextView retryText2;
    protected ProgressLoading progressView;

    /**
     * This is true only after setupLoginView has taken the anonymous branch, and it is reset by
     * onLoggedIn. Impression tracking reads it.
     */
    protected boolean loginShown;
    private ApplicationController appController;
    private View loginView;
    private ImageView loginThumb;
    private TextView loginContent;
    private RoundTextView loginButton;

    public interface EmptyRetryListener {
        void onRetry();
    }

    /**
     * With no view attached or bound yet, this and the other state methods do nothing.
     */
    protected void hideEmptyView() {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    protected void showEmptyMessage(String message) {
        if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
        if (progressView != null) progressView.setVisibility(View.GONE);
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(message);
        }
        if (retryButton != null) retryButton.setVisibility(View.GONE);
        if (retryText1 != null) retryText1.setVisibility(View.GONE);
        if (retryText2 != null) retryText2.setVisibility(View.GONE);
    }

    protected void showLoading() {
        if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        if (emptyTextView != null) emptyTextView.setVisibility(View.GONE);
        if (retryButton != null) retryButton.setVisibility(View.GONE);
        if (retryText1 != null) retryText1.setVisibility(View.GONE);
        if (retryText2 != null) retryText2.setVisibility(View.GONE);
    }

    protected void showRetry() {
        if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
        if (progressView != null) progressView.setVisibility(View.GONE);
        if (emptyTextView != null) emptyTextView.setVisibility(View.GONE);
        if (retryButton != null) retryButton.setVisibility(View.VISIBLE);
        if (retryText1 != null) retryText1.setVisibility(View.VISIBLE);
        if (retryText2 != null) retryText2.setVisibility(View.VISIBLE);
    }

    /**
     * This is called through the listener registered in setupLoginView. Clearing loginShown stops
     * later tab switches from logging impressions.
     */
    @Override
    public void onLoggedIn() {
        if (loginView != null) loginView.setVisibility(View.GONE);
        loginShown = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // setupLoginView and the thumbnail load both use appController, so this fragment must be
        // attached before setupLoginView is called.
        appController = ApplicationController.getInstance();
        this.context = context;
    }

    protected void attachEmptyView(LayoutInflater inflater, RecyclerView root, EmptyRetryListener listener) {
        this.listener = listener;
        emptyView = inflater.inflate(R.layout.view_empty, null);
        progressView = emptyView.findViewById(R.id.empty_progress);
        emptyTextView = emptyView.findViewById(R.id.empty_text);
        retryButton = emptyView.findViewById(R.id.empty_retry_button);
        retryText1 = emptyView.findViewById(R.id.empty_retry_text1);
        retryText2 = emptyView.findViewById(R.id.empty_retry_text2);
        ViewGroup parent = (ViewGroup) root.getParent();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(emptyView, params);
        // Any view missing from the inflated layout stays null and is skipped by the guards, so a
        // layout without a retry button still shows its loading and message states.
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginPromptFragment.this.listener != null) {
                        showLoading();
                        LoginPromptFragment.this.listener.onRetry();
                    }
                }
            });
        }
        // trường hợp Fragment dc tạo -> hiện thị trạng thái loading
        showLoading();
    }

    // Uses an empty-state layout that is already part of the fragment's view.
    protected void bindEmptyView(@NonNull View view, EmptyRetryListener listener) {
        // The view is not added to any parent here; it must already be in the fragment's hierarchy
        // and contain the empty-state ids.
        this.emptyView = view;
        this.listener = listener;
        progressView = view.findViewById(R.id.empty_progress);
        emptyTextView = view.findViewById(R.id.empty_text);
        retryButton = view.findViewById(R.id.empty_retry_button);
        retryText1 = view.findViewById(R.id.empty_retry_text1);
        retryText2 = view.findViewById(R.id.empty_retry_text2);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginPromptFragment.this.listener != null) {
                        showLoading();
                        LoginPromptFragment.this.listener.onRetry();
                    }
                }
            });
        }
        // Both attach paths start in the loading state, so the subclass calls showEmptyMessage,
        // showRetry or hideEmptyView once its data arrives.
        showLoading();
    }

    /**
     * rootView must contain llViewLogin, ivThumbLogin and tvContentLogin, and the button is looked
     * up inside llViewLogin. For logged-in accounts none of these views are read, so their fields
     * stay null.
     */
    protected void setupLoginView(LayoutInflater inflater, ViewGroup parent, View rootView) {
        if (appController.getAccountManager().isAnonymousLogin()) {
            loginView = rootView.findViewById(R.id.llViewLogin);
            loginThumb = rootView.findViewById(R.id.ivThumbLogin);
            loginContent = rootView.findViewById(R.id.tvContentLogin);
            loginButton = loginView.findViewById(R.id.btnLogin);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseSlidingFragmentActivity activity = (BaseSlidingFragmentActivity) getActivity();
                    if (activity != null) {
                        // This uses the same category that is sent with impression events.
                        activity.launchLogin(getLoginCategory());
                    }
                }
            });
            // Consumes clicks so they do not reach the content below the login view
            loginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Registering here is what lets onLoggedIn run. The listener is removed in
            // onDestroyView.
            EventDispatcher.getInstance().addLoginListener(this);
            loginView.setVisibility(View.VISIBLE);
            loginButton.setText(context.getString(R.string.login));
            updateLoginPrompt();
            loginShown = true;
        } else {
            loginShown = false;
        }
    }

    private void updateLoginPrompt() {
        // The first matching type wins. For example, a CallHistoryFragment gets login_call, while
        // a subclass matching none of these types keeps whatever text the layout defines.
        if (this instanceof ThreadListFragment) {
            loginContent.setText(context.getString(R.string.login_inbox));
        } else if (this instanceof CallHistoryFragment) {
            loginContent.setText(context.getString(R.string.login_call));
        } else if (this instanceof HomeContactsFragment) {
            loginContent.setText(context.getString(R.string.login_contact));
        } else if (this instanceof HomeGroupsFragment) {
            loginContent.setText(context.getString(R.string.login_group));
        } else if (this instanceof MelroTorFragment) {
            loginContent.setText(context.getString(R.string.login_my_viettel));
        } else if (this instanceof WapHomeFragment) {
            loginContent.setText(context.getString(R.string.login_tab_wap));
        }
        com.bumptech.glide.Glide.with(appController).load(R.drawable.thumb_login).into(loginThumb);
    }

    /**
     * Subclasses return the category passed to launchLogin and sent as login_impression_category.
     */
    protected abstract String getLoginCategory();

    @Override
    public void onDestroyView() {
        // This runs on every view teardown, whether or not setupLoginView registered the fragment,
        // and it runs before the superclass call.
        EventDispatcher.getInstance().removeLoginListener(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // An impression is logged each time the hint becomes true while the prompt is shown. For
        // example, leaving the tab and returning to it logs a second login_impression.
        if (isVisibleToUser) {
            if (loginShown) {
                Map<String, Object> eventParameters = new HashMap<>();
                eventParameters.put("login_impression_category", getLoginCategory());
                ControllerHelper.trackEvent(appController, "login_impression", eventParameters);
            }
        }
    }
}
