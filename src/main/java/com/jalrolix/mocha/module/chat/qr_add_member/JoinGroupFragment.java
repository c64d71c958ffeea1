/*
 * Shows a group's name, owners and avatar with a join button, taking the GroupInfo from the
 * fragment arguments or fetching it by group id. initViews picks the source: a passed GroupInfo is
 * bound at once; otherwise a non-empty id triggers requestGroupDetails, whose response is
 * decrypted with the current account token and parsed with Gson before binding; with neither, an
 * error toast shows and the activity finishes. Tapping join sends inviteMember for the same id,
 * and a successful reply disables the button with a waiting text. The view fields are assigned by
 * the generated ViewBinding class.
 */
package com.jalrolix.mocha.module.chat.qr_add_member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.v5.home.fragment.BaseTabFragment;
import com.jalrolix.mocha35.R;

import app.chat.room.SecurityUtils;

import http.ResponseCallback;

import org.json.JSONObject;

import app.util3.LogHelper;

import app.helper.DomainConfig;

import app.util.ToastUtils;

import app.group.api.GroupBackendRequest;

import group.GroupInfo;

import member.MemberItem;

public class JoinGroupFragment extends BaseTabFragment {

    @BindView(R.id.btnBack)
    AppCompatImageView ivBack;
    @BindView(R.id.tv_name_admin)
    AppCompatTextView tvNameAdmin;
    @BindView(R.id.tv_name_group)
    AppCompatTextView tvNameGroup;
    @BindView(R.id.tv_join)
    Button tvJoin;
    @BindView(R.id.iv_profile_avatar)
    RoundedImageView ivAvatar;
    @BindView(R.id.layout_name_admin)
    LinearLayout layoutNameAdmin;

    /**
     * Replaced from the "key_groupid" argument; becomes null if that key is missing, which
     * TextUtils.isEmpty in initViews treats as empty.
     */
    private String groupId = "";
    private GroupInfo groupInfo;
    private ApplicationController controller;
    private GroupBackendRequest joinService;

    /**
     * The bundle is expected to carry "key_groupid", "key_info_group" or both.
     */
    public static JoinGroupFragment newInstance(Bundle bundle) {
        JoinGroupFragment f = new JoinGroupFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getSelectedColor() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_join_group;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opened here is closed by dismissProgress in onComplete.
                activity.showMessageDialog(getString(R.string.loading), "");
                joinService.inviteMember(groupId, new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        activity.dismissProgress();
                    }

                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        activity.showToastOnUiThread(getString(R.string.e500_internal_server_error),
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String s) throws Exception {
                        LogHelper.logDebug(logTag, "addPendingMember: " + s);
                        JSONObject jsonObject = new JSONObject(s);
                        // optInt yields 0 for a missing key, so {"code":200} with no errorCode
                        // counts as success and disables the button.
                        int code = jsonObject.optInt("code");
                        int errorCode = jsonObject.optInt("errorCode");
                        if (code == 200) {
                            // A code 200 reply with a non-zero errorCode, e.g.
                            // {"code":200,"errorCode":5}, changes nothing and shows no toast; any
                            // other code shows the server-error toast.
                            if (errorCode == 0) {
                                tvJoin.setEnabled(false);
                                tvJoin.setText(getString(R.string.wait_for_approved_v2));
                            }
                        } else {
                            activity.showToastOnUiThread(getString(R.string.e500_internal_server_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Created with the fragment but uses activity, application and controller only when a response
     * arrives, so initViews must set controller before the request is sent.
     */
    ResponseCallback groupDetailCallback = new ResponseCallback() {
        @Override
        public void onComplete() {
            super.onComplete();
            activity.dismissProgress();
        }

        @Override
        public void onError(String s) {
            // Errors only reach the base callback; the loading dialog is closed in onComplete.
            super.onError(s);
        }

        @Override
        public void onSuccess(String s) throws Exception {
            LogHelper.logDebug(logTag, "getGroupDetail: " + s);
            String decodeContent = SecurityUtils.decrypt(s,
                    application.getAccountManager().getCurrentAccount().getToken());
            LogHelper.logDebug(logTag, "getGroupDetail decode: " + decodeContent);
            // The parsed info is bound directly to the views.
            GroupInfo groupInfo = controller.getGson().fromJson(decodeContent, GroupInfo.class);
            bindGroupInfo(groupInfo);
        }
    };

    private void bindGroupInfo(GroupInfo info) {
        tvNameGroup.setText(info.getSubject());
        StringBuilder builder = new StringBuilder();
        // No owners hides the admin row; one owner shows its name; several are joined with ", ",
        // e.g. owners A, B, C give "A, B, C" with no separator after the last.
        if (info.getOwners().size() > 0) {
            if (info.getOwners().size() == 1) {
                tvNameAdmin.setText(info.getOwners().get(0).getName());
            } else {
                for (int i = 0; i < info.getOwners().size(); i++) {
                    MemberItem item = info.getOwners().get(i);
                    if (i == info.getOwners().size() - 1) {
                        builder.append(item.getName());
                    } else {
                        builder.append(item.getName()).append(", ");
                    }

                }
                tvNameAdmin.setText(builder);
            }
            layoutNameAdmin.setVisibility(View.VISIBLE);
        } else {
            layoutNameAdmin.setVisibility(View.GONE);
        }

        controller.getCallManager().setAvatarFromUrl(ivAvatar,
                DomainConfig.getInstance(controller).getImageDomainV1() + info.getAvatarPath());
        // State 0 allows joining; any other state shows the waiting text with the button disabled.
        if (info.getState() == 0) {
            tvJoin.setEnabled(true);
            tvJoin.setText(getString(R.string.join));
        } else {
            tvJoin.setEnabled(false);
            tvJoin.setText(getString(R.string.wait_for_approved_v2));
        }
    }

    @Override
    public void initViews() {
        controller = ApplicationController.getInstance();
        // Created before the branch below, since the id-only path sends its request through it
        // straight away.
        joinService = new GroupBackendRequest(controller);
        if (this.getArguments() != null) {
            groupId = this.getArguments().getString("key_groupid");
            groupInfo = (GroupInfo) this.getArguments().getSerializable("key_info_group");
        }

        // A passed GroupInfo takes priority; the network is used only when just an id is
        // available.
        if (groupInfo != null) {
            bindGroupInfo(groupInfo);
        } else if(!TextUtils.isEmpty(groupId)) {
            activity.showMessageDialog(getString(R.string.loading), "");
            joinService.requestGroupDetails(groupId, groupDetailCallback);
        } else {
            ToastUtils.showToast(activity, getString(R.string.e500_internal_server_error));
            activity.finish();
        }
        setListeners();
    }
}
