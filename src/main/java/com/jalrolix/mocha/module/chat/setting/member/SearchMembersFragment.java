/*
 * Lets the user search the members of one chat thread and act on them. setupRecyclerView reads
 * thread_id from the arguments, looks the thread up and loads its members into allMembers as
 * Contact objects. Each edit of the search field refills searchResults, the list the adapter
 * shows, from allMembers. A tap opens a contact detail screen, while a long press opens a menu
 * whose choices lead to confirm dialogs. Confirming starts one of three AsyncTasks, which show
 * progress on the host activity, call the message manager off the main thread and react to the
 * packet status on the main thread.
 */
package com.jalrolix.mocha.module.chat.setting.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.message.ErrorMessages;

import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha35.R;

import app.chat.GroupAction;

import java.util.ArrayList;
import java.util.Date;

import app.call.model.CallMessageHandler;

import adapter.BaseRecyclerAdapter;

import app.util3.OptionDialogs;

import app.callbacks.ViewItemListener;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.dialog2.ConfirmDialog;

import app.dialog.ActionDialog.ButtonListener;

import app.xmpp.PacketInfo;

/**
 * The host activity must be a ManageMemberActivity, because onCreateView casts to it and the
 * dialogs, progress and navigation all go through it.
 */
public class SearchMembersFragment extends Fragment implements MemberAdapter.MemberActionListener {

