/*
 * Shows the pending join requests of one group and lets the user reject or accept each one, or
 * open the requester's profile. initViews reads the group id from the arguments, creates the
 * backend client and the adapter, and starts the first load. Swipe-to-refresh and successful
 * actions load again. Each load decrypts the response with the current account token, parses it
 * with Gson and refills the single list that was handed to the adapter. Accepting can also store
 * the member as a non-contact with the returned prekey and add them to the local group thread.
 */
package com.jalrolix.mocha.module.chat.qr_add_member.qr.list_member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.v5.home.fragment.BaseTabFragment;

import app.chat.room.SecurityUtils;

import http.ResponseCallback;

import chat.members.MemberAdapter;
import chat.members.MemberListener;

import java.util.ArrayList;

import org.json.JSONObject;

import adapter.BaseRecyclerAdapter;

import app.util3.LogHelper;

import app.helper.ActivityNavigator;
import app.helper.NetworkUtils;

import group.GroupPendingMembers;

import app.group.api.GroupBackendRequest;

import member.MemberItem;

public class MemberWaitJoinFragment extends BaseTabFragment implements MemberListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(com.jalrolix.mocha35.R.id.tvEmptyTitle)
    TextView tvEmptyTitle;
    @BindView(com.jalrolix.mocha35.R.id.refresh)
    SwipeRefreshLayout refresh;

    private MemberAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Empty until initViews reads key_groupid from the arguments; every request here sends it as
     * the group id.
     */
    private String groupId = "";
    /**
     * Created once in initViews and handed to the adapter; loads clear and refill this same
     * instance instead of replacing it.
     */
    private ArrayList<MemberItem> pendingMembers;
    /**
     * Created in initViews, so no load or member action may run before initViews.
     */
    private GroupBackendRequest memberApi;

    /**
     * Fetches the pending list. onComplete stops the refresh spinner, and the success path
     * rebuilds the list and toggles the empty title.
     */
    private void loadPendingMembers(){
        memberApi.getPendingMembers(groupId, new ResponseCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Null-checked because unbind in the view binding can clear the field before the
                // response arrives.
                if (refresh != null) refresh.setRefreshing(false);
            }

            @Override
            public void onError(String s) {
                super.onError(s);
                if (tvEmptyTitle != null) tvEmptyTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String s) throws Exception {
                LogHelper.logDebug(logTag, "getPendingMember: " + s);
                // The payload is decoded with the current account's token before Gson parses it
                // into GroupPendingMembers.
                String data = SecurityUtils.decrypt(s, application.getAccountManager().getCurrentAccount().getToken());
                LogHelper.logDebug(logTag, "getPendingMember decode: " + data);
                GroupPendingMembers groupPendingMembers = application.getGson().fromJson(data, GroupPendingMembers.class);
                // Clearing first means a reload replaces the old rows, and an empty result leaves
                // an empty list with the empty title shown.
                pendingMembers.clear();
                if (groupPendingMembers.getPendingMembers().size() > 0) {
                    tvEmptyTitle.setVisibility(View.GONE);
                    pendingMembers.addAll(groupPendingMembers.getPendingMembers());
                } else {
                    tvEmptyTitle.setVisibility(View.VISIBLE);
                }
                if(adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The bundle should hold the group id under key_groupid; without arguments, initViews sets
     * nothing up.
     */
    public static MemberWaitJoinFragment newInstance(Bundle bundle) {
        MemberWaitJoinFragment fragment = new MemberWaitJoinFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getSelectedColor() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return com.jalrolix.mocha35.R.layout.fragment_member_wait_join;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public void initViews() {
        memberApi = new GroupBackendRequest(application);
        ((TextView) rootView.findViewById(R.id.ab_title)).setText(R.string.title_requests_to_join);
        rootView.findViewById(R.id.ab_back_btn).setOnClickListener(v -> activity.onBackPressed());
        // Without arguments no adapter, load or refresh listener is set, so the screen stays
        // empty.
        if (getArguments() != null) {
            groupId = getArguments().getString("key_groupid");
            // A repeated initViews call reuses and empties the existing list.
            if (pendingMembers == null) pendingMembers = new ArrayList<>();
            else pendingMembers.clear();

            adapter = new MemberAdapter(activity);
            adapter.setItems(pendingMembers);
            adapter.setListener(this);

            layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            BaseRecyclerAdapter.setupRecyclerWithPrefetch(
                    activity,
                    recyclerView,
                    layoutManager,
                    adapter,
                    true,
                    2
            );
            loadPendingMembers();
            // The listener is attached after the first load starts; onRefresh simply repeats that
            // load.
            refresh.setOnRefreshListener(this);
        }
    }

    /**
     * Opens the requester's profile. A saved contact opens through openStrangerOrContact, and any
     * other number uses the stranger info held by the push manager.
     */
    @Override
    public void onMemberAdded(MemberItem item) {
        Contact contact = application.getContactManager().getContact(item.getNumber());
        if (contact != null) {
            ActivityNavigator.openStrangerOrContact(activity,contact);
        } else {
            StrangerChatInfo strangerChatInfo = application.getPushManager().getStrangerInfo(item.getNumber());
            ActivityNavigator.openContactDetail(activity,
                    strangerChatInfo,
                    strangerChatInfo.getPhoneNumber(),
                    strangerChatInfo.getName(),
                    strangerChatInfo.getAvatar(),
                    "",
                    -1);
        }
    }

    @Override
    public void onMemberRemoved(MemberItem item) {
        // Action 0 rejects the join request; on a 200 code the list, while shown, reloads so the row
        // disappears.
        memberApi.setMemberAction(groupId, item.getNumber(), 0, new ResponseCallback() {

            @Override
            public void onError(String s) {
                super.onError(s);
                // getString needs an attached fragment, so responses that arrive after the
                // fragment is removed are dropped.
                if (!isAdded()) return;
                activity.showToast(getString(com.jalrolix.mocha35.R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String s) throws Exception {
                if (!isAdded()) return;
                // optInt gives 0 when code is missing, so such a response counts as a failure.
                int code = new JSONObject(s).optInt("code");
                if (code == 200) {
                    loadPendingMembers();
                    activity.showToast(getString(com.jalrolix.mocha35.R.string.you_delete_request_join_group), Toast.LENGTH_SHORT);
                } else {
                    activity.showToast(getString(com.jalrolix.mocha35.R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onMemberClicked(MemberItem item) {
        if (NetworkUtils.isConnected(activity) && ApplicationController.getInstance().getChatClient().isLoggedIn()) {
            memberApi.setMemberAction(groupId, item.getNumber(), 1, new ResponseCallback() {

                @Override
                public void onError(String s) {
                    super.onError(s);
                    if (isAdded())
                        activity.showToast(getString(com.jalrolix.mocha35.R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String s) throws Exception {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    // errorCode is also 0 when absent. For example, code 200 with errorCode 2
                    // reloads the list and shows only the added toast. Code 200 with no errorCode
                    // and a non-empty e2e_prekey also adds the member locally when the group
                    // thread is pending.
                    int errorCode = jsonObject.optInt("errorCode");
                    if (code == 200) {
                        // The list reloads on every 200 reply, before either toast.
                        loadPendingMembers();
                        if (errorCode == 2) {
                            if (isAdded()) activity.showToast(getString(com.jalrolix.mocha35.R.string.add_member_group_success), Toast.LENGTH_SHORT);
                        } else {
                            ThreadModel threadModel = application.getMessageManager().findGroupThread(groupId);
                            // A local member is added only when the group thread exists, is in a
                            // valid pending state and the reply carries a prekey.
                            if (threadModel != null && threadModel.isValidPendingStatus()) {
                                String prekey = jsonObject.optString("e2e_prekey");
                                if (!TextUtils.isEmpty(prekey)) {
                                    addAcceptedMember(item, prekey);
                                }
                            }
                            if (isAdded()) activity.showToast(getString(com.jalrolix.mocha35.R.string.you_confirm_member_join_group), Toast.LENGTH_SHORT);
                        }
                    } else if (isAdded()) {
                        activity.showToast(getString(com.jalrolix.mocha35.R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                    }
                }
            });
            return;
        }
        activity.showError(com.jalrolix.mocha35.R.string.e604_error_connect_server);

    }

    @Override
    public void onRefresh() {
        // Triggered by the swipe gesture; the spinner is stopped in the load's onComplete.
        loadPendingMembers();
    }

    /**
     * Repeats the thread and prekey checks, so it does nothing unless the thread is in a valid
     * pending state and a key was given.
     */
    private void addAcceptedMember(MemberItem acceptedMember, String peerEphemeralKey) {
        ThreadModel threadModel = application.getMessageManager().findGroupThread(groupId);
        if (threadModel == null || !threadModel.isValidPendingStatus() || TextUtils.isEmpty(peerEphemeralKey))
            return;

        // Save the member as a contact with its prekey when not known yet
        if (application.getContactManager().getContact(acceptedMember.getNumber()) == null
                && application.getContactManager().getNonContactByNumber(acceptedMember.getNumber()) == null) {
            // A number already saved as a contact or non-contact keeps its stored data, and the
            // new prekey is not written to it.
            Contact contact = new Contact();
            contact.setName(acceptedMember.getName());
            contact.setNumber(acceptedMember.getNumber());
            contact.setAvatar(acceptedMember.getAvatar());
            contact.setPreKey(peerEphemeralKey);
            application.getContactManager().addNonContact(contact, false);
        }
        // The member is added to the group thread whether or not a contact entry was created
        // above.
        application.getMessageManager().addGroupMember(threadModel, acceptedMember.getNumber());
    }

}
