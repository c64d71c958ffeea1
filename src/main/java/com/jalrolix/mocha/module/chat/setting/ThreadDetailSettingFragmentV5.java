/*
 * Shows and handles the settings panel for one chat thread inside ChatActivity. It loads the
 * ThreadModel by id from MessageManager, picks which rows and header buttons are visible from the
 * thread type, and reacts to taps on them. Every layout pass goes through updateLayoutByType,
 * which re-reads the thread and hands off to one update method per type. That pass runs on resume,
 * after data loading or a refresh ends, and after changes reported through onSelectMember. Group
 * actions such as leaving, disbanding, kicking, changing admins and deleting a broadcast run as
 * AsyncTasks that show a progress dialog on the activity before they start and dismiss it when
 * they finish. Lifecycle order matters: onCreateView binds views and sets chatActivity,
 * onActivityCreated reads the id and resources, onResume creates the Handler and registers
 * listeners, and onPause removes them.
 */
package com.jalrolix.mocha.module.chat.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.message.AvatarLoader;
import app.message.ContactBusiness;
import app.message.ErrorMessages;
import app.message.MessageManager;
import app.message.NotificationSettings;
import app.message.StringListStore;

import com.bumptech.glide.load.engine.GlideException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.SearchMessageActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.activity.WarehouseActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedNumber;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.chat.admin_permission.AdminPermissionActivity;
import com.jalrolix.mocha.module.chat.qr_add_member.QRAddGroupActivity;
import com.jalrolix.mocha.module.chat.setting.member.ManageMemberActivity;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.transfer.UploadListener;
import app.transfer.UploadRequest;

import app.chat.GroupAction;

import chat.callback.ChatCallback;
import chat.callback.Placeholder;
import chat.callback.StateHolder;

import app.call.model.CallMessageHandler;

import app.search.SearchUtils;

import app.chat2.ThreadListFragment;

import app.util3.AppUtils;
import app.util3.HtmlUtils;
import app.util3.LogHelper;

import app.callbacks.ListLoadListener;
import app.callbacks.MemberListener;
import app.callbacks.RefreshListener;
import app.callbacks.SearchListener;
import app.callbacks.ViewItemListener;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.ConfirmDeleteDialog;
import app.dialog.DialogConfirm;
import app.dialog.DialogEditText;
import app.dialog.DismissListener;
import app.dialog.SetTimerDialog;

import app.helper.ActivityNavigator;
import app.helper.DeepLinkHandler;
import app.helper.EventDispatcher;
import app.helper.NetworkUtils;
import app.helper.PopupManager;
import app.helper.TimeUtils;

import app.dialog2.ConfirmDialog;

import app.chat.room.ContactApi;

import app.xmpp.PacketInfo;

import app.groupchat.RenameGroupTask;

import searchmodel.HistoryItem;

import app.image.ImageLoader;

import app.dialog.ActionDialog;

import toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own listener for several callback interfaces. The activity, dialogs and managers
 * call back into it for data-load events, member changes, refreshes, list-item actions, avatar
 * uploads (onSearch) and view clicks.
 */
public class ThreadDetailSettingFragmentV5 extends Fragment implements ListLoadListener, MemberListener, app.callbacks.RefreshListener, ViewItemListener, SearchListener, View.OnClickListener {
    private static final String TAG = "ThreadDetailSettingFragmentV5";
    /**
     * Created by ButterKnife.bind in onCreateView and released in onDestroyView, which leaves the
     * bound view fields unusable afterwards.
     */
    Unbinder unbinder;
    /**
     * Key used to look the thread up in MessageManager on every layout pass. It comes from the
     * "id" argument or the saved state, and stays 0 if neither is present.
     */
    private int threadId;
    @BindView(R.id.iv_header_hiden)
    AppCompatImageView ivHeaderHide;
    @BindView(R.id.iv_header_notification)
    AppCompatImageView ivHeaderNotification;
    /**
     * Host activity, cast from getActivity in onCreateView. Dialogs, progress indicators,
     * navigation and string lookups all go through it.
     */
    private ChatActivity chatActivity;
    private Resources resources;
    private ApplicationController application;
    @BindView(R.id.layout_root)
    RelativeLayout layoutRoot;
    /**
     * Same object as chatActivity. Member, avatar, contact-detail and poll actions are forwarded
     * to it.
     */
    private ChatCallback chatListener;
    @BindView(R.id.iv_avatar_friend)
    RoundedImageView mIvAvatarFriend;
    @BindView(R.id.iv_avatar_group_1)
    RoundedImageView mIvAvatarGroup1;
    @BindView(R.id.iv_avatar_group_2)
    RoundedImageView mIvAvatarGroup2;
    @BindView(R.id.iv_back)
    AppCompatImageView mIvBack;
    @BindView(R.id.layout_admin_permission)
    ConstraintLayout mLayoutAdminPermission;
    @BindView(R.id.layout_alias_name)
    ConstraintLayout mLayoutAliasName;
    @BindView(R.id.layout_avatar)
    FrameLayout mLayoutAvatar;
    @BindView(R.id.layout_avatar_group)
    ConstraintLayout mLayoutAvatarGroup;
    @BindView(R.id.layout_block)
    ConstraintLayout mLayoutBlock;
    @BindView(R.id.layout_change_avatar)
    ConstraintLayout mLayoutChangeAvatar;
    @BindView(R.id.layout_change_background)
    ConstraintLayout mLayoutChangeBackground;
    @BindView(R.id.layout_create_poll)
    ConstraintLayout mLayoutCreatePoll;
    @BindView(R.id.layout_delete)
    ConstraintLayout mLayoutDeleteMessage;
    @BindView(R.id.layout_disband_group)
    ConstraintLayout mLayoutDisbandGroup;
    @BindView(R.id.layout_edit_name)
    ConstraintLayout mLayoutEditName;
    @BindView(R.id.layout_encryption_e2e)
    ConstraintLayout mLayoutEncryptionE2e;
    @BindView(R.id.layout_header_add_member)
    LinearLayout mLayoutHeaderAddMember;
    @BindView(R.id.layout_header_add_member_group)
    LinearLayout mLayoutHeaderAddMemberToGroup;
    @BindView(R.id.layout_header_off_hiden)
    LinearLayout mLayoutHeaderOffHide;
    @BindView(R.id.layout_header_off_noti)
    LinearLayout mLayoutHeaderOffNoti;
    @BindView(R.id.layout_header_search)
    LinearLayout mLayoutHeaderSearch;
    @BindView(R.id.layout_info)
    ConstraintLayout mLayoutInfo;
    @BindView(R.id.layout_invite_qr_group)
    ConstraintLayout mLayoutInviteQRGroup;
    @BindView(R.id.layout_leave_group)
    ConstraintLayout mLayoutLeaveGroup;
    @BindView(R.id.layout_list_member)
    ConstraintLayout mLayoutListMember;
    @BindView(R.id.layout_second)
    ConstraintLayout mLayoutSecond;
    @BindView(R.id.layout_security)
    ConstraintLayout mLayoutSecurity;
    @BindView(R.id.layout_third)
    ConstraintLayout mLayoutThird;
    @BindView(R.id.layout_ware_house)
    ConstraintLayout mLayoutWareHouse;
    @BindView(R.id.tv_avatar_friend)
    AppCompatTextView mTvAvatarFriend;
    @BindView(R.id.tv_avatar_number)
    RoundTextView mTvAvatarNumber;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    /**
     * Block list store, taken from application.getRoomManager(). The block row checks membership
     * here, and blockUser adds or removes numbers after the server accepts the change.
     */
    private StringListStore contactBlockManager;
    private SharedPreferences preferences;
    /**
     * Re-read from the application on each updateLayoutByType call, so these managers are null
     * until the first layout pass has run.
     */
    private ContactBusiness contactManager;
    private MessageManager threadManager;
    /**
     * Current thread. updateLayoutByType replaces it with a fresh lookup by threadId, so changes
     * made through the MessageManager appear on the next pass.
     */
    private ThreadModel thread;
    /**
     * Set to this in onResume and cleared in onPause and onDestroyView. Confirm popups built with
     * it only report back to this fragment while it is resumed.
     */
    private ViewItemListener threadListener;
    /**
     * Created in onResume and nulled in onPause. Callbacks post layout work through it so the work
     * runs on the main thread, and onDataLoaded returns early while it is null.
     */
    private Handler handler;
    @BindView(R.id.tv_block)
    AppCompatTextView tvBlock;
    @BindView(R.id.tv_header_hiden)
    AppCompatTextView tvHeaderHide;
    @BindView(R.id.tv_header_notification)
    AppCompatTextView tvHeaderNotification;
    @BindView(R.id.tv_list_member)
    AppCompatTextView tvListMember;
    @BindView(R.id.tv_ware_house)
    AppCompatTextView tvWareHouse;
    @BindView(R.id.layout_timber_delete)
    View viewTimerDelete;


    private boolean isResumed = false;


    /**
     * Leaves a group off the UI thread. It is started from the leave confirmation and from
     * onViewClick action 129, and both pass the current thread as its single argument.
     */
    private class LeaveGroupTask extends AsyncTask<ThreadModel, Void, PacketInfo> {

        private ThreadModel groupThread;

        /**
         * Field initialisers read resources when the task object is built. The task must therefore
         * be created after readArguments has set resources.
         */
        private String title = resources.getString(R.string.title_leave_groupchat);

        private String message = resources.getString(R.string.msg_waiting);


        @Override
        protected PacketInfo doInBackground(ThreadModel... groupChatRoom) {
            // Only the first vararg is used; the caller always passes exactly one thread.
            groupThread = groupChatRoom[0];
            chatActivity.setLocalConfig(R.string.ga_category_message_setting,
                    R.string.leave_group, R.string.leave_group);
            // Blocks this worker thread until the leave request returns a PacketInfo, whose status
            // drives onPostExecute.
            return threadManager.leaveGroup(
                    groupThread);
        }

