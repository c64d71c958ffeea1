/*
 * Looks up the views of a thread settings screen by resource id inside a source view and stores
 * each one in a field of ThreadDetailSettingFragmentV5, then clears those fields again on request.
 * The constructor does all the lookups at once, so the target's view fields are filled only after
 * it returns. unbind nulls the same set of fields and drops the reference to the target. It can
 * run only once per instance.
 */
package com.jalrolix.mocha.module.chat.setting;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class ThreadDetailSettingFragmentV5_ViewBinding implements Unbinder {
    /**
     * Holds the fragment whose fields are filled. It is non-null from construction until unbind,
     * and unbind uses null here to detect a second call.
     */
    private ThreadDetailSettingFragmentV5 target;

    /**
     * Binds every field in one pass over source. If any id is absent, or the found view is not of
     * the requested class, the ButterKnife Utils call throws IllegalStateException and the fields
     * assigned before it stay set.
     */
    @UiThread
    public ThreadDetailSettingFragmentV5_ViewBinding(ThreadDetailSettingFragmentV5 target, View source) {
        this.target = target;

        // The quoted "field '...'" text is only used in the exception message, so it names the
        // field that failed to bind rather than the id.
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", AppCompatImageView.class);
        target.mIvAvatarFriend = Utils.findRequiredViewAsType(source, R.id.iv_avatar_friend, "field 'mIvAvatarFriend'", RoundedImageView.class);
        target.mIvAvatarGroup1 = Utils.findRequiredViewAsType(source, R.id.iv_avatar_group_1, "field 'mIvAvatarGroup1'", RoundedImageView.class);
        target.mIvAvatarGroup2 = Utils.findRequiredViewAsType(source, R.id.iv_avatar_group_2, "field 'mIvAvatarGroup2'", RoundedImageView.class);
        target.mTvAvatarNumber = Utils.findRequiredViewAsType(source, R.id.tv_avatar_number, "field 'mTvAvatarNumber'", RoundTextView.class);
        // The avatar image views above are separate lookups from this container, so each is found
        // directly in source and not through mLayoutAvatar.
        target.mLayoutAvatar = Utils.findRequiredViewAsType(source, R.id.layout_avatar, "field 'mLayoutAvatar'", FrameLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", AppCompatTextView.class);
        target.mLayoutInfo = Utils.findRequiredViewAsType(source, R.id.layout_info, "field 'mLayoutInfo'", ConstraintLayout.class);
        target.mLayoutWareHouse = Utils.findRequiredViewAsType(source, R.id.layout_ware_house, "field 'mLayoutWareHouse'", ConstraintLayout.class);
        target.mLayoutChangeAvatar = Utils.findRequiredViewAsType(source, R.id.layout_change_avatar, "field 'mLayoutChangeAvatar'", ConstraintLayout.class);
        target.mLayoutEditName = Utils.findRequiredViewAsType(source, R.id.layout_edit_name, "field 'mLayoutEditName'", ConstraintLayout.class);
        target.mLayoutChangeBackground = Utils.findRequiredViewAsType(source, R.id.layout_change_background, "field 'mLayoutChangeBackground'", ConstraintLayout.class);
        target.mLayoutSecond = Utils.findRequiredViewAsType(source, R.id.layout_second, "field 'mLayoutSecond'", ConstraintLayout.class);
        target.mLayoutSecurity = Utils.findRequiredViewAsType(source, R.id.layout_security, "field 'mLayoutSecurity'", ConstraintLayout.class);
        target.mLayoutEncryptionE2e = Utils.findRequiredViewAsType(source, R.id.layout_encryption_e2e, "field 'mLayoutEncryptionE2e'", ConstraintLayout.class);
        // The field and the id differ here: mLayoutDeleteMessage is bound from R.id.layout_delete,
        // so renaming either side must keep this pairing.
        target.mLayoutDeleteMessage = Utils.findRequiredViewAsType(source, R.id.layout_delete, "field 'mLayoutDeleteMessage'", ConstraintLayout.class);
        target.mLayoutDisbandGroup = Utils.findRequiredViewAsType(source, R.id.layout_disband_group, "field 'mLayoutDisbandGroup'", ConstraintLayout.class);
        target.mLayoutBlock = Utils.findRequiredViewAsType(source, R.id.layout_block, "field 'mLayoutBlock'", ConstraintLayout.class);
        target.mLayoutLeaveGroup = Utils.findRequiredViewAsType(source, R.id.layout_leave_group, "field 'mLayoutLeaveGroup'", ConstraintLayout.class);
        target.mLayoutListMember = Utils.findRequiredViewAsType(source, R.id.layout_list_member, "field 'mLayoutListMember'", ConstraintLayout.class);
        target.mLayoutInviteQRGroup = Utils.findRequiredViewAsType(source, R.id.layout_invite_qr_group, "field 'mLayoutInviteQRGroup'", ConstraintLayout.class);
        target.mLayoutThird = Utils.findRequiredViewAsType(source, R.id.layout_third, "field 'mLayoutThird'", ConstraintLayout.class);
        target.mLayoutAdminPermission = Utils.findRequiredViewAsType(source, R.id.layout_admin_permission, "field 'mLayoutAdminPermission'", ConstraintLayout.class);
        target.mLayoutAliasName = Utils.findRequiredViewAsType(source, R.id.layout_alias_name, "field 'mLayoutAliasName'", ConstraintLayout.class);
        target.mLayoutCreatePoll = Utils.findRequiredViewAsType(source, R.id.layout_create_poll, "field 'mLayoutCreatePoll'", ConstraintLayout.class);
        target.mLayoutAvatarGroup = Utils.findRequiredViewAsType(source, R.id.layout_avatar_group, "field 'mLayoutAvatarGroup'", ConstraintLayout.class);
        // These header entries are bound as LinearLayout, so the layout must declare them as
        // LinearLayout or a subclass, or the cast check fails at bind time.
        target.mLayoutHeaderAddMemberToGroup = Utils.findRequiredViewAsType(source, R.id.layout_header_add_member_group, "field 'mLayoutHeaderAddMemberToGroup'", LinearLayout.class);
        target.mLayoutHeaderAddMember = Utils.findRequiredViewAsType(source, R.id.layout_header_add_member, "field 'mLayoutHeaderAddMember'", LinearLayout.class);
        target. mLayoutHeaderSearch = Utils.findRequiredViewAsType(source, R.id.layout_header_search, "field 'mLayoutHeaderSearch'", LinearLayout.class);
        target. mLayoutHeaderOffNoti = Utils.findRequiredViewAsType(source, R.id.layout_header_off_noti, "field 'mLayoutHeaderOffNoti'", LinearLayout.class);
        target. mLayoutHeaderOffHide = Utils.findRequiredViewAsType(source, R.id.layout_header_off_hiden, "field 'mLayoutHeaderOffHide'", LinearLayout.class);
        // layoutRoot is typed RelativeLayout; changing the root element's type in the layout
        // requires changing this class and the field's declared type together.
        target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", RelativeLayout.class);
        target.mTvAvatarFriend = Utils.findRequiredViewAsType(source, R.id.tv_avatar_friend, "field 'mTvAvatarFriend'", AppCompatTextView.class);

        // The header icon and label views are bound separately from their containers
        // mLayoutHeaderOffNoti and mLayoutHeaderOffHide, so the fragment can change text and image
        // without searching the container.
        target.ivHeaderNotification  = Utils.findRequiredViewAsType(source, R.id.iv_header_notification, "field 'ivHeaderNotification'", AppCompatImageView.class);
        target.tvHeaderNotification  = Utils.findRequiredViewAsType(source, R.id.tv_header_notification, "field 'tvHeaderNotification'", AppCompatTextView.class);
        target.ivHeaderHide  = Utils.findRequiredViewAsType(source, R.id.iv_header_hiden, "field 'ivHeaderHide'", AppCompatImageView.class);
        target.tvHeaderHide  = Utils.findRequiredViewAsType(source, R.id.tv_header_hiden, "field 'tvHeaderHide'", AppCompatTextView.class);
        target.tvBlock = Utils.findRequiredViewAsType(source, R.id.tv_block, "field 'tvBlock'", AppCompatTextView.class);
        target.tvWareHouse= Utils.findRequiredViewAsType(source, R.id.tv_ware_house, "field 'tvWareHouse'", AppCompatTextView.class);
        target.tvListMember= Utils.findRequiredViewAsType(source, R.id.tv_list_member, "field 'tvListMember'", AppCompatTextView.class);
        // findRequiredView does no type check, so this view can be any View subclass in the
        // layout. It still throws if the id is absent.
        target.viewTimerDelete = Utils.findRequiredView(source, R.id.layout_timber_delete, "field 'viewTimerDelete'");
    }

    /**
     * Must be called at most once after construction. Afterwards the fragment's view fields are
     * all null, so any code reading them must run before this point or check for null.
     */
    @Override
    @CallSuper
    public void unbind() {
        ThreadDetailSettingFragmentV5 target = this.target;
        // A second call finds target already null and fails fast instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The reference is cleared before the fields are nulled. If a later step threw, a retry
        // would still hit the check above and not null the fields twice.
        this.target = null;

        // Each field set in the constructor is reset here in the same order. A field added to the
        // constructor without a matching line here would keep its view referenced after unbind.
        target.mIvBack = null;
        target.mIvAvatarFriend = null;
        target.mIvAvatarGroup1 = null;
        target.mIvAvatarGroup2 = null;
        target.mTvAvatarNumber = null;
        target.mLayoutAvatar = null;
        target.mTvTitle = null;
        target.mLayoutInfo = null;
        target.mLayoutWareHouse = null;
        target.mLayoutChangeAvatar = null;
        target.mLayoutEditName = null;
        target.mLayoutChangeBackground = null;
        target.mLayoutSecond = null;
        target.mLayoutSecurity = null;
        target.mLayoutEncryptionE2e = null;
        target.mLayoutDeleteMessage = null;
        target.mLayoutDisbandGroup = null;
        target.mLayoutBlock = null;
        target.mLayoutLeaveGroup = null;
        target.mLayoutListMember = null;
        target.mLayoutInviteQRGroup = null;
        target.mLayoutThird = null;
        target.mLayoutAdminPermission = null;
        target.mLayoutAliasName = null;
        target.mLayoutCreatePoll = null;
        target.mLayoutAvatarGroup = null;
        target.mLayoutHeaderAddMemberToGroup = null;
        target.mLayoutHeaderAddMember = null;
        target. mLayoutHeaderSearch = null;
        target. mLayoutHeaderOffNoti = null;
        target. mLayoutHeaderOffHide = null;
        target.layoutRoot = null;
        target.mTvAvatarFriend = null;

        // The header icon and label fields and viewTimerDelete are cleared last, matching the
        // order of their lookups in the constructor.
        target.ivHeaderNotification  = null;
        target.tvHeaderNotification  = null;
        target.ivHeaderHide  = null;
        target.tvHeaderHide  = null;
        target.tvBlock = null;
        target.tvWareHouse= null;
        target.tvListMember= null;
        target.viewTimerDelete = null;

    }
}
