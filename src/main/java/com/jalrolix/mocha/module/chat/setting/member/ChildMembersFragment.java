/*
 * Shows the members of one chat thread in a list and lets the user open a member's contact details
 * or, from a long-press menu, kick a member, grant or remove admin rights, leave the group or
 * remove a broadcast recipient. The thread id and a flag choosing admins only or all members
 * arrive as fragment arguments set by newInstance; initView reads them, looks the thread up and
 * fills the adapter through reloadMembers and loadMembers. Role changes, kicks and leaving run as
 * AsyncTask subclasses on the thread pool, showing the host ManageMemberActivity's loading dialog
 * first and reacting to the returned packet status on the main thread. The fragment is registered
 * for conversation callbacks from onActivityCreated until onDestroyView, and a Handler that exists
 * only between onResume and onPause decides whether those callbacks reach the UI.
 */
package com.jalrolix.mocha.module.chat.setting.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.message.ErrorMessages;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

import app.chat.GroupAction;

import java.util.ArrayList;
import java.util.Date;

import app.call.model.CallMessageHandler;

import adapter.BaseRecyclerAdapter;

import app.util3.OptionDialogs;

import app.callbacks.ViewItemListener;
import app.callbacks.MemberListener;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.helper.DeepLinkHandler;

import app.dialog2.ConfirmDialog;

import app.xmpp.PacketInfo;

import app.dialog.ActionDialog;

/**
 * Receives taps from the member adapter and member-list updates from the message manager; both
 * paths act on the same thread, adapter and members fields.
 */
