/*
 * Fills the profile header at the top of the list: avatar, cover, name, phone, and either
 * data-package details or an invitation text with a learn-more button. bindItem first sets the
 * avatar from the account manager, whatever the item is, and then only for an AccountInfo item
 * picks one of two layouts by the account's network flag. Description texts come from remote
 * settings and fall back to string resources when the setting is empty. The expiry line goes
 * through formatExpireDate, which turns a date string into a count of days left.
 */
package com.jalrolix.mocha.module.melrotor.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseRecyclerAdapter;

import app.callbacks.DebouncedClickListener;
import app.common.imageutil.ImageLoader;
import app.helper.TimeUtils;
import app.listener.ItemActionListener;
import app.util3.AppUtils;

import butterknife.BindView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.response.AccountInfo;
import app.response.DataPackageInfo;

public class HeaderProfileHolder extends BaseRecyclerAdapter.BaseViewHolder {

    @BindView(R.id.tv_contact_avatar)
    TextView tvContactAvatar;
    @BindView(R.id.iv_profile_avatar)
    CircleImageView ivProfileAvatar;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_name)
    EllipsisTextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.layout_package_info)
    View viewPackageInfo;
    @BindView(R.id.tv_package_name)
    TextView tvPackageName;
    @BindView(R.id.tv_data_left)
    TextView tvDataLeft;
    @BindView(R.id.tv_expire_date)
    TextView tvExpireDate;
    @BindView(R.id.button_learn_more)
    View btnLearnMore;
    @BindView(R.id.tv_avatar_default)
    TextView tvAvatarDefault;

    /**
     * The learn-more button calls listener.onSwitchToViettel when clicked; a null listener makes the
     * click do nothing.
     */
    public HeaderProfileHolder(View view, ItemActionListener listener) {
        super(view);
        if (btnLearnMore != null) {
            btnLearnMore.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onSwitchToViettel();
                    }
                }
            });
        }
    }

    /**
     * Parses date as day-month-year with time in the device's default time zone and returns
     * text_expire_date with whole days left. Example: expiry at 01:00 tomorrow with now at 23:00
     * is a 2-hour difference, which truncates to 0 days and is shown as 1; expiry 3 days and 5
     * hours away shows 3.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatExpireDate(Context context, String date) {
        try {
            // A new formatter on each call; a string that does not match this pattern makes parse
            // throw, which leads to the catch path.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date dateExpire = sdf.parse(date);
            Date today = Calendar.getInstance().getTime();
            // Expiry later today, or already past, counts as 0 days left.
            if (TimeUtils.isSameDay(dateExpire.getTime(), today.getTime()) || dateExpire.getTime() <= today.getTime()) {
                return context.getString(R.string.text_expire_date, 0);
            }
            long diff = dateExpire.getTime() - today.getTime();
            // Integer division by 86,400,000 ms drops any partial day.
            int day = (int) (diff / (24 * 60 * 60 * 1000));
            return context.getString(R.string.text_expire_date, day <= 0 ? 1 : day);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.text_expire_date2, date);
        }
    }

    @Override
    public void bindItem(Object item, int position) {
        // The avatar part runs for every item type, before the item is checked.
        ApplicationController controller = ApplicationController.getInstance();
        // Anonymous accounts get the default drawable in the round avatar, with both text avatars
        // hidden.
        if (controller.getAccountManager().isAnonymous()) {
            if (ivProfileAvatar != null)
                ivProfileAvatar.setVisibility(View.VISIBLE);
            if (tvContactAvatar != null)
                tvContactAvatar.setVisibility(View.GONE);
            if (tvAvatarDefault != null)
                tvAvatarDefault.setVisibility(View.GONE);
            ImageLoader.loadResource(ivProfileAvatar, R.drawable.ic_tab_home_avatar_default);
        } else {
            UserInfo2 userInfo = controller.getAccountManager().getCurrentUser();
            // With no current user the avatar views are left as they were.
            if (userInfo != null) {
                // An empty avatar path gets the same default as the anonymous case; otherwise
                // setMyAvatar chooses among the three avatar views.
                if (TextUtils.isEmpty(userInfo.getAvatar())) {
                    if (ivProfileAvatar != null)
                        ivProfileAvatar.setVisibility(View.VISIBLE);
                    if (tvContactAvatar != null)
                        tvContactAvatar.setVisibility(View.GONE);
                    if (tvAvatarDefault != null)
                        tvAvatarDefault.setVisibility(View.GONE);
                    ImageLoader.loadResource(ivProfileAvatar, R.drawable.ic_tab_home_avatar_default);
                } else
                    controller.getCallManager().setMyAvatar(ivProfileAvatar, tvContactAvatar, tvAvatarDefault, userInfo, null);
            }
        }
        if (item instanceof AccountInfo) {
            AccountInfo info = (AccountInfo) item;
            if (tvName != null)
                tvName.setText(info.getName());
            if (tvPhone != null)
                tvPhone.setText(info.getPhone());
            // Accounts that pass this check see their data-package info; the others get the
            // invitation text and the learn-more button.
            if (info.isViettel()) {
                if (btnLearnMore != null)
                    btnLearnMore.setVisibility(View.GONE);
                ImageLoader.loadResource(ivCover, R.drawable.bg_profile_mvt_2);
                if (tvTitle != null)
                    tvTitle.setText(R.string.data_info);
                // With no packages the package block is hidden and the description shows the
                // remote message, or the string resource when that setting is empty.
                if (AppUtils.isListEmpty(info.getDataPackages())) {
                    if (viewPackageInfo != null)
                        viewPackageInfo.setVisibility(View.GONE);
                    if (tvDesc != null) {
                        tvDesc.setVisibility(View.VISIBLE);
                        String textRemote = controller.getSettingsManager().getConfig("melrotor.msg.not.registered.data");
                        if (TextUtils.isEmpty(textRemote)) {
                            textRemote = controller.getString(R.string.msg_not_registered_any_data_package);
                        }
                        tvDesc.setText(Html.fromHtml(textRemote));
                    }
                } else {
                    if (viewPackageInfo != null)
                        viewPackageInfo.setVisibility(View.VISIBLE);
                    if (tvDesc != null)
                        tvDesc.setVisibility(View.GONE);
                    // Only the first package is shown; the cast requires the list's entries to be
                    // DataPackageInfo objects.
                    DataPackageInfo dataPackageInfo = (DataPackageInfo) info.getDataPackages().get(0);
                    // A null first entry leaves the package texts as they were, even though the
                    // block has just been made visible.
                    if (dataPackageInfo != null) {
                        if (tvPackageName != null)
                            tvPackageName.setText(Html.fromHtml(controller.getString(R.string.text_package_name, dataPackageInfo.getPackageName())));
                        if (tvDataLeft != null)
                            tvDataLeft.setText(Html.fromHtml(controller.getString(R.string.text_data_left, dataPackageInfo.getDataLeft())));
                        if (tvExpireDate != null)
                            tvExpireDate.setText(Html.fromHtml(formatExpireDate(controller, dataPackageInfo.getExpireDate())));
                    }
                }
            } else {
                ImageLoader.loadResource(ivCover, R.drawable.bg_profile_mvt);
                if (tvTitle != null)
                    tvTitle.setText(R.string.switch_to_viettel_network);
                if (viewPackageInfo != null)
                    viewPackageInfo.setVisibility(View.GONE);
                // Made visible here because an earlier bind of the other kind hides it on this
                // same holder.
                if (btnLearnMore != null)
                    btnLearnMore.setVisibility(View.VISIBLE);
                if (tvDesc != null) {
                    tvDesc.setVisibility(View.VISIBLE);
                    String textRemote = controller.getSettingsManager().getConfig("melrotor.msg.switch.to.viettel");
                    if (TextUtils.isEmpty(textRemote)) {
                        textRemote = controller.getString(R.string.msg_switch_to_viettel_network);
                    }
                    tvDesc.setText(Html.fromHtml(textRemote));
                }
            }
        }
    }
}