    @BindView(R.id.layout_toolbar)
    RelativeLayout layoutToolbar;
    @BindView(R.id.iv_back)
    AppCompatImageView ivBack;
    @BindView(R.id.edt_search)
    AppCompatEditText edtSearch;
    @BindView(R.id.iv_clear)
    AppCompatImageView ivClear;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.layout_empty)
    LinearLayout layoutEmpty;
    @BindView(R.id.txt_empty_title)
    AppCompatTextView txtEmptyTitle;
    @BindView(R.id.txt_empty_mess)
    AppCompatTextView txtEmptyMess;

    /**
     * Stays null when no thread matches threadId; filterMembers then replaces it with an empty
     * ThreadModel.
     */
    private ThreadModel thread;
    private Unbinder binder;
    private ManageMemberActivity activity;
    private ApplicationController appController;
    /**
     * searchResults is the list object passed to the adapter, so it is cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Contact> searchResults, allMembers;
    private MemberAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int threadId;

    /**
     * Confirming runs LeaveGroupTask on the thread-pool executor with the current thread, then
     * dismisses the dialog; cancelling only dismisses it.
     */
    private void confirmLeaveGroup(Contact contact) {
        String content = getString(R.string.content_leave_group, thread.getThreadName());

        ConfirmDialog confirmDialog = ConfirmDialog.newInstanceWithColor(getString(R.string.label_leave_group), content, 0, R.string.cancel, R.string.confirm, activity.getResources().getColor(R.color.v5_error_otp));

        confirmDialog.setButtonListener(new ButtonListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm(int buttonId) {
                new LeaveGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Shows the same dialog and starts the same task as confirmLeaveGroup; it is reached from the
     * admin leave entry when the thread has more than one admin.
     */
    private void confirmLeaveGroupAsMember(Contact contact) {
        String content = getString(R.string.content_leave_group, thread.getThreadName());

        ConfirmDialog confirmDialog = ConfirmDialog.newInstanceWithColor(getString(R.string.label_leave_group), content, 0, R.string.cancel, R.string.confirm, activity.getResources().getColor(R.color.v5_error_otp));

        confirmDialog.setButtonListener(new ButtonListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm(int buttonId) {
                new LeaveGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Confirming kicks the member by number; on status 200 the task reloads allMembers.
     */
    private void showKickMemberDialog(Contact e) {
        String content = String.format(getString(R.string.label_content_kick_member), e.getName());
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.title_kick_member_to_group), content, 0, R.string.cancel, R.string.confirm);

        confirmDialog.setButtonListener(new ButtonListener() {
            @Override
            public void onConfirm(int buttonId) {
                new KickMemberTask(thread, e.getNumber()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                confirmDialog.dismiss();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Shown when the leaving user is the thread's only admin, so another member has to be picked
     * as admin before leaving.
     */
    private void showAuthorizeAdminDialog() {
        DialogConfirm dialog = new DialogConfirm(activity, true);
        dialog.setTitleText(activity.getString(R.string.label_leave_group));
        dialog.setMessageText(activity.getString(R.string.content_leave_group_admin_final));
        dialog.setPositiveText(activity.getString(R.string.label_authorize));
        dialog.setNegativeText(activity.getString(R.string.cancel));
        dialog.setPositiveCallback(new Callback2<Object>() {
            @Override
            public void onResult(Object data) {
                // Opens the contact picker in admin-choice mode, passing every member of the
                // thread and the thread id.
                Intent intent = new Intent(activity, ChooseContactActivity.class);
                Bundle bundle = new Bundle();
                // 50: choose the member who becomes the new admin
                bundle.putInt("action_type", 50);
                bundle.putStringArrayList("list_member", thread.getAllMembers(appController));
                bundle.putInt("thread_id", threadId);
                intent.putExtras(bundle);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Nothing is done on the negative button beyond what the dialog itself handles.
        dialog.setNegativeCallback(new Callback() {
            @Override
            public void onResult(Object data) {

            }
        });
        dialog.show();
    }

    /**
     * Confirming runs ChangeAdminTask with true, which grants admin to this contact's number.
     */
    private void showMakeAdminDialog(Contact contact) {
        String content = String.format(getString(R.string.label_content_author_admin), contact.getName());
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.label_auther_admin), content, 0, R.string.cancel, R.string.confirm);

        confirmDialog.setButtonListener(new ButtonListener() {
            @Override
            public void onConfirm(int buttonId) {
                new ChangeAdminTask(thread, contact.getNumber(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                confirmDialog.dismiss();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Xóa admin của group
     */
    private void showRemoveAdminDialog(Contact e) {
        // Confirming runs ChangeAdminTask with false, which takes admin away from this number; the
        // dialog uses the error color, like the leave dialogs.
        String content = String.format(getString(R.string.content_remove_admin), e.getName());
        ConfirmDialog confirmDialog = ConfirmDialog.newInstanceWithColor(getString(R.string.title_remove_admin), content, 0, R.string.cancel, R.string.confirm, activity.getResources().getColor(R.color.v5_error_otp));

        confirmDialog.setButtonListener(new ButtonListener() {
            @Override
            public void onConfirm(int buttonId) {
                new ChangeAdminTask(thread, e.getNumber(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                confirmDialog.dismiss();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Gets the result from the contact manager lookup of the given numbers; that list is returned
     * as it is.
     */
    private ArrayList<Contact> filterMembers(ArrayList<String> members, boolean isQueryName) {
        // Replaces a missing thread so that getThreadType can be called; this also overwrites the
        // thread field.
        if (thread == null) thread = new ThreadModel();
        ArrayList<Contact> result = new ArrayList<>();
        int threadType = thread.getThreadType();
        result = appController.getContactManager().getContactsByNumbers(members, false);

        return result;
    }

    /**
     * Needs the bound views and the activity field, so onCreateView calls it only after
     * ButterKnife.bind and the cast.
     */
    private void setupRecyclerView() {
        appController = ApplicationController.getInstance();
        searchResults = new ArrayList<>();
        allMembers = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) threadId = bundle.getInt("thread_id", 0);
        thread = appController.getMessageManager().getThreadById2(threadId);

        adapter = new MemberAdapter(activity, thread);
        adapter.setMemberListener(this);
        // The list starts empty, so nothing shows until the user types.
        adapter.setItems(searchResults);

        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        BaseRecyclerAdapter.setupRecyclerWithPrefetch(activity, recyclerView, layoutManager, adapter, true, 3);

        // When the lookup gives null, allMembers stays empty and every search ends on the empty
        // state.
        if (thread != null) {
            reloadMembers();
        }
    }

    /**
     * When the number is not known to the contact manager, a Contact built from the number alone
     * is added as a non-contact first, so the detail screen can find it.
     */
    private void openContactDetailByNumber(String number) {
        if (appController.getContactManager().getContactByNumber(number) == null) {
            Contact contact = new Contact(number, number);
            appController.getContactManager().addNonContact(contact, false);
        }
        Intent intent = new Intent(appController, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CONTACT_DETAIL_TYPE", 1);
        bundle.putString("number", number);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses detail type 3 with the stored stranger name, phone and avatar when stranger info is
     * given; otherwise it uses type 4 with the passed phone and alias.
     */
    private void openStrangerDetail(StrangerChatInfo strangerChatInfo, String phoneNumber, String alias) {
        Intent intent = new Intent(appController, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        if (strangerChatInfo != null) {
            bundle.putInt("CONTACT_DETAIL_TYPE", 3);
            bundle.putString("name", strangerChatInfo.getName());
            bundle.putString("STRANGER_PHONE_NUMBER", strangerChatInfo.getPhoneNumber());
            bundle.putString("lc_avatar", strangerChatInfo.getLcAvatar());
        } else {
            bundle.putInt("CONTACT_DETAIL_TYPE", 4);
            bundle.putString("name", alias);
            bundle.putString("STRANGER_PHONE_NUMBER", phoneNumber);

            bundle.putString("lc_avatar", "1");
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The thread_id argument set here is the value setupRecyclerView reads back.
     */
    public static SearchMembersFragment newInstance(int threadId) {
        Bundle bundle = new Bundle();
        SearchMembersFragment fragment = new SearchMembersFragment();
        bundle.putInt("thread_id", threadId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Picks the detail screen in this order: a non-empty numberId first; then stranger info stored
     * for the number; then, for thread type 1, a lookup by number; otherwise a stranger screen
     * when both number and name exist. For example, a member with no numberId and no stranger
     * info, in a thread that is not type 1, named "An" with a number, gets the stranger screen.
     */
    @Override
    public void onItemClick(Contact contact, int index) {
        if (!TextUtils.isEmpty(contact.getNumberId())) {
            Intent intent = new Intent(activity, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CONTACT_DETAIL_TYPE", 1);
            bundle.putString("number_id", contact.getNumberId());
            intent.putExtras(bundle);
            startActivity(intent);
        } else { //mo chi tiet number
            StrangerChatInfo strangerChatInfo = appController.getPushManager().getStrangerInfo(contact.getNumber());
            if (strangerChatInfo != null) {
                openStrangerDetail(strangerChatInfo, null, null);
            } else {
                if (thread.getThreadType() == 1) {
                    openContactDetailByNumber(contact.getNumber());
                } else {
                    if (!TextUtils.isEmpty(contact.getNumber()) && !TextUtils.isEmpty(contact.getName()))
                        openStrangerDetail(null, contact.getNumber(), contact.getName());
                    else
                        openContactDetailByNumber(contact.getNumber());
                }
            }
        }
    }

    /**
     * Refreshes only allMembers; the visible searchResults stay as they are until the search text
     * changes again. It reads thread, so thread must not be null.
     */
    public void reloadMembers() {
        if (adapter != null) {
            allMembers = filterMembers(thread.getAllMembers(appController), false);
        }
    }

    @Override
    public void onItemLongClick(Contact contact, int index) {
        // Marks the row as the signed-in user by comparing the contact's number with the current
        // account number.
        boolean isSelfContact = contact.getNumber().equals(appController.getAccountManager().getCurrentNumber());
        // The menu is built from admin state, self state, whether the contact is an admin and the
        // thread's status; the chosen action code is then dispatched below.
        OptionDialogs.showGroupMenuDialog(activity, thread.isAdmin(), isSelfContact, thread.hasAdminId(contact.getNumber()),thread.isStatusFour(), new ViewItemListener() {
            @Override
            public void onViewClick(View view, Object item, int actionType) {
                switch (actionType) {
                    case 679: // view member info
                        onItemClick(contact, index);
                        break;
                    case 201: // kick member
                        showKickMemberDialog(contact);
                        break;
                    case 680: // make admin
                        showMakeAdminDialog(contact);
                        break;
                    case 681: // remove admin
                        showRemoveAdminDialog(contact);
                        break;
                    case 683: // leave group
                        confirmLeaveGroup(contact);
                        break;
                    case 682: // leave group as admin
                        if (thread == null) return;
                        // A sole admin must hand admin rights to someone else first; with two or
                        // more admins the plain leave confirm is shown.
                        if (thread.getAdminIds().size() == 1) {
                            showAuthorizeAdminDialog();
                        } else {
                            confirmLeaveGroupAsMember(contact);
                        }
                        break;
                    case 197: // remove broadcast recipient
                        // Removes this one recipient at once, with no confirm dialog, then records
                        // the event on the activity.
                        String phone = contact.getNumber();
                        ArrayList<String> memmbers = new ArrayList<>();
                        memmbers.add(phone);
                        appController.getMessageManager().removeBroadcastRecipients(memmbers, thread);
                        activity.setLocalConfig(R.string.ga_category_message_setting, R.string.ga_action_click_remove_member_broadcast, R.string.ga_action_click_remove_member_broadcast);
                        break;
                }
            }
        });
    }

    /**
     * Adds the watcher here, after onCreateView has bound edtSearch and set up the adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Matches case-insensitively on a substring of the name or the number; for example the
            // query "09" keeps a member whose number is "0912345678" even when the name does not
            // match. Members with an empty name or number are checked only on the other field.
            @Override
            public void afterTextChanged(Editable s) {
                searchResults.clear();
                if (!s.toString().isEmpty()) {
                    for (Contact e : allMembers) {
                        if ((!TextUtils.isEmpty(e.getName()) && e.getName().toLowerCase().contains(s.toString().toLowerCase())) || (!TextUtils.isEmpty(e.getNumber()) && e.getNumber().toLowerCase().contains(s.toString().toLowerCase()))) {
                            searchResults.add(e);
                        }
                    }
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    // An empty query leaves searchResults empty, so the empty state is shown as
                    // well.
                    ivClear.setVisibility(View.INVISIBLE);
                }

                // Called after the shared list is refilled so that the adapter redraws from it.
                adapter.notifyDataSetChanged();

                // The empty layout covers both cases, no query and no match, with the same texts.
                if (searchResults.isEmpty()) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                    txtEmptyTitle.setText(getString(R.string.no_result));
                    txtEmptyMess.setText(getString(R.string.not_found_search_hint));
                } else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.iv_clear})
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case R.id.iv_clear:
                // Setting empty text fires afterTextChanged, which clears the results and hides
                // this icon.
                edtSearch.setText("");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_group_member, container, false);
        binder = ButterKnife.bind(this, rootView);
        // Throws ClassCastException if the host is not a ManageMemberActivity.
        activity = (ManageMemberActivity) getActivity();

        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; code that runs after this must not use them.
        binder.unbind();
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
     * Takes the thread as its execute argument and keeps it in its own field, which hides the
     * fragment's thread; the key reset below uses the fragment's thread explicitly.
     */
    private class LeaveGroupTask extends AsyncTask<ThreadModel, Void, PacketInfo> {
        private ThreadModel thread;
        private String title;
        private String message;

        public LeaveGroupTask() {
            title = activity.getString(R.string.title_leave_groupchat);
            message = activity.getString(R.string.msg_waiting);
        }

        @Override
        protected PacketInfo doInBackground(ThreadModel... params) {
            this.thread = params[0];
            // Records the leave event on the activity from the background thread before the
            // request is sent.
            activity.setLocalConfig(R.string.ga_category_message_setting, R.string.leave_group, R.string.leave_group);
            return appController.getMessageManager().leaveGroup(thread);
        }

        @Override
        protected void onPostExecute(PacketInfo packetInfo) {
            activity.dismissProgress();
            int errorCode = packetInfo.getStatus();
            // The four statuses 200, 404, 415 and 416 are all handled as a finished leave; any
            // other status shows the error text mapped from the code.
            if (errorCode == 200
                    || errorCode == 404
                    || errorCode == 415
                    || errorCode == 416) {
                String myNumber = appController.getAccountManager().getCurrentNumber();
                String message = activity.getString(R.string.msg_noti_leave);
                Date d = new Date();
                // Adds a local leave notice from the current user to the thread, stamped with the
                // current time.
                appController.getMessageManager().sendNotificationMessage(appController, thread, "packetId-leave-111", thread.getThreadCode(), myNumber, message, CallMessageHandler.ChatEventType.leave, d.getTime(), null, GroupAction.leave.name());

                appController.getMediaManager().setActive(false);

                //disable noi key
                if (SearchMembersFragment.this.thread.getKeyManager() != null) {
                    SearchMembersFragment.this.thread.initKeyManager("");
                    appController.getMessageManager().saveThreadInBackground(SearchMembersFragment.this.thread);
                    appController.getMessageManager().notifyMediaDetailUpdated(SearchMembersFragment.this.thread);
                }

                // Closes this screen once the leave has gone through.
                activity.onBackPressed();
            } else {
                activity.showDialogMessage(activity.getString(ErrorMessages.getErrorStringRes(errorCode)), title);
            }
            super.onPostExecute(packetInfo);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background call; onPostExecute dismisses the
            // progress.
            activity.showMessageDialog(title, message);
            super.onPreExecute();
        }
    }

    /**
     * Its constructor calls getString, so it must be created while the fragment is attached.
     */
    private class KickMemberTask extends AsyncTask<Void, Void, PacketInfo> {
        private ThreadModel thread;
        private String memberId = "";
        private String title;
        private String message;

        public KickMemberTask(ThreadModel room, String id) {
            this.thread = room;
            memberId = id;
            title = getString(R.string.title_kick_member_groupchat);
            message = getString(R.string.msg_waiting);
        }

        @Override
        protected PacketInfo doInBackground(Void... params) {
            activity.setLocalConfig(R.string.ga_category_message_setting, R.string.leave_group, R.string.leave_group);
            return appController.getMessageManager().kickMember(memberId, thread);
        }

        @Override
        protected void onPostExecute(PacketInfo packet) {
            activity.dismissProgress();
            int errorCode = packet.getStatus();
            // Only status 200 reloads the members, and the screen stays open; other codes show an
            // error.
            if (errorCode == 200) {
                reloadMembers();
            } else {
                activity.showDialogMessage(activity.getString(ErrorMessages.getErrorStringRes(errorCode)), title);
            }
            super.onPostExecute(packet);
        }

        @Override
        protected void onPreExecute() {
            // Shows progress with no title, unlike the other two tasks.
            activity.showMessageDialog(null, message);
            super.onPreExecute();
        }
    }

    /**
     * When isAdmin is true the member is granted admin, and when false it is taken away; the
     * dialog title is chosen to match.
     */
    private class ChangeAdminTask extends AsyncTask<Void, Void, PacketInfo> {
        private ThreadModel thread;
        private String memberId = "";
        private boolean isAdmin = false;
        private String title = "";
        private String message;

        public ChangeAdminTask(ThreadModel room, String id, boolean isAdmin) {
            if (isAdmin) {
                title = getString(R.string.title_make_admin_groupchat);
            } else {
                title = getString(R.string.title_make_member_groupchat);
            }
            message = getString(R.string.msg_waiting);
            this.isAdmin = isAdmin;
            memberId = id;
            this.thread = room;
        }

        @Override
        protected PacketInfo doInBackground(Void... params) {
            activity.setLocalConfig(R.string.ga_category_message_setting, R.string.leave_group, R.string.leave_group);
            return appController.getMessageManager().createAdminGroup(memberId, thread, isAdmin);
        }

        @Override
        protected void onPostExecute(PacketInfo packet) {
            activity.dismissProgress();
            int errorCode = packet.getStatus();
            if (errorCode != 200) {
                activity.showDialogMessage(activity.getString(ErrorMessages.getErrorStringRes(errorCode)), title);
            }
            // Goes back in either case, after any error dialog has been requested.
            activity.onBackPressed();
            super.onPostExecute(packet);
        }

        @Override
        protected void onPreExecute() {
            activity.showMessageDialog(title, message);
            super.onPreExecute();
        }
    }
}