        @Override
        protected void onPostExecute(
                PacketInfo packetInfo) {
            // Runs on the UI thread. It closes the progress dialog opened in onPreExecute before
            // checking the result.
            chatActivity.dismissProgress();
            int statusCode = packetInfo.getStatus();
            // Statuses 200, 404, 415 and 416 are all handled as a completed leave. Any other
            // status shows the mapped error text under the leave title and keeps the panel open.
            if (statusCode == 200
                    || statusCode == 404
                    || statusCode == 415
                    || statusCode == 416) {
                // Records the leave as a local notification message from my own number, stamped
                // with the current time, so the chat history shows it.
                String myJid = application.getAccountManager().getMyNumber();
                String content = resources.getString(R.string.msg_noti_leave);

                Date currentTime = new Date();
                threadManager.sendNotificationMessage(application, groupThread, "packetId-leave-111",
                        groupThread.getThreadCode(), myJid,
                        content, CallMessageHandler.ChatEventType.leave, currentTime.getTime(), null, GroupAction.leave.name());
                // Re-runs the layout so the panel reflects the membership change before it closes.
                updateLayoutByType();
                application.getMediaManager().setActive(false);
                // Only threads that already hold a key manager have it re-initialised, saved and
                // announced to media-detail listeners. Threads without one skip this step.
                if (thread.getKeyManager() != null) {
                    thread.initKeyManager("");
                    threadManager.saveThreadInBackground(
                            thread);
                    threadManager.notifyMediaDetailUpdated(
                            thread);
                }
                // Closes the drawer first, then backs out of the settings screen.
                chatActivity.closeRightDrawer();
                chatActivity.onBackPressed();
            } else {
                chatActivity.showDialogMessage(
                        resources.getString(ErrorMessages.getErrorStringRes(statusCode)), title);
            }
            super.onPostExecute(packetInfo);
        }

        @Override
        protected void onPreExecute() {
            // Opens the waiting dialog with the leave title before doInBackground starts;
            // onPostExecute dismisses it.
            chatActivity.showMessageDialog(title, message);
            super.onPreExecute();
        }
    }

