/*
 * Shows the firewall on/off setting: a button whose label names the action it would take, and a
 * description whose HTML links become in-app actions. onActivityCreated reads the mode from
 * PREF_SECURITY_FIREWALL_MODE, where "1" means enabled. A click flips the label at once and sends
 * the opposite mode to SecurityBackend. Only on success are the new mode stored and
 * firewallEnabled flipped; on error the label is restored from the unchanged flag.
 */
package com.jalrolix.mocha.module.security.fragment;

import org.greenrobot.eventbus.EventBus;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrolix.mocha35.R;

import app.holder.BaseFragment;

import app.state.ProgressState;

import org.json.JSONException;

import app.common.imageutil.PrefsStore;

import app.security2.SecurityBackend;

import app.viettel.game.ApiCallback;

public class FirewallSettingFragment extends BaseFragment {
    @BindView(R.id.button_setting)
    TextView btnSetting;
    @BindView(R.id.tv_description)
    TextView tvDesc;

    /**
     * Mirrors the stored mode and changes only after the backend confirms a switch.
     */
    private boolean firewallEnabled;
    private Unbinder unbinder;

    private void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan urlSpan) {
        // The new spans reuse the link's range and flags, so they cover exactly the same text.
        int start = strBuilder.getSpanStart(urlSpan);
        int end = strBuilder.getSpanEnd(urlSpan);
        int flags = strBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Tapping the link posts a ProgressState (checked, index 1) on the default
                // EventBus instead of opening the URL; whatever subscribes to that event handles
                // it.
                final ProgressState progressState = new ProgressState();
                progressState.setChecked(true);
                progressState.setIndex(1);
                EventBus.getDefault().post(progressState);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.home_tab_security));
        strBuilder.setSpan(color, start, end, flags);
        // Removing the URLSpan keeps the link's own URL handling from firing as well.
        strBuilder.removeSpan(urlSpan);
    }

    private void setHtmlWithLinks(TextView textViewHTML, String text) {
        CharSequence sequence = Html.fromHtml(text);

        // Copied into a SpannableStringBuilder so spans can be added and removed; getSpans over
        // the full length collects every link.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        textViewHTML.setText(strBuilder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_security_firewall_setting;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String mode = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
        // Any stored value other than "1", including a missing one, counts as disabled. The label
        // offers the opposite action, so an enabled firewall shows security_disable.
        firewallEnabled = "1".equals(mode);
        btnSetting.setText(firewallEnabled ? R.string.security_disable : R.string.security_enable);

        // Without LinkMovementMethod, the ClickableSpans in the text view would not receive taps.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        setHtmlWithLinks(tvDesc, activity.getString(R.string.security_firewall_setting_desc));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls btnSetting and tvDesc, which is why onError checks btnSetting before
        // using it.
        unbinder.unbind();
    }

    @Override
    public String getScreenName() {
        return "FirewallSettingFragment";
    }

    @OnClick(R.id.button_setting)
    public void onSettingClick() {
        // Example: with the firewall off, the button reads security_enable. A click shows
        // security_disable and sends "1"; on success "1" is stored and the flag becomes true.
        int txtId = firewallEnabled ? R.string.security_enable : R.string.security_disable;
        btnSetting.setText(txtId);
        activity.showProgress("", R.string.processing);
        SecurityBackend.getInstance().setFirewallMode(firewallEnabled ? "0" : "1",
                new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String msisdn, String result) throws JSONException {
                        // The mode is worked out before the flag flips, because flipping first
                        // would store the old mode.
                        String mode = firewallEnabled ? "0" : "1";
                        PrefsStore.create(activity).putString("PREF_SECURITY_FIREWALL_MODE", mode);
                        firewallEnabled = !firewallEnabled;
                    }

                    @Override
                    public void onComplete() {
                        // Closes the progress dialog opened before the request.
                        activity.dismissProgress();
                    }

                    @Override
                    public void onError(String error) {
                        activity.showToastAlert(error);
                        if (btnSetting != null)
                            btnSetting.setText(firewallEnabled ? R.string.security_disable : R.string.security_enable);
                    }
                });
    }
}