public class ChildMembersFragment extends Fragment implements
        MemberAdapter.MemberActionListener,
        MemberListener {
    /**
     * Set by ButterKnife.bind in onCreateView and set back to null by unbind in onDestroyView.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Made visible by reloadMembers in all-members mode when the thread has no admin ids; a tap
     * asks for the current account to be made admin.
     */
    @BindView(com.jalrolix.mocha35.R.id.tv_assign_admin_to_me)
    RoundTextView tvAssignAdminToMe;
    /**
     * Returned by ButterKnife.bind; released in onDestroyView after the listener is removed.
     */
    private Unbinder unbinder;
    private ApplicationController app;
    private MemberAdapter adapter;
    /**
     * Replaced, not mutated, on each reload and handed to the adapter.
     */
    private ArrayList<Contact> members;
    private LinearLayoutManager layoutManager;
    /**
     * Non-null only between onResume and onPause.
     */
    private Handler handler;
    /**
     * Cast from getActivity, so hosting this fragment in any other activity throws
     * ClassCastException in onCreateView.
     */
    private ManageMemberActivity activity;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int threadId;
    private ThreadModel thread;
    /**
     * True lists only the thread's admins; false lists all members.
     */
    private boolean stateMess;

    /**
     * Runs ChangeRoleTask with makeAdmin true for the signed-in account's number; that task closes
     * the screen through onBackPressed once the result arrives.
     */
    @OnClick(com.jalrolix.mocha35.R.id.tv_assign_admin_to_me)
    public void onClick() {
        new ChangeRoleTask(thread, app.getAccountManager().getCurrentNumber(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.jalrolix.mocha35.R.layout.fragment_child_member, container, false);
        // Binding must come before initView, which hands recyclerView to the prefetch setup.
        unbinder = ButterKnife.bind(this, rootView);
        // Assigned before initView because the adapter and layout manager are built with it.
        activity = (ManageMemberActivity) getActivity();
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // app is already set here because initView runs inside onCreateView, which precedes
        // onActivityCreated.
        app.getMessageManager().addConversationListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind stops member updates from reaching a fragment whose views
        // are gone.
        app.getMessageManager().removeCallback(this);
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the handler while paused makes onSelectMember drop member updates instead of
        // queueing them; the list is read again on resume.
        handler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created in onResume, so posted work runs on the main thread's looper.
        handler = new Handler();
        // thread stays null when the id matched no thread, and the list is then left as it is.
        if (thread != null)
            reloadMembers();
    }

    /**
     * Builds fresh state from the arguments: reads the flag and thread id, fetches the thread,
     * creates a new adapter and layout manager and loads the list. onSelectMember calls it again
     * on each update, so every update replaces the adapter and refetches the thread by id.
     */
    private void initView() {
        app = ApplicationController.getInstance();
        members = new ArrayList<>();
        // Without arguments, stateMess and threadId keep their current values (false and 0 on the
        // first call).
        if (getArguments() != null) {
            stateMess = getArguments().getBoolean("state_mess", false);
            threadId = getArguments().getInt("thread_id", 0);
        }
        // May return null; reloadMembers below is skipped in that case.
        thread = app.getMessageManager().getThreadById2(threadId);
        adapter = new MemberAdapter(activity, thread);
        adapter.setMemberListener(this);
        layoutManager = new CustomLinearLayoutManager(activity,
                RecyclerView.VERTICAL, false);
        BaseRecyclerAdapter.setupRecyclerWithPrefetch(activity, recyclerView,
                layoutManager, adapter, true, 3);
        if (thread != null)
            reloadMembers();
    }

    /**
     * When the contact manager has no entry for the number, adds a non-contact whose id and name
     * are both the number, then opens ContactDetailActivity with detail type 1 and the number
     * under the "number" key.
     */
    private void openContactDetailByNumber(String num) {
        if (app.getContactManager().getContact(num) == null) {
            Contact contact = new Contact(num, num);
            app.getContactManager().addNonContact(contact, false);
        }

        Intent i = new Intent(app, ContactDetailActivity.class);
        Bundle b = new Bundle();
        b.putInt("CONTACT_DETAIL_TYPE", 1);
        b.putString("number", num);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Uses detail type 3 with the stranger info's name, phone number and avatar when info is
     * given; otherwise type 4 with the passed phone number and display name and the avatar value
     * "1".
     */
    private void openContactDetail(StrangerChatInfo info, String phoneNumber, String displayName) {
        Intent i = new Intent(app, ContactDetailActivity.class);
        Bundle b = new Bundle();
        if (info != null) {
            b.putInt("CONTACT_DETAIL_TYPE", 3);
            b.putString("name", info.getName());
            b.putString("STRANGER_PHONE_NUMBER", info.getPhoneNumber());
            b.putString("lc_avatar", info.getAvatar());
        } else {
            b.putInt("CONTACT_DETAIL_TYPE", 4);
            b.putString("name", displayName);
            b.putString("STRANGER_PHONE_NUMBER", phoneNumber);
            b.putString("lc_avatar", "1");
        }
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Writes the same "thread_id" and "state_mess" keys that initView reads; creating the fragment
     * any other way leaves threadId at 0.
     */
    public static ChildMembersFragment newInstance(boolean stateMess, int threadId){
        Bundle bundle = new Bundle();
        ChildMembersFragment fragment = new ChildMembersFragment();
        bundle.putInt("thread_id", threadId);
        bundle.putBoolean("state_mess", stateMess);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * call back thread listener
     */

    @Override
    public void onSelectMember(final ThreadModel selectedThread, int status) {
        // 201: the member list of the thread was updated
        if (status != 201)
            return;
        if (handler == null)
            return;

        // The update only acts while the handler exists, and then runs on the main thread, where
        // initView may touch views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A thread that is no longer visible sends the user to the message home through a
                // deep link; otherwise the whole view state is rebuilt from the thread id.
                if (!selectedThread.isVisible()) {
                    DeepLinkHandler deepLinkHandler = DeepLinkHandler.getInstance();
                    deepLinkHandler.tryOpenLink(activity, "mocha://home/message");
                } else {
                    initView();
                }
            }
        });

    }

    /**
     * Group state changes are ignored by this screen.
     */
    @Override
    public void onGroupChanged(String number, boolean state) {
    }

    /**
     * Picks the detail screen in a fixed order: by number id if present, else by stored stranger
     * info, else by thread type and the contact's own fields. For example, a contact with no
     * number id and no stranger info in a thread of type 1 goes to openContactDetailByNumber; in
     * another thread type, with both phone and name set, it opens stranger detail type 4.
     */
    @Override
    public void onItemClick(Contact contact, int position) {
        // A known number id opens detail type 1 keyed by "number_id" rather than by phone number.
        if (!TextUtils.isEmpty(contact.getNumberId())) {
            Intent i = new Intent(activity, ContactDetailActivity.class);
            Bundle b = new Bundle();
            b.putInt("CONTACT_DETAIL_TYPE", 1);
            b.putString("number_id", contact.getNumberId());
            i.putExtras(b);
            startActivity(i);
        } else {
            StrangerChatInfo info = app.getPushManager().getStrangerInfo(contact.getPhoneNumber());
            if (info != null) {
                openContactDetail(info, null, null);
            } else {
                // Assumes thread is non-null here.
                if (thread.getThreadType() == 1) {
                    openContactDetailByNumber(contact.getPhoneNumber());
                } else {
                    if (!TextUtils.isEmpty(contact.getPhoneNumber()) && !TextUtils.isEmpty(contact.getName())) {
                        openContactDetail(null, contact.getPhoneNumber(), contact.getName());
                    } else {
                        openContactDetailByNumber(contact.getPhoneNumber());
                    }
                }
            }
        }
    }

    /**
     * Does nothing until initView has created the adapter, and expects thread to be non-null. In
     * admin mode the list comes from the thread's admin ids; otherwise from all members, and the
     * assign-admin button is shown when the admin list is null or empty.
     */
    public void reloadMembers() {
        if (adapter != null) {
            if (stateMess) {
                members = loadMembers(thread.getAdminIds(), stateMess);
            } else {
                members = loadMembers(thread.getAllMembers(app), stateMess);
                if (thread.getAdminIds() == null || thread.getAdminIds().isEmpty()) {
                    tvAssignAdminToMe.setVisibility(View.VISIBLE);
                }
            }
            // The full list is replaced, so the whole data set is reported as changed.
            adapter.setItems(members);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gathers the flags the option menu needs: whether the current user is an admin of the thread,
     * whether the pressed contact is the user, whether that contact is an admin, and the thread's
     * status-four flag. The action code the menu returns is then dispatched in the switch.
     */
    @Override
    public void onItemLongClick(final Contact contact, final int position) {
        boolean isAdmin = thread.isAdmin();
        boolean isMessaging;
        boolean isSelf;
        isSelf = contact.getPhoneNumber().equals(app.getAccountManager().getCurrentNumber());
        boolean isAdmins = false;
        isMessaging = thread.isStatusFour();
        // Checked by the contact's phone number against the thread's admin ids.
        isAdmins = thread.hasAdminId(contact.getPhoneNumber());
        OptionDialogs.showGroupMenuDialog(activity, isAdmin, isSelf, isAdmins, isMessaging, new ViewItemListener() {
            @Override
            public void onViewClick(View view, Object entry, int action) {
                switch (action) {
                    // Repeats the plain tap path.
                    case 679:
                        onItemClick(contact, position);
                        break;
                    // Removes only this contact's number from the thread's broadcast recipients,
                    // wrapped in a one-element list, and logs a tracking event.
                    case 197:
                        String roomId = contact.getPhoneNumber();
                        ArrayList<String> members = new ArrayList<>();
                        members.add(roomId);
                        app.getMessageManager().removeBroadcastRecipients(members, thread);
                        activity.trackingEvent(com.jalrolix.mocha35.R.string.ga_category_message_setting, com.jalrolix.mocha35.R.string.ga_action_click_remove_member_broadcast, com.jalrolix.mocha35.R.string.ga_action_click_remove_member_broadcast);
                        break;
                    // Kicks only after the user confirms in a dialog.
                    case 201:
                        showKickMemberDialog(contact);
                        break;
                    // With exactly one admin id, the user is sent to the successor flow; e.g. an
                    // admin list of size 1 opens showLastAdminLeaveDialog, while size 3 opens the
                    // plain leave confirm.
                    case 682:
                        if (thread == null) break;
                        if (thread.getAdminIds().size() == 1) {
                            showLastAdminLeaveDialog();
                        } else {
                            showLeaveGroupConfirm(contact);
                        }
                        break;
                    // Leaves through the same confirm dialog without checking the admin count.
                    case 683:
                        showLeaveGroupDialog(contact);
                        break;
                    // Grant and remove both confirm first, then run ChangeRoleTask.
                    case 680:
                        showAuthorAdminDialog(contact);
                        break;
                    case 681:
                        showRemoveAdminDialog(contact);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * xoa admin thanh mem
     */

    private void showRemoveAdminDialog(final Contact contact) {
        // The member's name is formatted into the message; on confirm, ChangeRoleTask runs with
        // makeAdmin false.
        String content = String.format(getString(com.jalrolix.mocha35.R.string.content_remove_admin), contact.getName());
        final ConfirmDialog dialog = ConfirmDialog.newInstanceWithColor(
                getString(com.jalrolix.mocha35.R.string.title_remove_admin),
                content,
                0,
                com.jalrolix.mocha35.R.string.cancel,
                com.jalrolix.mocha35.R.string.confirm,
                activity.getResources().getColor(com.jalrolix.mocha35.R.color.v5_error_otp));
        dialog.setPositiveCallback(new ActionDialog.ButtonListener() {
            @Override
            public void onConfirm(int state) {
                new ChangeRoleTask(thread, contact.getPhoneNumber(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * gan admin
     */
    private void showAuthorAdminDialog(final Contact contact) {
        // Same confirm flow as removal, but ChangeRoleTask runs with makeAdmin true.
        String content = String.format(getString(com.jalrolix.mocha35.R.string.label_content_author_admin), contact.getName());
        final ConfirmDialog dialog = ConfirmDialog.newInstance(getString(com.jalrolix.mocha35.R.string.label_auther_admin),
                content, 0, com.jalrolix.mocha35.R.string.cancel, com.jalrolix.mocha35.R.string.confirm);
        dialog.setPositiveCallback(new ActionDialog.ButtonListener() {

            @Override
            public void onConfirm(int state) {
                new ChangeRoleTask(thread, contact.getPhoneNumber(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * dialog admin roi nhom
     */

    private void showLastAdminLeaveDialog() {
        // For a broadcast thread only an informative OK dialog is shown, with no action attached.
        if (thread.isGroupBroadcast()) {
            new ConfirmDialog.ConfirmDialogBuilder(1)
                    .setTitle(getString(com.jalrolix.mocha35.R.string.notification))
                    .setMessage(getString(com.jalrolix.mocha35.R.string.last_admin_broadcast_message))
                    .setRightButton(com.jalrolix.mocha35.R.string.ok)
                    .build()
                    .show(getChildFragmentManager(), "DialogConfirm");
        } else {
            // Otherwise the positive button opens ChooseContactActivity with action type 50, every
            // member number of the thread and the thread id; the negative button only closes the
            // dialog.
            final DialogConfirm dialog = new DialogConfirm(activity, true);
            dialog.setTitleText(activity.getString(com.jalrolix.mocha35.R.string.label_leave_group));
            dialog.setMessageText(activity.getString(com.jalrolix.mocha35.R.string.content_leave_group_admin_final));
            dialog.setPositiveText(activity.getString(com.jalrolix.mocha35.R.string.label_authorize));
            dialog.setNegativeText(activity.getString(com.jalrolix.mocha35.R.string.cancel));
            dialog.setPositiveCallback(new Callback2<Object>() {
                @Override
                public void onResult(Object result) {
                    Intent intent = new Intent(activity, ChooseContactActivity.class);
                    Bundle data = new Bundle();
                    data.putInt("action_type", 50);
                    data.putStringArrayList("list_member", thread.getAllMembers(app));
                    data.putInt("thread_id", threadId);
                    intent.putExtras(data);
                    ChildMembersFragment.this.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeCallback(new Callback() {
                @Override
                public void onResult(Object result) {

                }
            });
            dialog.show();
        }
    }

    /**
     * rời nhóm
     */
    private void showLeaveGroupConfirm(final Contact contact) {
        // Shows the thread name in the message; on confirm the thread is passed as the task's
        // execute parameter.
        String content = getString(com.jalrolix.mocha35.R.string.content_leave_group, thread.getThreadName());
        String tit = getString(com.jalrolix.mocha35.R.string.label_leave_group);
        final ConfirmDialog dialog = ConfirmDialog.newInstanceWithColor(tit, content,
                0, com.jalrolix.mocha35.R.string.cancel, com.jalrolix.mocha35.R.string.confirm, activity.getResources().getColor(com.jalrolix.mocha35.R.color.v5_error_otp));
        dialog.setPositiveCallback(new ActionDialog.ButtonListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(int codeAction) {
                new LeaveGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Same dialog and task as showLeaveGroupConfirm.
     */
    private void showLeaveGroupDialog(final Contact contact) {
        String content = getString(com.jalrolix.mocha35.R.string.content_leave_group, thread.getThreadName());
        String tit = getString(com.jalrolix.mocha35.R.string.label_leave_group);
        final ConfirmDialog dialog = ConfirmDialog.newInstanceWithColor(tit, content,
                0, com.jalrolix.mocha35.R.string.cancel, com.jalrolix.mocha35.R.string.confirm, activity.getResources().getColor(com.jalrolix.mocha35.R.color.v5_error_otp));
        dialog.setPositiveCallback(new ActionDialog.ButtonListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(int codeAction) {
                new LeaveGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Changes one member's admin role: shows a loading dialog, calls changeAdminRole off the main
     * thread, then hides the dialog, shows an error for any status other than 200, and closes the
     * screen through onBackPressed on success and failure alike.
     */
    private class ChangeRoleTask extends AsyncTask<Void, Void, PacketInfo> {
        private String title = "";
        /**
         * getString runs when the task is constructed, so the fragment must be attached at that
         * moment or it throws IllegalStateException.
         */
        private String message = getString(com.jalrolix.mocha35.R.string.msg_waiting);
        private boolean makeAdmin;
        private String memberId;
        /**
         * Hides the fragment's thread field inside this task; the constructor argument is what
         * doInBackground uses.
         */
        private ThreadModel thread;

        public ChangeRoleTask(ThreadModel thread, String memberId, boolean makeAdmin) {
            if (makeAdmin) {
                title = getString(com.jalrolix.mocha35.R.string.title_make_admin_groupchat);
            } else {
                title = getString(com.jalrolix.mocha35.R.string.title_make_member_groupchat);
            }
            this.makeAdmin = makeAdmin;
            this.memberId = memberId;
            this.thread = thread;
        }

        @Override
        protected void onPreExecute() {
            activity.showLoadingDialog(title, message);
            super.onPreExecute();
        }

        @Override
        protected PacketInfo doInBackground(Void... params) {
            activity.trackingEvent(com.jalrolix.mocha35.R.string.ga_category_message_setting, com.jalrolix.mocha35.R.string.leave_group, com.jalrolix.mocha35.R.string.leave_group);
            return app.getMessageManager().changeAdminRole(memberId, thread, makeAdmin);
        }

        @Override
        protected void onPostExecute(PacketInfo packet) {
            activity.hideLoadingDialog();
            // Only 200 counts as success; any other status is turned into a message through
            // ErrorMessages.getErrorStringRes.
            int errorCode = packet.getStatus();
            if (errorCode != 200) {
                activity.showError(activity.getString(ErrorMessages.getErrorStringRes(errorCode)), title);
            }
            activity.onBackPressed();
            super.onPostExecute(packet);
        }
    }

    /**
     * Leaves the thread given as the first execute parameter. Statuses 200, 404, 415 and 416 all
     * count as leaving; then a local leave notification is written into the thread, media is
     * deactivated, the fragment's thread key manager is reset and saved if one exists, and the
     * screen closes.
     */
    private class LeaveGroupTask extends AsyncTask<ThreadModel, Void, PacketInfo> {

        private ThreadModel thread;
        /**
         * Read from the activity when the task is constructed, on the main thread.
         */
        private String title = activity.getString(com.jalrolix.mocha35.R.string.title_leave_groupchat);
        private String message = activity.getString(com.jalrolix.mocha35.R.string.msg_waiting);

        @Override
        protected void onPreExecute() {
            activity.showLoadingDialog(title, message);
            super.onPreExecute();
        }

        @Override
        protected PacketInfo doInBackground(ThreadModel... params) {
            // Only the first parameter is used; it is kept in the field so onPostExecute can
            // address the notification.
            thread = params[0];
            activity.trackingEvent(com.jalrolix.mocha35.R.string.ga_category_message_setting, com.jalrolix.mocha35.R.string.leave_group, com.jalrolix.mocha35.R.string.leave_group);
            return app.getMessageManager().leaveGroup(thread);
        }

        @Override
        protected void onPostExecute(PacketInfo packet) {
            activity.hideLoadingDialog();
            int errorCode = packet.getStatus();
            // For example, status 404 takes exactly the same path as 200; anything outside these
            // four shows an error and keeps the screen open.
            switch (errorCode) {
                case 200:
                case 404:
                case 415:
                case 416:
                    String myNumber = app.getAccountManager().getCurrentNumber();
                    String content = activity.getString(com.jalrolix.mocha35.R.string.msg_noti_leave);
                    Date now = new Date();
                    app.getMessageManager().sendNotificationMessage(app, thread,
                            "packetId-leave-111",
                            thread.getThreadCode(), myNumber, content,
                            CallMessageHandler.ChatEventType.leave,
                            now.getTime(), null, GroupAction.leave.name());

                    app.getMediaManager().setActive(false);
                    // This reads the fragment's thread rather than the task's; both refer to the
                    // same object here because the fragment passes its own thread when starting
                    // the task.
                    if (ChildMembersFragment.this.thread.getKeyManager() != null) {
                        ChildMembersFragment.this.thread.initKeyManager("");
                        app.getMessageManager().saveThreadInBackground(ChildMembersFragment.this.thread);
                        app.getMessageManager().notifyMediaDetailUpdated(ChildMembersFragment.this.thread);
                    }
                    activity.onBackPressed();
                    break;

                default:
                    activity.showError(
                            activity.getString(ErrorMessages.getErrorStringRes(errorCode)), title);
                    break;
            }
            super.onPostExecute(packet);
        }
    }

    /**
     * kich thanh vien
     */
    private void showKickMemberDialog(final Contact contact) {
        String content = String.format(getString(com.jalrolix.mocha35.R.string.label_content_kick_member), contact.getName());
        String title = getString(com.jalrolix.mocha35.R.string.title_kick_member_to_group);
        final ConfirmDialog dialog = ConfirmDialog.newInstance(title,
                content, 0, com.jalrolix.mocha35.R.string.cancel, com.jalrolix.mocha35.R.string.confirm);
        dialog.setPositiveCallback(new ActionDialog.ButtonListener() {
            @Override
            public void onConfirm(int state) {
                new KickMemberTask(thread, contact.getPhoneNumber()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Removes one member: shows a loading dialog without a title, calls kickMember off the main
     * thread, then on 200 reloads the list in place instead of closing the screen, and shows an
     * error for any other status.
     */
    private class KickMemberTask extends AsyncTask<Void, Void, PacketInfo> {
        private ThreadModel thread;
        private String memberId;
        private String title = getString(com.jalrolix.mocha35.R.string.title_kick_member_groupchat);
        private String message = getString(com.jalrolix.mocha35.R.string.msg_waiting);

        public KickMemberTask(ThreadModel thread, String memberId) {
            this.thread = thread;
            this.memberId = memberId;
        }

        @Override
        protected void onPreExecute() {
            activity.showLoadingDialog(null, message);
            super.onPreExecute();
        }

        @Override
        protected PacketInfo doInBackground(Void... params) {
            activity.trackingEvent(com.jalrolix.mocha35.R.string.ga_category_message_setting, com.jalrolix.mocha35.R.string.leave_group, com.jalrolix.mocha35.R.string.leave_group);
            return app.getMessageManager().kickMember(memberId, thread);
        }

        @Override
        protected void onPostExecute(PacketInfo packet) {
            activity.hideLoadingDialog();
            int errorCode = packet.getStatus();
            switch (errorCode) {
                case 200:
                    // Rebuilds the list from the fragment's thread field.
                    reloadMembers();
                    break;
                default:
                    activity.showError(activity.getString(ErrorMessages.getErrorStringRes(errorCode)), title);
                    break;
            }
            super.onPostExecute(packet);
        }
    }

    /**
     * Replaces a null thread with an empty ThreadModel first, so the field is non-null afterwards,
     * then resolves the given numbers to Contact objects through getContactsByNumbers with false
     * and returns that list.
     */
    private ArrayList<Contact> loadMembers(ArrayList<String> threadIds, boolean onlyAdmin) {
        if (thread == null) thread = new ThreadModel();

        ArrayList<Contact> adminIds = new ArrayList<>();

        String newssAdmId = app.getAccountManager().getCurrentNumber();

        int threadType = thread.getThreadType();

        ArrayList<Contact> memberIds = app.getContactManager().getContactsByNumbers(threadIds, false);
        return memberIds;
    }
}