    /**
     * Asks for confirmation before an ordinary member leaves. On confirm it starts LeaveGroupTask
     * on the thread pool executor with the current thread.
     */
    private void showLeaveGroupConfirm() {
        // The confirmation text fills the format string's placeholder with the thread name.
        String message = String.format(getString(R.string.label_content_leave_group), thread.getThreadName());

        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.label_leave_group), message,
                0, R.string.cancel, R.string.confirm);
        dialog.setButtonListener(new ActionDialog.ButtonListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(int which) {
                // Parallel executor, so the leave request does not queue behind other AsyncTasks
                // that use the serial default.
                new LeaveGroupTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, thread);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Dissolves a group off the UI thread. It is started only from onViewClick action 252, which
     * the disband confirmation popup raises.
     */
    private class DisbandGroupTask extends AsyncTask<Void, Void, PacketInfo> {

        private ThreadModel groupThread;

        private String title = resources.getString(R.string.disband_the_group);

        private String message = resources.getString(R.string.msg_waiting);

        /**
         * The thread is captured at construction, unlike LeaveGroupTask, which takes it as the
         * execute argument.
         */
        private DisbandGroupTask(ThreadModel groupChatRoom) {
            this.groupThread = groupChatRoom;
        }

        @Override
        protected PacketInfo doInBackground(Void... voids) {
            // Runs in the background and returns the server packet whose status decides the
            // outcome.
            return threadManager.dissolveGroup(
                    groupThread);
        }

        @Override
        protected void onPostExecute(
                PacketInfo packetInfo) {
            chatActivity.dismissProgress();
            int statusCode = packetInfo.getStatus();
            // Uses the same four accepted statuses as leaving. Any other status shows the mapped
            // error and keeps the screen open.
            if (statusCode == 200
                    || statusCode == 404
                    || statusCode == 415
                    || statusCode == 416) {
                // Builds a history item with the thread name and type 4, then removes the matching
                // entry from search history before the chat activity finishes.
                HistoryItem historyItem = new HistoryItem();
                historyItem.setTitle(thread.getThreadName());
                historyItem.setType(4);
                SearchUtils.removeFromSearchHistory(historyItem);
                // Finishes the whole chat activity, not just this panel, because the group no
                // longer exists for this user.
                chatActivity.finish();
            } else {
                chatActivity.showDialogMessage(
                        resources.getString(ErrorMessages.getErrorStringRes(statusCode)), title);
            }
            super.onPostExecute(packetInfo);
        }

        @Override
        protected void onPreExecute() {
            chatActivity.showMessageDialog(title, message);
            super.onPreExecute();
        }
    }

    /**
     * Runs when the only admin taps leave. Broadcast groups get just an information dialog with
     * OK. Other groups are asked to hand over admin rights first.
     */
    private void leaveGroupAsAdmin() {
        if (thread.isGroupBroadcast()) {
            new ConfirmDialog.ConfirmDialogBuilder(1)
                    .setTitle(getString(R.string.notification))
                    .setMessage(getString(R.string.last_admin_broadcast_message))
                    .setRightButton(R.string.ok)
                    .build()
                    .show(getChildFragmentManager(), "DialogConfirm");
        } else {
            // The positive button starts admin assignment through chatListener with the thread id
            // and the full member list, not the leave itself.
            DialogConfirm dialogConfirm = new DialogConfirm(chatActivity, true);
            dialogConfirm.setTitleText(chatActivity.getString(R.string.label_leave_group));
            dialogConfirm.setMessageText(chatActivity.getString(R.string.content_leave_group_admin_final));
            dialogConfirm.setPositiveText(chatActivity.getString(R.string.label_authorize));
            dialogConfirm.setNegativeText(chatActivity.getString(R.string.cancel));
            dialogConfirm.setPositiveCallback(new Callback2<Object>() {
                @Override
                public void onResult(Object result) {
                    // The dialog closes only when chatListener is set. Otherwise the tap has no
                    // effect.
                    if (chatListener != null) {
                        chatListener.onAssignAdmin(thread.getThreadId(), thread.getAllMembers(application));
                        dialogConfirm.dismiss();
                    }
                }
            });
            dialogConfirm.setNegativeCallback(new Callback() {
                @Override
                public void onResult(Object result) {
                }
            });
            dialogConfirm.show();
        }
    }

    /**
     * Confirms deleting a broadcast. The popup reports action id 198 to threadListener, and
     * onViewClick maps 198 to DeleteBroadcastTask.
     */
    private void showDeleteBroadcastConfirm() {
        String labelCancel = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.title_delete_broadcast);
        String content = resources.getString(R.string.msg_delete_broadcast);
        // When threadListener is null because the fragment is paused, the popup has no listener
        // for this fragment to receive the choice.
        PopupManager.getInstance().showAlertDialog(chatActivity, title, content, labelCancel, cancel, threadListener, null, 198);
    }

    /**
     * Deletes the broadcast thread's messages in the background, then closes the chat activity.
     * There is no status check because the delete call returns nothing.
     */
    private class DeleteBroadcastTask extends AsyncTask<ThreadModel, Void, Void> {

        private ThreadModel groupThread;

        private String title = resources.getString(R.string.title_leave_groupchat);

        private String message = resources.getString(R.string.msg_waiting);


        @Override
        protected Void doInBackground(ThreadModel... groupChatRoom) {
            // Takes the single thread passed by onViewClick action 198.
            groupThread = groupChatRoom[0];
            chatActivity.setLocalConfig(R.string.ga_category_message_setting,
                    R.string.delete_broadcast, R.string.delete_broadcast);
            threadManager.deleteThreadMessage2(
                    groupThread);
            return null;
        }

        @Override
        protected void onPostExecute(Void packetInfo) {
            // Always finishes the activity after the delete, whatever the outcome.
            chatActivity.dismissProgress();
            chatActivity.finish();
            super.onPostExecute(packetInfo);
        }

        @Override
        protected void onPreExecute() {
            chatActivity.showMessageDialog(title, message);
            super.onPreExecute();
        }
    }


    /**
     * Grants or removes admin rights for one member. It is started from onViewClick actions 199
     * (grant) and 200 (remove).
     */
    private class ChangeAdminTask extends AsyncTask<Void, Void, PacketInfo> {

        private ThreadModel groupThread;

        private String title = "";

        private String message = resources.getString(R.string.msg_waiting);

        private String userNumber;
        private boolean isAdmin;

        /**
         * isAdmin picks both the request direction and the dialog title. true means make admin,
         * false means return to member.
         */
        public ChangeAdminTask(ThreadModel groupChatRoom, String userNumber, boolean isAdmin) {
            if (isAdmin) {
                this.title = resources.getString(R.string.title_make_admin_groupchat);
            } else {
                this.title = resources.getString(R.string.title_make_member_groupchat);
            }
            this.isAdmin = isAdmin;
            this.userNumber = userNumber;
            this.groupThread = groupChatRoom;
        }

        @Override
        protected PacketInfo doInBackground(Void... voids) {
            chatActivity.setLocalConfig(R.string.ga_category_message_setting,
                    R.string.leave_group, R.string.leave_group);

            // Runs in the background and returns the packet that onPostExecute inspects.
            return threadManager.createAdminGroup(
                    userNumber, groupThread, isAdmin);
        }

        @Override
        protected void onPostExecute(
                PacketInfo packetInfo) {
            chatActivity.dismissProgress();
            int statusCode = packetInfo.getStatus();
            // Only failures are reported here. A 200 result shows nothing, and the visible member
            // data is refreshed by other callbacks such as onSelectMember.
            if (statusCode != 200) {
                chatActivity.showDialogMessage(
                        resources.getString(ErrorMessages.getErrorStringRes(statusCode)), title);
            }
            super.onPostExecute(packetInfo);
        }

        @Override
        protected void onPreExecute() {
            chatActivity.showMessageDialog(title, message);
            super.onPreExecute();
        }
    }

    /**
     * Removes one member from the group. It is started by onViewClick action 201 with the member's
     * phone number.
     */
    private class KickMemberTask extends AsyncTask<Void, Void, PacketInfo> {

        private ThreadModel groupThread;

        private String title = resources.getString(R.string.title_kick_member_groupchat);

        private String message = resources.getString(R.string.msg_waiting);

        private String userNumber;

        public KickMemberTask(ThreadModel groupChatRoom, String userNumber) {
            this.groupThread = groupChatRoom;
            this.userNumber = userNumber;
        }

        @Override
        protected PacketInfo doInBackground(Void... voids) {
            chatActivity.setLocalConfig(R.string.ga_category_message_setting,
                    R.string.leave_group, R.string.leave_group);

            // The member number comes first, then the thread, which is the reverse of the
            // constructor's order.
            return threadManager.kickMember(userNumber,
                    groupThread);
        }

        @Override
        protected void onPostExecute(
                PacketInfo packetInfo) {
            chatActivity.dismissProgress();
            int statusCode = packetInfo.getStatus();
            // As with admin changes, only non-200 statuses produce a message.
            if (statusCode != 200) {
                chatActivity.showDialogMessage(
                        resources.getString(ErrorMessages.getErrorStringRes(statusCode)), title);
            }
            super.onPostExecute(packetInfo);
        }

        @Override
        protected void onPreExecute() {
            // Passes a null title, so the waiting dialog shows only the message text.
            chatActivity.showMessageDialog(null, message);
            super.onPreExecute();
        }
    }

    /**
     * Edit-name dialog shared by groups and broadcasts. The title argument differs by caller and
     * the current name is preselected.
     */
    private void showRenameDialog(String title, String groupName) {
        // The field allows at most 30 characters and validates on each change. Exit dismisses the
        // dialog without changes.
        new DialogEditText(chatActivity, true)
                .setValidateOnChange(true)
                .setSelectAllText(true)
                .setTitleText(title)
                .setMessageText(null)
                .setInitialText(groupName)
                .setMaxLength(30)
                .setNegativeText(resources.getString(R.string.exit))
                .setPositiveText(resources.getString(R.string.save))
                .setConfirmCallback(new Callback2<String>() {
                    @Override
                    public void onResult(String groupName) {
                        // Names that contain an HTML tag are URL-encoded in UTF-8 before sending,
                        // so "<b>x</b>" is sent as "%3Cb%3Ex%3C%2Fb%3E". Every Java platform must
                        // support UTF-8, so the catch is not reached in practice.
                        if (HtmlUtils.containsHtmlTag(groupName)) {
                            try {
                                groupName = URLEncoder.encode(groupName, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                        // Rename happens only with a connection. Offline, the activity shows the
                        // disconnected message and nothing is sent.
                        if (NetworkUtils.isNetworkConnected(chatActivity)) {
                            // Groups (type 1) rename through RenameGroupTask on the thread pool.
                            // Broadcasts (type 4) call renameGroup directly. Other types do
                            // nothing.
                            if (thread != null && thread.getThreadType() == 1) {
                                new RenameGroupTask(thread, groupName, chatActivity, threadManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (thread != null && thread.getThreadType() == 4) {
                                threadManager.renameGroup(groupName, thread);
                            }
                        } else {
                            chatActivity.showDialogMessage(resources.getString(R.string.error_internet_disconnect), null);
                        }
                    }
                })
                .setDismissListener(new DismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .show();
    }

    /**
     * Every row and header button routes to onClick. The timer row is not in this list; it gets
     * its listener in updateLayoutGroup only when it is shown.
     */
    private void setClickListeners() {
        layoutRoot.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mLayoutWareHouse.setOnClickListener(this);
        mLayoutChangeAvatar.setOnClickListener(this);
        mLayoutEditName.setOnClickListener(this);
        mLayoutChangeBackground.setOnClickListener(this);
        mLayoutListMember.setOnClickListener(this);
        mLayoutInviteQRGroup.setOnClickListener(this);
        mLayoutSecurity.setOnClickListener(this);
        mLayoutEncryptionE2e.setOnClickListener(this);
        mLayoutDeleteMessage.setOnClickListener(this);
        mLayoutDisbandGroup.setOnClickListener(this);
        mLayoutBlock.setOnClickListener(this);
        mLayoutLeaveGroup.setOnClickListener(this);
        mLayoutAdminPermission.setOnClickListener(this);
        mLayoutAliasName.setOnClickListener(this);
        mLayoutCreatePoll.setOnClickListener(this);
        mLayoutHeaderAddMember.setOnClickListener(this);
        mLayoutHeaderSearch.setOnClickListener(this);
        mLayoutHeaderAddMemberToGroup.setOnClickListener(this);
        mLayoutHeaderOffNoti.setOnClickListener(this);
        mLayoutHeaderOffHide.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);
        mLayoutAvatar.setOnClickListener(this);
    }

    /**
     * Must run after onCreateView has set chatActivity, because it reads resources from it, then
     * builds the first layout.
     */
    private void readArguments(Bundle savedInstanceState) {
        // Fragment arguments win. The saved state is consulted only when there are no arguments,
        // and it holds the "id" written by onSaveInstanceState.
        if (getArguments() != null) {
            threadId = getArguments().getInt("id");
        } else {
            // neu activity bij kill thi lay bundle tu onSaveInstanceState
            if (savedInstanceState != null) {
                threadId = savedInstanceState.getInt("id");
            }
        }
        // Set before updateLayoutByType and before any AsyncTask is built, because those read
        // resources during construction.
        resources = chatActivity.getResources();
        updateLayoutByType();
    }

    /**
     * Factory that stores the thread id under "id", the same key readArguments and
     * onSaveInstanceState use.
     */
    public static ThreadDetailSettingFragmentV5 newInstance(int id) {
        Bundle args = new Bundle();
        ThreadDetailSettingFragmentV5 fragment = new ThreadDetailSettingFragmentV5();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the "avatar changed" group notification after a new avatar was uploaded and its image
     * load finished, whether that load succeeded or failed.
     */
    private void sendAvatarChangedMessage(String lastChange) {
        chatActivity.dismissProgress();
        String myJid = application.getAccountManager().getMyNumber();
        // Fills the notification's format string with the localised word for "you", because the
        // current user made the change.
        String content = String.format(application.getResources().getString(R.string.msg_noti_change_avatar_group), application.getResources().getString(R.string.you));

        Date currentTime = new Date();
        MessageManager messageManager = application.getMessageManager();
        // lastChange is the avatar timestamp from the upload response and is passed with the
        // groupAvatar event type and change-avatar action.
        messageManager.sendNotificationMessage(application, thread, "packetId-leave-111",
                thread.getThreadCode(), myJid,
                content, CallMessageHandler.ChatEventType.groupAvatar, currentTime.getTime(), lastChange, GroupAction.changeAvatar.name());
        // Tells thread listeners about the change with the 203 notification; onSelectMember type
        // 203 reacts by refreshing the avatar view.
        application.getMessageManager().notifyThreadChange203(thread);
        // Drops the cached avatar for this thread id so the next load fetches the new image.
        app.helper.AvatarLoader.getInstance(application).removeFromCache(thread.getThreadId());
    }


    /**
     * Single entry point for drawing the panel. It refreshes the manager references and the thread
     * before choosing a layout.
     */
    private void updateLayoutByType() {
        contactManager = application.getContactManager();
        threadManager = application.getMessageManager();
        // A missing thread, for example an unknown or zero id, leaves every view as it was.
        thread = threadManager.getThreadById(threadId);
        if (thread == null) {
            return;
        }
        // Thread type picks the layout: 0 friend, 1 group, 2 official, 3 room, 4 broadcast. Any
        // other value is only logged.
        if (thread.getThreadType() == 0) {
            updateLayoutFriend();
        } else if (thread.getThreadType() == 1) {
            updateLayoutGroup();
        } else if (thread.getThreadType() == 2) {
            updateLayoutOfficial();
        } else if (thread.getThreadType() == 3) {
            updateLayoutRoom();
        } else if (thread.getThreadType() == 4) {
            updateLayoutBroadcast();
        } else {
            LogHelper.logInfo(TAG, "invalid type thread chat: " + thread.getThreadType());
        }
    }

    /**
     * Opens the right profile for a tapped member: my own profile, a saved contact, a stranger
     * record or a bare number, in that order of checks.
     */
    private void openMemberProfile(Contact contact) {
        String me = application.getAccountManager().getMyNumber();
        String friendNumber = contact.getPhoneNumber();
        // Compares by phone number, so my own entry in a member list opens my profile, not a
        // contact page.
        if (me != null && me.equals(friendNumber)) {
            ActivityNavigator.openProfile(chatActivity);
        } else {
            // A contact with a jid is treated as saved and opens the contact detail.
            if (contact.getContactJid() != null) {
                chatListener.onOpenContactDetail(contact.getContactJid());
            } else {
                // Stranger info from the push manager takes priority over treating the member as
                // an unknown number.
                StrangerChatInfo strangerChatInfo = application.getPushManager().getStrangerInfo(friendNumber);
                if (strangerChatInfo != null) {
                    chatListener.onOpenStrangerDetail(strangerChatInfo, null, null);
                } else {
                    // The number is registered as a non-contact only when it is not already
                    // stored, so repeated taps do not add duplicates.
                    if (contactManager.getNonContactByNumber(friendNumber) == null) {
                        contactManager.addNonContact(contact, false);
                    }
                    chatListener.onOpenNumberDetail(friendNumber);
                }
            }
        }
    }

    /**
     * Starts hiding the thread. isSetPass is true when a hide PIN is already stored, and then
     * SettingActivity opens directly with fragment extra 22.
     */
    private void showHideThreadDialog(boolean isSetPass) {
        Intent intent = new Intent(chatActivity, SettingActivity.class);
        intent.putExtra("thread", thread);
        if (isSetPass) {
            intent.putExtra("fragment", 22);
            chatActivity.startIntent(intent, true);
        } else {
            // With no PIN yet, the user first confirms. The positive button opens SettingActivity
            // with fragment extra 21, and cancel does nothing.
            DialogConfirm dialogConfirm = new DialogConfirm(chatActivity, true);
            dialogConfirm.setMessageText(chatActivity.getString(R.string.msg_popup_hide_thread_chat));
            dialogConfirm.setPositiveText(chatActivity.getString(R.string.set_pin));
            dialogConfirm.setTitleText(chatActivity.getString(R.string.hide_thread_chat));
            dialogConfirm.setNegativeText(chatActivity.getString(R.string.cancel));
            dialogConfirm.setPositiveCallback(new Callback2<Object>() {
                @Override
                public void onResult(Object responseResult) {
                    Intent intent = new Intent(chatActivity, SettingActivity.class);
                    intent.putExtra("thread", thread);
                    intent.putExtra("fragment", 21);
                    chatActivity.startIntent(intent, true);
                }
            });
            dialogConfirm.setNegativeCallback(new Callback() {
                @Override
                public void onResult(Object responseResult) {
                }
            });
            dialogConfirm.show();
        }
    }

    /**
     * Asks before unhiding. On OK it clears the draft flag to 0, which is the non-hidden value
     * used by the icon logic, saves, and updates the header icon.
     */
    private void showUnhideThreadDialog() {
        if (thread == null) return;

        DialogConfirm dialogConfirm = new DialogConfirm(chatActivity, true);
        dialogConfirm.setTitleText(chatActivity.getString(R.string.confirm));
        dialogConfirm.setMessageText(String.format(chatActivity.getString(R.string.msg_popup_unhide_thread_with), thread.getThreadName()));
        dialogConfirm.setPositiveText(chatActivity.getString(R.string.ok));
        dialogConfirm.setNegativeText(chatActivity.getString(R.string.cancel));
        dialogConfirm.setPositiveCallback(new Callback2<Object>() {
            @Override
            public void onResult(Object responseResult) {
                // Draft flag 1 marks a hidden thread elsewhere in this class, so 0 returns the
                // thread to normal.
                thread.setDraftFlag(0);
                application.getMessageManager().saveThreadInBackground(thread);
                updateHideIcon(false);
            }
        });
        dialogConfirm.setNegativeCallback(new Callback() {
            @Override
            public void onResult(Object responseResult) {
            }
        });
        dialogConfirm.show();
    }

    /**
     * Sends a one-entry block list change to the server and updates local state only after a 200
     * reply.
     */
    private void blockUser(String phoneNumber, boolean block, String isStranger) {
        final String username = phoneNumber;

        ArrayList<BlockedNumber> list = new ArrayList<>();
        // The entry carries flag 1 to block and 0 to unblock.
        BlockedNumber blockedNumber = new BlockedNumber(username,
                block ? 1 : 0);
        list.add(blockedNumber);
        // Progress dialog opened here; both callbacks dismiss it first.
        chatActivity.showDialog("", resources.getString(R.string.processing), true);

        ContactApi.getInstance(application).setBlockList(list,
                new ContactApi.BlockListCallback() {

                    @Override
                    public void onError(int e) {
                        chatActivity.dismissProgress();
                        String error = "";
                        // Error code -2 shows the no-internet message. Every other code shows the
                        // generic undefined error.
                        if (e == -2)
                            error = resources.getString(R.string.error_internet_disconnect);
                        else error = resources.getString(R.string.e601_error_but_undefined);
                        chatActivity.showDialogMessage(error, null);
                    }

                    @Override
                    public void onSuccess(String result) {
                        chatActivity.dismissProgress();
                        try {
                            // The reply is parsed as JSON and its "code" field decides the
                            // outcome. A missing code reads as 0 and counts as a failure.
                            JSONObject obj = new JSONObject(result);
                            int code = obj.optInt("code");
                            if (code == 200) {
                                String message = "";
                                // The local block store is updated to match the server, with the
                                // number added on block and removed on unblock, before the success
                                // message is built.
                                if (block) {
                                    message = String.format(resources.getString(R.string.msg_block_success), thread.getThreadName());
                                    contactBlockManager.addString(username);

                                } else {
                                    message = String.format(resources.getString(R.string.msg_unblock_success), thread.getThreadName());
                                    contactBlockManager.removeString(username);
                                }
                                // The success text is inserted as a local notification message in
                                // the thread, with my number as the author and the current time.
                                ChatMessage2 chatMessage = threadManager
                                        .createNotificationMessage(message, username,
                                                application.getAccountManager().getMyNumber(),
                                                thread, 1, TimeUtils.getCurrentTime());
                                threadManager.insertNewMessageToMemory(chatMessage, thread);
                                // Redraws the friend rows so the block label flips, then closes
                                // the panel.
                                updateLayoutFriend();
                                chatActivity.onBackPressed();
                            } else {
                                String error = chatActivity.getResources().getString(R.string.e601_error_but_undefined);
                                chatActivity.showDialogMessage(error, null);
                            }
                        } catch (Exception e) {
                            LogHelper.logVerbose(TAG, "Exception", e);
                            String error = chatActivity.getResources().getString(R.string.e601_error_but_undefined);
                            chatActivity.showDialogMessage(error, null);
                        }
                    }
                });

    }

    /**
     * Acts only for group threads (type 1). It shows the single avatar view loaded from the stored
     * avatar timestamp and hides the composite one.
     */
    private void refreshFriendAvatar() {
        if (thread.getThreadType() == 1) {
            AvatarLoader callManager = application.getCallManager();
            mIvAvatarFriend.setVisibility(View.VISIBLE);
            mLayoutAvatarGroup.setVisibility(View.GONE);
            // getQuotedMessageId holds the avatar timestamp that onSearch stores from the upload
            // response's avatar_date.
            callManager.setThreadAvatar(mIvAvatarFriend, thread, thread.getQuotedMessageId());

        }
    }

    /**
     * isOnNotify is the desired state. The thread's "no notification" flag is stored as its
     * inverse, and the header icon is updated to match.
     */
    private void toggleNotification(boolean isOnNotify) {
        // Example: with notifications currently muted, onClick passes true, so the mute flag
        // becomes false and the icon shows notifications on.
        NotificationSettings.getInstance(chatActivity).setNoNotifThread(thread.getThreadId(), !isOnNotify);
        updateNotificationIcon(isOnNotify);
    }

    /**
     * Broadcast (type 4) layout: only add-to-group, the notification toggle and change background
     * stay visible, with the name and a single avatar.
     */
    private void updateLayoutBroadcast() {
        mLayoutHeaderAddMemberToGroup.setVisibility(View.VISIBLE);
        mLayoutHeaderAddMember.setVisibility(View.GONE);
        mLayoutHeaderSearch.setVisibility(View.GONE);
        mLayoutHeaderOffHide.setVisibility(View.GONE);
        mLayoutHeaderOffNoti.setVisibility(View.VISIBLE);
        mLayoutWareHouse.setVisibility(View.GONE);
        mLayoutChangeAvatar.setVisibility(View.GONE);
        mLayoutEditName.setVisibility(View.GONE);
        mLayoutChangeBackground.setVisibility(View.VISIBLE);
        mLayoutSecond.setVisibility(View.GONE);
        mLayoutSecurity.setVisibility(View.GONE);
        mLayoutDeleteMessage.setVisibility(View.GONE);
        mLayoutBlock.setVisibility(View.GONE);
        mLayoutDisbandGroup.setVisibility(View.GONE);
        mLayoutLeaveGroup.setVisibility(View.GONE);
        mLayoutEncryptionE2e.setVisibility(View.GONE);
        mLayoutInviteQRGroup.setVisibility(View.GONE);

        mLayoutAdminPermission.setVisibility(View.GONE);
        mLayoutAliasName.setVisibility(View.GONE);
        mLayoutCreatePoll.setVisibility(View.GONE);


        // The thread is already non-null when reached from updateLayoutByType; this check covers
        // any other caller.
        if (thread != null) {
            mTvTitle.setText(thread.getThreadName());
            AvatarLoader callManager = application.getCallManager();
            callManager.setThreadAvatar(mIvAvatarFriend, thread, thread.getQuotedMessageId());
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateLayoutGroup() {
        mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
        mLayoutHeaderAddMember.setVisibility(View.VISIBLE);
        mLayoutHeaderOffNoti.setVisibility(View.VISIBLE);
        mLayoutHeaderOffHide.setVisibility(View.VISIBLE);
        mLayoutWareHouse.setVisibility(View.VISIBLE);
        mLayoutChangeAvatar.setVisibility(View.VISIBLE);
        mLayoutEditName.setVisibility(View.VISIBLE);
        mLayoutChangeBackground.setVisibility(View.VISIBLE);
        mLayoutSecond.setVisibility(View.VISIBLE);
        if ((thread.getThreadType() == 1 && thread.isAdmin())
                || (thread.getThreadType() == 0 && !thread.isStranger())) {
            mLayoutDeleteMessage.setVisibility(View.VISIBLE);
        } else {
            mLayoutDeleteMessage.setVisibility(View.GONE);
        }
        mLayoutBlock.setVisibility(View.GONE);
        mLayoutLeaveGroup.setVisibility(View.VISIBLE);
        mLayoutEncryptionE2e.setVisibility(View.VISIBLE);
        mLayoutSecurity.setVisibility(View.GONE);
        // The admin-permission row needs both admin status and the settings manager's permission
        // flag.
        if (thread.isAdmin() && application.getSettingsManager().isPermissionEnabled()) {
            mLayoutAdminPermission.setVisibility(View.VISIBLE);
        } else {
            mLayoutAdminPermission.setVisibility(View.GONE);
        }
        mLayoutAliasName.setVisibility(View.GONE);
        mLayoutCreatePoll.setVisibility(View.VISIBLE);
        hideSecurityLayout();
        mLayoutInviteQRGroup.setVisibility(View.VISIBLE);

        // The message-timer row appears only for admins when the remote config flag
        // ENABLE_DELETE_GROUP_MESSAGE_TIMER is true, and only then gets a click listener.
        if (thread.isAdmin() && FirebaseRemoteConfig.getInstance().getBoolean("ENABLE_DELETE_GROUP_MESSAGE_TIMER")) {
            viewTimerDelete.setVisibility(View.VISIBLE);
            viewTimerDelete.setOnClickListener(this);
        } else {
            viewTimerDelete.setVisibility(View.GONE);
        }


        tvWareHouse.setText(chatActivity.getString(R.string.title_mess_setting_warehouse));
        // Draft flag 1 means hidden, so the header offers unhide. Any other value offers hide.
        updateHideIcon(thread.getDraftFlag() == 1);

        // The disband row is shown when my number is in the admin list. This method only ever
        // turns it visible.
        if (thread != null && thread.getThreadType() == 1 && thread.getAdminIds().size() > 0) {
            for (String ad : thread.getAdminIds()) {
                if (ad.equals(application.getAccountManager().getMyNumber())) {
                    mLayoutDisbandGroup.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        if (thread != null) {
            mTvTitle.setText(thread.getThreadName());
            // Broadcast groups show a plain label. Other groups show the member count, with a
            // different string for admins and non-admins.
            if (thread.isGroupBroadcast()) {
                tvListMember.setText(R.string.title_list_member);
            } else {
                // Example: an admin in a 12-member group sees the admin string filled with "12".
                if (thread.isAdmin()) {
                    tvListMember.setText(String.format(getString(R.string.title_mess_setting_list_member), String.valueOf(thread.getAllMembers(application).size())));
                } else {
                    tvListMember.setText(String.format(getString(R.string.list_member), String.valueOf(thread.getAllMembers(application).size())));
                }
            }
        }
        //Cập nhật biểu tương thông báo thread
        boolean isOnNoti = !NotificationSettings.getInstance(chatActivity).isNoNotifThread(thread.getThreadId());
        updateNotificationIcon(isOnNoti);

        AvatarLoader callManager = application.getCallManager();
        // A composite avatar is used only when the group has no uploaded avatar timestamp and more
        // than two members. Otherwise one image is loaded from the thread.
        if (TextUtils.isEmpty(thread.getQuotedMessageId()) && thread.getAllMembers(application).size() > 2) {
            mIvAvatarFriend.setVisibility(View.GONE);
            mLayoutAvatarGroup.setVisibility(View.VISIBLE);
            if (thread.getAllMembers(application).size() == 2) {
                int countMember = callManager.getThreadMembers(thread).size();
                if (countMember > 1) {
                    callManager.loadAvatarObject(callManager.getThreadMembers(thread).get(0), mIvAvatarGroup1);
                }
                if (countMember == 2) {
                    callManager.loadAvatarObject(callManager.getThreadMembers(thread).get(1), mIvAvatarGroup2);
                }
                mTvAvatarNumber.setVisibility(View.GONE);
            } else {
                // Loads the first member's avatar when getThreadMembers returns more than one
                // entry, and the second when it returns more than two.
                int countMember = callManager.getThreadMembers(thread).size();
                if (countMember > 1) {
                    callManager.loadAvatarObject(callManager.getThreadMembers(thread).get(0), mIvAvatarGroup1);
                }
                if (countMember > 2) {
                    callManager.loadAvatarObject(callManager.getThreadMembers(thread).get(1), mIvAvatarGroup2);
                }
                // The badge counts members beyond the two shown. With 7 members it reads "+5".
                int countMemberHide = thread.getAllMembers(application).size() - 2;
                if (countMemberHide < 0) {
                    mTvAvatarNumber.setVisibility(View.GONE);
                } else {
                    mTvAvatarNumber.setVisibility(View.VISIBLE);
                    mTvAvatarNumber.setText("+" + countMemberHide);
                }
            }
        } else {
            mLayoutAvatarGroup.setVisibility(View.GONE);
            mIvAvatarFriend.setVisibility(View.VISIBLE);
            callManager.setThreadAvatar(mIvAvatarFriend, thread, thread.getQuotedMessageId());
        }
        // Runs last so it overrides the visibility set above. Non-admins of a broadcast group lose
        // editing rows and invite options, and everyone loses the encryption and admin-permission
        // rows.
        if (thread.isGroupBroadcast()) {
            if (!thread.isAdmin()) {
                mLayoutCreatePoll.setVisibility(View.GONE);
                mLayoutHeaderAddMember.setVisibility(View.GONE);
                mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
                mLayoutEditName.setVisibility(View.GONE);
                mLayoutChangeAvatar.setVisibility(View.GONE);
                mLayoutInviteQRGroup.setVisibility(View.GONE);
                mLayoutChangeBackground.setVisibility(View.GONE);
            }
            mLayoutEncryptionE2e.setVisibility(View.GONE);
            mLayoutAdminPermission.setVisibility(View.GONE);
        }
    }


    /**
     * Official account (type 2) layout. Only the notification toggle and change background stay
     * visible, and the avatar comes from the matching OfficialAccount.
     */
    private void updateLayoutOfficial() {
        mLayoutHeaderSearch.setVisibility(View.GONE);
        mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
        mLayoutHeaderAddMember.setVisibility(View.GONE);
        mLayoutHeaderOffNoti.setVisibility(View.VISIBLE);
        mLayoutHeaderOffHide.setVisibility(View.GONE);
        mLayoutThird.setVisibility(View.GONE);
        mLayoutWareHouse.setVisibility(View.GONE);
        mLayoutChangeAvatar.setVisibility(View.GONE);
        mLayoutEditName.setVisibility(View.GONE);
        mLayoutChangeBackground.setVisibility(View.VISIBLE);
        mLayoutSecond.setVisibility(View.GONE);
        mLayoutSecurity.setVisibility(View.GONE);
        mLayoutEncryptionE2e.setVisibility(View.GONE);
        mLayoutDeleteMessage.setVisibility(View.GONE);
        mLayoutBlock.setVisibility(View.GONE);
        mLayoutDisbandGroup.setVisibility(View.GONE);
        mLayoutLeaveGroup.setVisibility(View.GONE);
        mLayoutInviteQRGroup.setVisibility(View.GONE);
        mLayoutAdminPermission.setVisibility(View.GONE);
        mLayoutAliasName.setVisibility(View.GONE);
        mLayoutCreatePoll.setVisibility(View.GONE);

        // Cập nhật biểu tượng thông báo thead
        boolean isOnNoti = !NotificationSettings.getInstance(chatActivity).isNoNotifThread(thread.getThreadId());
        updateNotificationIcon(isOnNoti);

        //Set tên
        mTvTitle.setText(thread.getThreadName());
        //Set avatar
        int size = (int) resources.getDimension(R.dimen.v5_avatar_big_size);
        // The account is looked up by thread code, and its service id and object are passed to the
        // avatar loader.
        OfficialAccount officialAccount = application.getSearchManager().findOfficialAccount(thread.getThreadCode());
        mLayoutAvatarGroup.setVisibility(View.GONE);
        mIvAvatarFriend.setVisibility(View.VISIBLE);
        // The size comes from the big avatar dimension resource, converted to whole pixels by the
        // int cast.
        application.getCallManager()
                .setOfficialAccountAvatar(mIvAvatarFriend, size, officialAccount.getServiceId(), officialAccount, false);
    }

    /**
     * One-to-one (type 0) layout. It covers block and e2e rows, the title and the avatar for saved
     * contacts, strangers and unknown numbers. blockUser also calls it after a block change.
     */
    private void updateLayoutFriend() {

        mLayoutHeaderAddMember.setVisibility(View.GONE);
        mLayoutHeaderOffNoti.setVisibility(View.VISIBLE);
        mLayoutHeaderOffHide.setVisibility(View.VISIBLE);
        mLayoutWareHouse.setVisibility(View.VISIBLE);
        mLayoutChangeAvatar.setVisibility(View.GONE);
        mLayoutEditName.setVisibility(View.GONE);
        mLayoutChangeBackground.setVisibility(View.VISIBLE);
        mLayoutSecond.setVisibility(View.GONE);
        mLayoutSecurity.setVisibility(View.GONE);
        mLayoutInviteQRGroup.setVisibility(View.GONE);
        // For type 0 threads the delete row shows unless the other side is a stranger.
        if ((thread.getThreadType() == 1 && thread.isAdmin()) ||
                (thread.getThreadType() == 0 && !thread.isStranger())) {
            mLayoutDeleteMessage.setVisibility(View.VISIBLE);
        } else {
            mLayoutDeleteMessage.setVisibility(View.GONE);
        }
        mLayoutBlock.setVisibility(View.VISIBLE);
        mLayoutDisbandGroup.setVisibility(View.GONE);
        mLayoutLeaveGroup.setVisibility(View.GONE);

        mLayoutAdminPermission.setVisibility(View.GONE);
        mLayoutAliasName.setVisibility(View.VISIBLE);
        mLayoutCreatePoll.setVisibility(View.GONE);
        mLayoutBlock.setVisibility(View.VISIBLE);
        // The block row label switches to unblock when the display name is already in the block
        // store.
        if (application.getRoomManager().containsString(thread.getDisplayName())) {
            tvBlock.setText(chatActivity.getString(R.string.title_mess_setting_unblock));
        } else {
            tvBlock.setText(chatActivity.getString(R.string.block_person));
        }
        tvWareHouse.setText(chatActivity.getString(R.string.title_mess_setting_warehouse));

        //Cập nhật biểu tượng thông báo thead
        boolean isOnNoti = !NotificationSettings.getInstance(chatActivity).isNoNotifThread(thread.getThreadId());
        updateNotificationIcon(isOnNoti);
        updateHideIcon(thread.getDraftFlag() == 1);

        // Avatar size in pixels from the 80dp dimension, shared by all avatar loaders in this
        // method.
        final int sizeImage = (int) resources.getDimension(R.dimen.dimen80dp);
        String serverToken = application.getAccountManager().getCurrentAccount().getSessionToken();
        Contact contact = application.getContactManager().getPhoneNumberByNumber(
                thread.getDisplayName());
        AvatarLoader callManager = application.getCallManager();
        // A saved contact for the display name takes this branch. Otherwise the title and avatar
        // come from stranger or non-contact data.
        if (contact != null) {
            // The e2e row appears only when e2e is enabled for my account, the contact supports
            // it, my session token and the contact's public key are non-empty, and the contact's
            // key is ready.
            if (application.getAccountManager().isE2eEnabled() && contact.isE2eCapable()) {
                if (TextUtils.isEmpty(serverToken) || TextUtils.isEmpty(contact.getPublicKey()) || !contact.isKeyReady()) {
                    mLayoutEncryptionE2e.setVisibility(View.GONE);
                } else {
                    mLayoutEncryptionE2e.setVisibility(View.VISIBLE);
                }
            } else {
                mLayoutEncryptionE2e.setVisibility(View.GONE);
            }

            mTvTitle.setText(contact.getName());
            callManager.setAvatarFromContact(mIvAvatarFriend, mTvAvatarFriend, contact, sizeImage);
            // Add-to-group is offered only for contacts that report e2e capability.
            if (contact.isE2eCapable()) {
                mLayoutHeaderAddMemberToGroup.setVisibility(View.VISIBLE);
            } else {
                mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
            }

        } else {
            // Resolved display name for non-contacts. If every source below leaves it null, it
            // falls back to the thread name.
            String myName = null;
            ChatRoom chatRoom = application.getContactManager().getNonContactByNumber(
                    thread.getDisplayName());
            // Strangers use the phone from their encryption info when present, otherwise the
            // display name, and never get add-to-group.
            if (thread.isStranger()) {
                StrangerChatInfo strangerChatInfo = thread.getEncryptionInfo();
                if (strangerChatInfo != null) {
                    myName = strangerChatInfo.getPhone();
                    callManager.setThreadMemberAvatar(mIvAvatarFriend, mTvAvatarFriend, strangerChatInfo, thread.getDisplayName(), myName, null, sizeImage);
                } else {
                    myName = thread.getDisplayName();
                    callManager.setUnknownNumberAvatar(mIvAvatarFriend, mTvAvatarFriend, thread.getDisplayName(), sizeImage);
                }

                mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
            } else {
                // A stored non-contact record supplies the alias and decides whether add-to-group
                // is shown.
                if (chatRoom != null) {
                    myName = chatRoom.getAlias();
                    chatRoom.getDisplayStatus();
                    if (chatRoom.isGroup()) {
                        mLayoutHeaderAddMemberToGroup.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
                    }
                } else {
                    myName = thread.getDisplayName();
                    mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
                }
                callManager.setUnknownNumberAvatar(mIvAvatarFriend, mTvAvatarFriend, thread.getDisplayName(), sizeImage);
            }

            // Covers a null alias or a null stranger phone, so the title is never set to null
            // here.
            if (myName == null) {
                myName = thread.getThreadName();
            }

            mTvTitle.setText(myName);
        }
    }

    /**
     * Room (type 3) layout: everything except the notification toggle is hidden, and the title and
     * a single avatar come from the thread.
     */
    private void updateLayoutRoom() {
        mLayoutHeaderAddMemberToGroup.setVisibility(View.GONE);
        mLayoutHeaderAddMember.setVisibility(View.GONE);
        mLayoutHeaderSearch.setVisibility(View.GONE);
        mLayoutHeaderOffHide.setVisibility(View.GONE);
        mLayoutHeaderOffNoti.setVisibility(View.VISIBLE);
        mLayoutWareHouse.setVisibility(View.GONE);
        mLayoutChangeAvatar.setVisibility(View.GONE);
        mLayoutEditName.setVisibility(View.GONE);
        mLayoutChangeBackground.setVisibility(View.GONE);
        mLayoutSecond.setVisibility(View.GONE);
        mLayoutSecurity.setVisibility(View.GONE);
        mLayoutDeleteMessage.setVisibility(View.GONE);
        mLayoutBlock.setVisibility(View.GONE);
        mLayoutDisbandGroup.setVisibility(View.GONE);
        mLayoutLeaveGroup.setVisibility(View.GONE);
        mLayoutEncryptionE2e.setVisibility(View.GONE);
        mLayoutInviteQRGroup.setVisibility(View.GONE);
        mLayoutAdminPermission.setVisibility(View.GONE);
        mLayoutAliasName.setVisibility(View.GONE);
        mLayoutCreatePoll.setVisibility(View.GONE);

        if (thread != null) {
            mTvTitle.setText(thread.getThreadName());
            AvatarLoader callManager = application.getCallManager();
            callManager.setThreadAvatar(mIvAvatarFriend, thread, thread.getQuotedMessageId());
        }

    }

    /**
     * Hides the security row. Used by the group layout and by onSelectMember type 202.
     */
    private void hideSecurityLayout() {
        mLayoutSecurity.setVisibility(View.GONE);
    }


    /**
     * Cập nhật nút ẩn/hiện cuộc trò chuyện
     *
     * @param isOnNotify true khi cuộc trò chuyện đang bị ẩn
     */
    private void updateHideIcon(boolean isOnNotify) {
        if (isOnNotify) {
            tvHeaderHide.setText(chatActivity.getString(R.string.setting_mess_unhide));
            ivHeaderHide.setImageResource(R.drawable.ic_mess_setting_hiden_off);
        } else {
            ivHeaderHide.setImageResource(R.drawable.ic_mess_setting_hiden_on);
            tvHeaderHide.setText(chatActivity.getString(R.string.setting_mess_hide));
        }
    }


    /**
     * Offers two avatar sources with action ids 113 (capture) and 112 (gallery). Taps come back
     * through onViewClick, which forwards them to chatListener.
     */
    private void showAvatarPickerDialog() {
        ArrayList<TextPayload> menuAvatar = new ArrayList<>();
        TextPayload galleryMenu = new TextPayload(resources.getString(R.string.select_from_gallery), -1, null, 112);
        TextPayload galleryMo = new TextPayload(resources.getString(R.string.capture_image), -1, null, 113);
        // Camera is added before gallery, so it is listed first.
        menuAvatar.add(galleryMo);
        menuAvatar.add(galleryMenu);
        PopupManager.getInstance().showItemsDialog(chatActivity, null, menuAvatar, this);
    }

    /**
     * Cập nhật biểu tượng thông báo thead
     *
     * @param isOnNotify true là đang bật, false là đang tắt
     */
    private void updateNotificationIcon(boolean isOnNotify) {
        // Skips the update when the bound text view is null, which is the case before ButterKnife
        // binds the views.
        if (tvHeaderNotification != null) {
            if (!isOnNotify) {
                tvHeaderNotification.setText(getString(R.string.title_mess_setting_on_notify));
                ivHeaderNotification.setImageResource(R.drawable.ic_mess_setting_notify_off);
            } else {
                tvHeaderNotification.setText(getString(R.string.title_mess_setting_off_notify));
                ivHeaderNotification.setImageResource(R.drawable.ic_mess_setting_notify_on);
            }
        }
    }


    /**
     * Required by ListLoadListener; nothing here depends on the contact list.
     */
    @Override
    public void onListLoaded(ArrayList<Contact> arrayContacts) {

    }

    /**
     * Used as the avatar upload entry point: the string argument is passed with the thread code to
     * the timer manager's uploadAvatar.
     */
    @Override
    public void onSearch(String query) {

        // Offline, a toast is shown and no upload starts.
        if (!NetworkUtils.isNetworkConnected(application)) {
            chatActivity.showToastOnUi(R.string.update_fail_not_internet);
            return;
        }

        // Listener callbacks drive the progress dialog and, on success, the stored avatar
        // timestamp and the change notification.
        UploadListener mUploadAvatarGroupListener = new UploadListener() {
            @Override
            public void onStart(UploadRequest request) {
                chatActivity.showProgress("", R.string.waiting);
            }

            @Override
            public void onProgress(UploadRequest request, long totalBytes, long uploadedBytes, int percent, long speedUpload) {
                // Not use here
            }

            @Override
            public void onSuccess(UploadRequest request, String response) {
                chatActivity.dismissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "code" keeps 0 and ends in the generic failure toast.
                    int code = 0;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (code == 200) {
                        String lastChange = "";
                        // The new avatar timestamp is stored on the thread and saved. Without
                        // avatar_date, lastChange stays empty and refreshAvatarImage does nothing.
                        if (jsonObject.has("avatar_date")) {
                            lastChange = jsonObject.getString("avatar_date");
                            thread.setQuotedMessageId(lastChange);
                            application.getMessageManager().saveThreadInBackground(thread);
                        }
                        refreshAvatarImage(lastChange);
                    } else if (code == 403) {
                        chatActivity.showToastOnUi(R.string.e402_no_permission_admin);
                    } else {
                        chatActivity.showToastOnUi(R.string.update_infor_fail);
                    }
                } catch (Exception e) {
                    LogHelper.logError(TAG, "JSONException", e);
                    chatActivity.showToastOnUi(R.string.update_infor_fail);
                }
            }

            @Override
            public void onError(UploadRequest request, int errorCode, String message) {
                chatActivity.dismissProgress();
                chatActivity.showToastOnUi(R.string.update_infor_fail);
            }
        };

        // Uses the thread code, not the numeric id, to identify the group on upload.
        application.getTimerManager().uploadAvatar(thread.getThreadCode(), query, mUploadAvatarGroupListener);
    }


    /**
     * Member and thread change callback. Changes for other threads are ignored, and matching ones
     * are posted to the main thread by type.
     */
    @Override
    public void onSelectMember(final ThreadModel threadChanged, final int type) {
        if (threadChanged.getThreadId() != thread.getThreadId()) {
            //not refresh
            return;
        }
        // 200 updates only the title. 201 re-lays out or leaves. 202 hides the security row. 203
        // refreshes the avatar. Any other type is ignored.
        if (type == 200) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //update giao dien
                    mTvTitle.setText(thread.getThreadName());
                }
            });
        } else if (type == 201) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the thread is no longer visible to me, the message-home deep link opens
                    // instead of redrawing the settings.
                    if (!threadChanged.isVisible()) {
                        DeepLinkHandler.getInstance().openDeepLink(chatActivity, "mocha://home/message");
                    } else {
                        updateLayoutByType();
                        mTvTitle.setText(thread.getThreadName());
                    }
                }
            });
        } else if (type == 202) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //update giao dien
                    hideSecurityLayout();
                }
            });
        } else if (type == 203) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshFriendAvatar();
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int countMessage) {
    }

    /**
     * Sets the thread and its id together. The next updateLayoutByType replaces the object with a
     * fresh lookup by that id.
     */
    public void setThread(ThreadModel thread) {
        this.thread = thread;
        threadId = this.thread.getThreadId();
    }


    /**
     * Loads the new avatar for the given timestamp, then sends the change notification. The
     * notification goes out whether the load succeeds or fails.
     */
    protected void refreshAvatarImage(final String lastChange) {
        if (chatActivity == null) {
            return;
        }
        // An empty timestamp means the upload reply had no avatar_date, so nothing is loaded or
        // announced.
        if (!TextUtils.isEmpty(lastChange)) {
            application.getCallManager().loadThreadAvatar(thread, lastChange, new app.imageloader.ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    sendAvatarChangedMessage(lastChange);
                }

                @Override
                public void onFailure(String message, GlideException ex) {
                    sendAvatarChangedMessage(lastChange);
                }
            });
        }
    }


    /************************************************************************
     * refresh main logic
     ***********************************************************************/

    @Override
    public void onDataLoaded() {
        // A null handler means the fragment is paused, so listeners are not registered and no
        // layout is posted.
        if(handler == null)
            return;
        // Completes the registration that onResume skips when data was not ready yet.
        threadManager.addConversationListener(this);
        EventDispatcher.getInstance().addContactListener(this);
        // Posted through the handler so the layout runs on the main thread, whichever thread
        // reported the load.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateLayoutByType();
            }
        });
    }

    @Override
    public void onGroupChanged(String roomId, boolean isAddGroup) {

    }

    @Override
    public void onRefreshStart() {

    }

    /**
     * Redraws the panel once a refresh finishes, on the main thread through the handler.
     */
    @Override
    public void onRefreshEnd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateLayoutByType();
            }
        });
    }

    /**
     * Central handler for ids raised by popups and dialogs. Member actions receive a Contact as
     * entry, and broadcast removal receives a String number.
     */
    @Override
    public void onViewClick(View view, Object entry, int actionId) {
        switch (actionId) {
            // 112 and 113 are the avatar picker items built in showAvatarPickerDialog.
            case 112:
                chatListener.onPickGroupAvatar();
                break;
            case 113:
                chatListener.onTakeGroupAvatarPhoto();
                break;

            // 201 kicks, 199 grants admin, 200 removes admin, 202 opens the profile and 203 saves
            // the contact, each using the tapped Contact's phone number.
            case 201:
                new KickMemberTask(thread, ((Contact) entry).getPhoneNumber()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 199:
                new ChangeAdminTask(thread, ((Contact) entry).getPhoneNumber(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 200:
                new ChangeAdminTask(thread, ((Contact) entry).getPhoneNumber(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 202:
                openMemberProfile((Contact) entry);
                break;
            case 203:
                chatListener.onSaveContact(((Contact) entry).getPhoneNumber(), null);
                break;
            // 129 and 252 start the leave and disband tasks; 252 is raised by the disband
            // confirmation popup from onClick.
            case 129:
                new LeaveGroupTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, thread);
                break;
            case 252:
                new DisbandGroupTask(thread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            // 198 comes from the popup in showDeleteBroadcastConfirm.
            case 198:
                new DeleteBroadcastTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);
                break;
            // 239 posts a StateHolder with count 5 and text "1", and 678 posts one built with 5.
            // Both then close the panel.
            case 239:
                StateHolder stateHolderList = new StateHolder();
                stateHolderList.setCount(5);
                stateHolderList.setText("1");
                EventBus.getDefault().
                        post(stateHolderList);
                chatActivity.onBackPressed();
                break;

            case 678:
                EventBus.getDefault().post(new StateHolder(5));
                chatActivity.onBackPressed();
                break;
            // Removes one recipient from the broadcast, using the number passed as entry, then
            // calls setLocalConfig with the remove-member actions.
            case 197:
                String memberNumber = (String) entry;
                ArrayList<String> memberNumbers = new ArrayList<>();
                memberNumbers.add(memberNumber);
                threadManager.removeBroadcastRecipients(memberNumbers, thread);
                chatActivity.setLocalConfig(R.string.ga_category_message_setting,
                        R.string.ga_action_click_remove_member_broadcast, R.string.ga_action_click_remove_member_broadcast);
                break;
            default:
                break;
        }
    }


    /**
     * Runs after onCreateView, so chatActivity is already set when readArguments reads resources
     * and draws the first layout.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read before click listeners are attached, so no tap can reach onClick with
        // an unset threadId.
        readArguments(savedInstanceState);
        setClickListeners();

    }


    /**
     * Dispatches taps on rows and header buttons. Several cases return early after a visibility or
     * permission check and show a message instead of acting.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                chatActivity.onBackPressed();
                break;

            case R.id.layout_admin_permission:
                intent = new Intent(chatActivity, AdminPermissionActivity.class);
                intent.putExtra("DATA", thread.getThreadId());
                chatActivity.startActivity(intent);
                break;

            case R.id.layout_alias_name:
                chatActivity.closeRightDrawer();
                chatActivity.openAliasName(thread.getDisplayName(), mTvTitle.getText().toString());
                break;

            // Opens a confirm popup that reports id 252 to threadListener, which onViewClick turns
            // into DisbandGroupTask.
            case R.id.layout_disband_group:
                String labelCancel = resources.getString(R.string.disband_the_group);
                String cancel = resources.getString(R.string.cancel);
                String title = resources.getString(R.string.label_title_disband_the_group);
                PopupManager.getInstance().showAlertDialog(chatActivity, "", title, labelCancel, cancel, threadListener, null, 252);
                break;

            case R.id.layout_leave_group:
                if (this.thread == null) {
                    return;
                }
                // Broadcast threads get the delete-broadcast confirmation. The only admin must
                // hand over admin rights first. Everyone else gets the normal leave confirmation.
                if (thread.getThreadType() == 4) {
                    showDeleteBroadcastConfirm();
                }
                // is the admin of the group and the only admin of the group
                else if (thread.isAdmin() && thread.getAdminIds().size() == 1) {
                    leaveGroupAsAdmin();
                } else {
                    // leave group
                    showLeaveGroupConfirm();
                }
                break;
            case R.id.layout_create_poll:
                chatListener.onOpenPoll(thread, null, null, 1, false);
                break;
            case R.id.layout_delete:
                if (thread == null) {
                    return;
                }
                // The delete dialog reports its choice through onViewClick, the same dispatcher
                // the popups use.
                new ConfirmDeleteDialog(getContext(), thread, true, this::onViewClick).show();
                break;
            case R.id.layout_avatar:
            case R.id.tv_title:
                // Only one-to-one threads open a profile from the avatar or title: the contact
                // detail if saved, the stranger detail if known, otherwise the number detail.
                if (thread.getThreadType() == 0) {
                    String friendNumber = thread.getDisplayName();
                    Contact contact = contactManager.getPhoneNumberByNumber(friendNumber);
                    if (contact != null) {
                        chatListener.onOpenContactDetail(contact.getContactJid());
                    } else {
                        if (thread != null && thread.isStranger() && thread.getEncryptionInfo() != null) {
                            chatListener.onOpenStrangerDetail(thread.getEncryptionInfo(), null, null);
                        } else {
                            chatListener.onOpenNumberDetail(friendNumber);
                        }
                    }
                }


                break;
            case R.id.layout_block:
                // Whether the number is blocked is read from the local store. Unblocking runs at
                // once, while blocking first asks for confirmation.
                final boolean isBlock = contactBlockManager.containsString(thread.getDisplayName());

                // Both paths act only for type 0 threads and send the inverse of the current
                // state.
                if (isBlock) {
                    if (thread.getThreadType() == 0) {
                        blockUser(thread.getDisplayName(), !isBlock, thread.isStranger() ? "1" : "0");
                    }


                } else {
                    // HTML is enabled because the title text is formatted with the thread name.
                    DialogConfirm dialogConfirm = new DialogConfirm(chatActivity, true);
                    dialogConfirm.setHtmlEnabled(true);
                    dialogConfirm.setTitleText(String.format(resources.getString(R.string.title_block_number_user), thread.getThreadName()));
                    dialogConfirm.setMessageText(resources.getString(R.string.label_content_block_user));
                    dialogConfirm.setPositiveText(chatActivity.getString(R.string.block));
                    dialogConfirm.setNegativeText(chatActivity.getString(R.string.cancel));
                    dialogConfirm.setPositiveCallback(new Callback2<Object>() {
                        @Override
                        public void onResult(Object responseResult) {
                            if (thread.getThreadType() == 0) {
                                blockUser(thread.getDisplayName(), !isBlock, thread.isStranger() ? "1" : "0");
                            }


                        }
                    });
                    dialogConfirm.setNegativeCallback(new Callback() {
                        @Override
                        public void onResult(Object responseResult) {
                        }
                    });
                    dialogConfirm.show();
                }
                break;

            case R.id.layout_header_off_noti:
                // Reads the current mute flag and passes it as the desired "on" state, so a muted
                // thread is unmuted and an unmuted one is muted.
                boolean isOnNoti = NotificationSettings.getInstance(chatActivity).isNoNotifThread(thread.getThreadId());
                toggleNotification(isOnNoti);
                break;
            // Type 3 invites to the room and type 1 adds members after visibility and permission
            // checks. Any other type falls through into the next case.
            case R.id.layout_header_add_member_group:
                if (thread.getThreadType() == 3) {
                    chatListener.onInviteToRoom(thread.getThreadCode());
                    return;
                }
                if (thread.getThreadType() == 1) {
                    if (!thread.isVisible()) {
                        chatActivity.showToastOnUiThread(resources.getString(R.string.e416_not_allow_invite), 1);
                        return;
                    }
                    if (!thread.isAdmin() && !thread.isSetting1Enabled()) {
                        chatActivity.showToastAlert(resources.getString(R.string.title_admin_off_permission));
                        return;
                    }
                    // Passes the current member ids so the picker can tell who is already in the
                    // group.
                    ArrayList<String> listMember = thread.getMemberIds();
                    chatListener.onAddMembers(listMember, thread);
                    return;
                }
            // Non-admins of a group may add members only when the thread's isSetting1Enabled
            // allows it. Room threads invite by thread code.
            case R.id.layout_header_add_member:
                if (thread.getThreadType() == 3) {
                    chatListener.onInviteToRoom(thread.getThreadCode());
                    return;
                }
                if (thread.getThreadType() == 1) {
                    if (!thread.isVisible()) {
                        chatActivity.showToastOnUiThread(resources.getString(R.string.e416_not_allow_invite), 1);
                        return;
                    }
                    if (!thread.isAdmin() && !thread.isSetting1Enabled()) {
                        chatActivity.showToastAlert(resources.getString(R.string.title_admin_off_permission));
                        return;
                    }
                }
                ArrayList<String> listMember = thread.getMemberIds();
                chatListener.onAddMembers(listMember, thread);
                break;

            case R.id.layout_header_off_hiden:
                if (thread == null) {
                    return;
                }
                // Draft flag 1 means hidden, so the tap offers unhide. Otherwise a stored hide PIN
                // decides whether the PIN step is skipped.
                if (thread.getDraftFlag() == 1) {
                    //Set lại cờ draft flag về tin chat thuong
                    showUnhideThreadDialog();
                } else {
                    // An empty or missing PIN preference means no PIN is set yet, so the
                    // confirm-then-set-PIN path runs.
                    String pass = application.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
                    showHideThreadDialog(!TextUtils.isEmpty(pass));
                }
                break;

            // Same profile routing as the avatar and title case, limited to type 0 threads.
            case R.id.layout_header_profile:
                if (thread != null && thread.getThreadType() == 0) {
                    String friendNumber = thread.getDisplayName();
                    Contact contact = contactManager.getPhoneNumberByNumber(friendNumber);
                    if (contact != null) {
                        chatListener.onOpenContactDetail(contact.getContactJid());
                    } else {
                        if (thread != null && thread.isStranger() && thread.getEncryptionInfo() != null) {
                            chatListener.onOpenStrangerDetail(thread.getEncryptionInfo(), null, null);
                        } else {
                            chatListener.onOpenNumberDetail(friendNumber);
                        }
                    }
                }

                break;
            case R.id.layout_edit_name:
                if (thread == null) {
                    return;
                }
                // Group rename needs the thread to be visible and either admin status or
                // isSetting0Enabled. Broadcast rename has no checks.
                if (thread.getThreadType() == 1) {
                    if (!thread.isVisible()) {
                        chatActivity.showToastOnUiThread(resources.getString(R.string.e416_not_allow_invite), 1);
                        return;
                    }
                    if (!thread.isAdmin() && !thread.isSetting0Enabled()) {
                        chatActivity.showToastAlert(resources.getString(R.string.title_admin_off_permission));
                        return;
                    }

                    showRenameDialog(resources.getString(R.string.app_name), thread.getThreadName());
                } else if (thread.getThreadType() == 4) {
                    showRenameDialog(resources.getString(R.string.title_rename_broadcast), thread.getThreadName());
                }
                break;
            case R.id.layout_encryption_e2e:
                AppUtils.openUrl(ApplicationController.getInstance(), chatActivity, resources.getString(R.string.url_encrypt_group));
                break;
            case R.id.layout_header_search:
                intent = new Intent(application, SearchMessageActivity.class);
                intent.putExtra("thread_message_id", threadId);
                chatActivity.startActivityForResult(intent, 1001);
                break;
            case R.id.layout_change_avatar:
                // Avatar changes need a visible thread, then either admin status or
                // isSetting0Enabled; the same setting gates renaming.
                if (!thread.isVisible()) {
                    chatActivity.showToastOnUiThread(resources.getString(R.string.e416_not_allow_invite), 1);
                    return;
                }
                if (thread.isAdmin() || thread.isSetting0Enabled()) {
                    showAvatarPickerDialog();
                } else {
                    chatActivity.showToastAlert(resources.getString(R.string.title_admin_off_permission));
                }
                break;
            case R.id.layout_change_background:
                if (!thread.isVisible()) {
                    chatActivity.showToastOnUiThread(resources.getString(R.string.e416_not_allow_invite), 1);
                    return;
                }
                chatActivity.openBackgroundPicker();
                break;
            case R.id.layout_invite_qr_group:
                // Passes the thread code under "key_groupid" in a bundle, plus TYPE 1, to the QR
                // screen.
                if(this.thread==null)
                    return;
                Bundle bundle = new Bundle();
                bundle.putString("key_groupid",thread.getThreadCode());
                intent = new Intent(chatActivity, QRAddGroupActivity.class);
                intent.putExtra("TYPE",1);
                intent.putExtra("DATA",bundle);
                startActivity(intent);
                break;
            // Opens the member manager with the numeric thread id and list type 0.
            case R.id.layout_list_member:
                intent = new Intent(chatActivity, ManageMemberActivity.class);
                intent.putExtra("thread_id", threadId);
                intent.putExtra("type_members_list", 0);
                startActivity(intent);
                break;
            case R.id.layout_timber_delete:
                // The chosen timer value in seconds is sent only when it differs from the thread's
                // current read time.
                SetTimerDialog setTimerDialog = new SetTimerDialog(chatActivity, thread, new SetTimerDialog.TimerSelectListener() {
                    @Override
                    public void onSelected(int seconds) {

                        int oldTimer = thread.getReadTimeSeconds();
                        if (seconds == oldTimer) return; // không đổi thì không send tin nhắn người
                        // The request runs on the application's executor, off the UI thread.
                        application.getExecutorService().execute(() -> {
                            PacketInfo packetInfo = threadManager.sendConfigTimer(thread, seconds);
                            // A non-200 status shows the server error toast, posted to the
                            // fragment's view so it runs on the UI thread.
                            if (packetInfo.getStatus() != 200) {
                                if (getView() != null) {
                                    getView().post(() -> {
                                        ToastUtil.showToast(getContext(), getString(R.string.e500_internal_server_error));
                                    });
                                }
                            }
                            // The panel closes whenever the view is still attached, including
                            // after a failed request.
                            if (getView() != null) {
                                chatActivity.runOnUiThread(() -> {
                                    chatActivity.onBackPressed();
                                });
                            }
                        });
                    }

                });
                setTimerDialog.show();
                break;
            case R.id.layout_ware_house:
                intent = new Intent(chatActivity, WarehouseActivity.class);
                intent.putExtra("thread_id", threadId);
                chatActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Registers with EventBus early so hide-thread events are delivered while the fragment exists;
     * onDestroyView unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates and binds the layout, then caches the activity, application and block store that
     * the rest of the class depends on.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.header_detail_setting_v5, container, false);
        unbinder = ButterKnife.bind(this, view);

        chatActivity = (ChatActivity) getActivity();
        application = ApplicationController.getInstance();
        contactBlockManager = application.getRoomManager();

        // The host activity is used as the chat callback. It also becomes the target of
        // setAvatarUpdater so upload calls reach onSearch.
        try {
            chatListener = chatActivity;
        } catch (ClassCastException e) {
            LogHelper.logError(TAG, "ClassCastException", e);
            throw new ClassCastException(chatActivity.toString() + " must implement OnFragmentInteractionListener");
        }
        preferences = chatActivity.getSharedPreferences(
                "com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        chatActivity.setAvatarUpdater(this);
        return view;
    }

    /**
     * Clears threadListener, unregisters from EventBus and unbinds views, so the bound fields must
     * not be touched after this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        threadListener = null;
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Called on the main thread when a hide-thread flow reports back. Events for other threads are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideThreadChatEvent(ThreadListFragment.HideThreadEvent event) {
        if (event == null) return;
        // Only the thread whose settings asked for the PIN is hidden; other open settings keep theirs.
        if (thread == null || event.getThread() == null || event.getThread().getThreadId() != thread.getThreadId()) return;
        // Action 2 marks the thread hidden, saves it and confirms with a toast. Action 0 marks and
        // saves without a toast. The header icon follows on the next layout pass.
        if (event.getAction() == 2) {
            if (thread == null) return;
            thread.setDraftFlag(1);
            application.getMessageManager().saveThreadInBackground(thread);
            String text = String.format(chatActivity.getString(R.string.hide_thread_success), thread.getThreadName());
            chatActivity.showToastAlert(text);
        } else if (event.getAction() == 0) {
            thread.setDraftFlag(1);
            application.getMessageManager().saveThreadInBackground(thread);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThreadDetailSettingEvent(Placeholder event) {
    }


    /**
     * Removes every listener added in onResume and onDataLoaded and nulls the handler, so late
     * callbacks stop updating this panel.
     */
    @Override
    public void onPause() {
        EventDispatcher.getInstance().removeLoadListener(this);
        EventDispatcher.getInstance().removeContactListener(this);
        threadManager.removeCallback(this);
        threadListener = null;
        handler = null;
        super.onPause();
    }

    /**
     * Recreates the handler and threadListener, then registers listeners. The full registration
     * waits for onDataLoaded when application data is not ready.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Created on the main thread during onResume, so posted runnables run on the UI thread.
        handler = new Handler();
        threadListener = this;

        EventDispatcher.getInstance().addLoadListener(this);
        // When data is not ready yet, only the load listener is added. Conversation and contact
        // listeners, plus the first layout pass, wait for onDataLoaded.
        if (application.isDataReady()) {
            threadManager.addConversationListener(this);
            EventDispatcher.getInstance().addContactListener(this);
            updateLayoutByType();
        }
        isResumed = true;
    }

    /**
     * Saves the thread id under "id" so readArguments can restore it when no arguments are
     * present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", threadId);
        super.onSaveInstanceState(outState);
    }


}
