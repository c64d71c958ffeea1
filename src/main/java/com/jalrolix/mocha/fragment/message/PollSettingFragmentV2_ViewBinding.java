/*
 * Links each bound view field of PollSettingFragmentV2 to its view in an inflated layout and
 * clears those links again. The constructor looks up each view by resource id, checked against the
 * field's type. unbind sets the same fields to null and drops the fragment reference. It can run
 * only once per instance, after the fragment's onCreateView has bound it.
 */
package com.jalrolix.mocha.fragment.message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.jalrolix.mocha35.R;

public class PollSettingFragmentV2_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind, so it is non-null exactly while the bindings
     * are live.
     */
    private PollSettingFragmentV2 target;

    @UiThread
    public PollSettingFragmentV2_ViewBinding(PollSettingFragmentV2 target, View source) {
        this.target = target;

        // Each lookup is required and typed: the string names the field in the error raised when
        // the id is missing from the layout or the view has another type.
        target.llAllowsMultipleOptions = Utils.findRequiredViewAsType(source, R.id.ll_allows_multiple_options, "field 'llAllowsMultipleOptions'", LinearLayout.class);
        target.tbAllowsMultipleOptions = Utils.findRequiredViewAsType(source, R.id.tb_allows_multiple_options, "field 'tbAllowsMultipleOptions'", SwitchButton.class);
        target.tbBallot = Utils.findRequiredViewAsType(source, R.id.tb_ballot, "field 'tbBallot'", SwitchButton.class);
        target.llAllowMoreOptions = Utils.findRequiredViewAsType(source, R.id.ll_allow_more_options, "field 'llAllowMoreOptions'", LinearLayout.class);
        target.tbAllowMoreOptions = Utils.findRequiredViewAsType(source, R.id.tb_allow_more_options, "field 'tbAllowMoreOptions'", SwitchButton.class);
        target.tvInfoAllowMoreOptions = Utils.findRequiredViewAsType(source, R.id.tv_info_allow_more_options, "field 'tvInfoAllowMoreOptions'", TextView.class);
        target.tbSurveyTimeLimits = Utils.findRequiredViewAsType(source, R.id.tb_survey_time_limits, "field 'tbSurveyTimeLimits'", SwitchButton.class);
        target.tvInfoAllowsMultipleOptions = Utils.findRequiredViewAsType(source, R.id.tv_info_allows_multiple_options, "field 'tvInfoAllowsMultipleOptions'", TextView.class);
        target.tvInfoBallot = Utils.findRequiredViewAsType(source, R.id.tv_info_ballot, "field 'tvInfoBallot'", TextView.class);
        target.tvInfoSurveyTimeLimits = Utils.findRequiredViewAsType(source, R.id.tv_info_survey_time_limits, "field 'tvInfoSurveyTimeLimits'", TextView.class);
        target.tbPinSurvey = Utils.findRequiredViewAsType(source, R.id.tb_pin_survey, "field 'tbPinSurvey'", SwitchButton.class);
        target.llPinSurvey = Utils.findRequiredViewAsType(source, R.id.ll_pin_survey, "field 'llPinSurvey'", LinearLayout.class);
        target.tvInfoPinSurvey = Utils.findRequiredViewAsType(source, R.id.tv_info_pin_survey, "field 'tvInfoPinSurvey'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PollSettingFragmentV2 target = this.target;
        // A second unbind call finds target already null and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so this binding no longer keeps the fragment reachable.
        this.target = null;

        // Each field set in the constructor is nulled here, which makes later use of a view after
        // onDestroyView fail with a null reference.
        target.llAllowsMultipleOptions = null;
        target.tbAllowsMultipleOptions = null;
        target.tbBallot = null;
        target.llAllowMoreOptions = null;
        target.tbAllowMoreOptions = null;
        target.tvInfoAllowMoreOptions = null;
        target.tbSurveyTimeLimits = null;
        target.tvInfoAllowsMultipleOptions = null;
        target.tvInfoBallot = null;
        target.tvInfoSurveyTimeLimits = null;
        target.tbPinSurvey = null;
        target.llPinSurvey = null;
        target.tvInfoPinSurvey = null;
    }
}
