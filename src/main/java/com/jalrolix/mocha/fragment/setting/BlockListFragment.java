/*
 * Shows the user's block list on a settings screen, lets the user unblock a row, and opens a
 * contact picker for adding new blocks. Blocked identifiers live in the StringListStore. Each
 * refresh reads them from the store, maps them to Contact objects through ContactBusiness and
 * hands them to the ListActions adapter, and an empty-state view appears when nothing is left.
 * Changes go out through ContactApi.setBlockList, and the store and list change only when the JSON
 * reply has a "code" of 200. Server loads come back through onDataLoaded, which is registered only
 * between onResume and onPause and acts only while handler is non-null.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.message.ContactBusiness;

import app.message.StringListStore;

import decoration.DividerItemDecoration2;

import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.database.model.BlockedNumber;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.chat.room.ContactApi;

import app.dialog2.ConfirmDialog;

import app.helper.ActivityNavigator;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.NetworkUtils;

import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;

import app.util3.LogHelper;

import adapter.ListActions;

import app.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlockListFragment extends BaseSettingFragment implements ViewItemListener, RefreshListener {
    private static final String TAG = "BlockListFragment";
    @BindView(R.id.recycler_view_setting)
    RecyclerView mRecyclerView;
    private ListActions blockListAdapter;
    /**
     * Identifiers read from blockStore. unblockUser removes one entry, and blockUsers,
     * onDataLoaded and onActivityCreated replace the whole list with a fresh store read.
     */
    private ArrayList<String> blockedNumbers;
    /**
     * Contacts resolved from blockedNumbers and given to the adapter. Adapter callbacks use their
     * row position directly as an index into this list, so both must stay in the same order.
     */
    private ArrayList<Contact> blockedUsers;
    private StringListStore blockStore;
    private ContactBusiness contactBusiness;
    private Resources resources5;
    /**
     * Set by blockUsers and cleared in onActivityCreated after a successful refresh. While it is
     * set, onActivityCreated keeps the in-memory blockedNumbers instead of re-reading the store.
     */
    private boolean blockInProgress = false;
    /**
     * Created in onCreate and onResume and set to null in onStop, so onDataLoaded drops events
     * that arrive after the fragment has stopped.
     */
    private Handler handler;
    /**
     * Inflated lazily by showEmptyView and added to the fragment root only once; later calls only
     * toggle its visibility.
     */
    private View emptyView;

    private void checkListEmpty() {
        if (blockedUsers != null) {
            blockedUsers.isEmpty();
        }
    }

    /**
     * Replaces blockedUsers with a new empty list and builds the adapter with a vertical layout
     * and dividers. The rows are filled later through updateList.
     */
    private void setupAdapter() {
        blockedUsers = new ArrayList<>();
        blockListAdapter = new ListActions(getActivity(), 1);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(activity, RecyclerView.VERTICAL));
        mRecyclerView.setAdapter(blockListAdapter);
        blockListAdapter.setItemActionListener(new ListActions.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter position indexes blockedUsers directly, and the row's jid is used to
                // open its chat thread.
                Contact contact = blockedUsers.get(position);
                openContact(contact.getJid());
            }

            @Override
            public void onItemLongClick(int position) {
            }

            @Override
            public void removeItem(int position) {
                // Asks before unblocking; both texts embed the name of the contact at this
                // position.
                ConfirmDialog dialog = ConfirmDialog.newInstance(
                        getString(R.string.unblock_user, blockedUsers.get(position).getName()),
                        getString(R.string.unblock_user_request, blockedUsers.get(position).getName()),
                        0,
                        R.string.unblock, R.string.official_action_back);
                dialog.setCallback(new ActionDialog.ButtonListener() {
                    @Override
                    public void onCancel() {
                        // Passes the row position to unblockUser, which checks the network again
                        // and removes this same position on success.
                        unblockUser(position);
                    }

                    @Override
                    public void onConfirm(int numberClose) {

                    }
                });
                dialog.show(getChildFragmentManager(), "");
            }
        });

    }

    private void setupHideKeyboard(View view) {
        KeyboardUtils.setupHideKeyboard(view,activity);
    }

    private void showEmptyView() {
        if (emptyView == null) {
            // Inflated without a parent so that the CoordinatorLayout params set next make it fill
            // the fragment root. The root returned by getView() must be a ViewGroup for the
            // addView cast.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_empty_setting_v5, null, false);
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(lp);
            ((AppCompatTextView) emptyView.findViewById(R.id.tvEmptyTitle)).setText(R.string.block_list_empty);
            ((AppCompatTextView) emptyView.findViewById(R.id.tvEmptyDescription)).setText(R.string.block_list_empty_des);
            ((ViewGroup) getView()).addView(emptyView);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
    public BlockListFragment() {
        // Required empty public constructor
    }

    public static BlockListFragment newInstance() {
        BlockListFragment fragment = new BlockListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadBlockList() {
        prepareData();
    }


    private void prepareData() {
        // the list kept at the server; once stored, its answer reaches onDataLoaded
        ContactApi.getInstance(app).getBlockList();
    }

    /**
     * Passes the list to the adapter before choosing the empty view; a null list counts as empty
     * and shows it.
     */
    private void updateList(List<Contact> blockedUsers) {
        blockListAdapter.setItems(blockedUsers);
        if (blockedUsers == null ||
                blockedUsers.isEmpty()){
            showEmptyView();
        }
        else {
            hideEmptyView();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recycler_view_setting_v5;
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    protected void setupView(View view) {
        setTitle(R.string.title_block_list);
        if (icOptionToolbar != null) {
            // adding blocks: the contact picker answers SettingActivity's request 30
            icOptionToolbar.setVisibility(View.VISIBLE);
            icOptionToolbar.setImageResource(R.drawable.ic_add_vote);
            // getBlockedNumbers is evaluated at click time, so the picker receives the block list
            // as it stands at that moment under "list_member".
            icOptionToolbar.setOnClickListener(v -> activity.startActivityIntentForResult(new Intent(activity, ChooseContactActivity.class)
                    .putExtra("action_type", 30).putExtra("list_member", getBlockedNumbers()), 30, true));
        }
        setupHideKeyboard(view);
        // setupAdapter runs before loadBlockList so that the adapter and list exist when results
        // arrive through updateList.
        setupAdapter();
        loadBlockList();
    }

    /**
     * Collects the jid of each blocked contact that has both a non-empty phone number and a
     * non-empty avatar. For example, a contact with a phone number but an empty avatar adds
     * nothing. It needs blockedUsers to be non-null, which setupAdapter ensures.
     */
    public ArrayList<String> getBlockedNumbers() {
        ArrayList<String> listBlockNumber = new ArrayList<>();
        for (Contact contact : blockedUsers) {
            if (!TextUtils.isEmpty(contact.getPhoneNumber()) && !TextUtils.isEmpty(contact.getAvatar()))
                listBlockNumber.add(contact.getJid());
        }
        return listBlockNumber;
    }


    /**
     * unblock user
     **/
    public void unblockUser(final int position) {
        // Returns with a toast before any loading dialog or request when there is no connectivity,
        // leaving everything unchanged.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showToast(R.string.no_connectivity_check_again);
            return;
        }
        final Contact contact = blockedUsers.get(position);
        activity.showLoadingDialog("", resources5.getString(R.string.processing), true);
        ArrayList<BlockedNumber> blockedNumbers = new ArrayList<>();
        // Sends a single entry of type 0. The reply handling in blockUsers treats any type other
        // than 1 as a removal from the store.
        blockedNumbers.add(new BlockedNumber(contact.getJid(), 0));
        ContactApi.getInstance(app).setBlockList(blockedNumbers, new ContactApi.BlockListCallback() {
            @Override
            public void onError(int errorCode) {
                activity.hideLoadingDialog();
                String message;
                // Error code -2 maps to the disconnect message; every other code gets the generic
                // error.
                if (errorCode == -2)
                    message = resources5.getString(R.string.error_internet_disconnect);
                else
                    message = resources5.getString(R.string.e601_error_but_undefined);
                activity.showError(message, null);
            }

            @Override
            public void onSuccess(String msg) {
                activity.hideLoadingDialog();
                try {
                    // A missing "code" reads as 0 through optInt and counts as a failure. A reply
                    // that is not valid JSON falls to the catch below and shows the same generic
                    // error.
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // Removes the jid from the persistent store, the in-memory identifiers,
                        // the contact list and the adapter, in that order, so all four stay in
                        // step. The position used is the one captured when the dialog opened.
                        blockStore.removeString(contact.getJid());
                        BlockListFragment.this.blockedNumbers.remove(contact.getJid());
                        blockedUsers.remove(position);
                        blockListAdapter.removeAt(position);
                        // Only the empty view is switched on here, because the adapter has already
                        // dropped the row.
                        if (blockedUsers.isEmpty()) {
                            showEmptyView();
                        }
                    } else {
                        String message = activity.getResources().getString(R.string.e601_error_but_undefined);
                        activity.showError(message, null);
                    }

                } catch (Exception e) {
                    LogHelper.logVerbose(TAG, "Exception", e);
                    String message = activity.getResources().getString(R.string.e601_error_but_undefined);
                    activity.showError(message, null);
                }
            }
        });

    }

    /**
     * block users
     **/
    public void blockUsers(ArrayList<BlockedNumber> blockedNumbers) {
        // Null or empty input returns before the flag and the loading dialog are set.
        if (blockedNumbers == null || blockedNumbers.isEmpty()) return;
        // Tells onActivityCreated not to re-read the store while this request is pending.
        blockInProgress = true;
        activity.showLoadingDialog("", R.string.processing);
        ContactApi.getInstance(app).setBlockList(blockedNumbers, new ContactApi.BlockListCallback() {
            @Override
            public void onError(int errorCode) {
                activity.hideLoadingDialog();
                String message;
                if (errorCode == -2)
                    message = activity.getResources().getString(R.string.error_internet_disconnect);
                else
                    message = activity.getResources().getString(R.string.e601_error_but_undefined);
                activity.showError(message, null);
            }

            @Override
            public void onSuccess(String msg) {
                activity.hideLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        ArrayList<String> list = new ArrayList<>();
                        // Type 1 entries are collected for adding, and every other type is removed
                        // from the store at once. For example, the input [(a,1),(b,0)] removes b
                        // and then adds a.
                        for (BlockedNumber blockedNumber : blockedNumbers) {
                            if (blockedNumber.getType() == 1) {
                                list.add(blockedNumber.getNumber());
                            } else {
                                blockStore.removeString(blockedNumber.getNumber());
                            }
                        }
                        // The store is re-read after the batch add, so blockedNumbers reflects
                        // both the removals and the additions before being resolved to contacts
                        // again.
                        blockStore.addItems(list, false);
                        BlockListFragment.this.blockedNumbers = blockStore.getStrings();
                        BlockListFragment.this.blockedUsers = contactBusiness.getContactsByNumbers(BlockListFragment.this.blockedNumbers);
                        // The adapter may not exist yet if this reply arrives before setupView; in
                        // that case setupAdapter builds it.
                        if (blockListAdapter == null) {
                            setupAdapter();
                        }
                        updateList(blockedUsers);
                    } else {
                        String message = activity.getResources().getString(R.string.e601_error_but_undefined);
                        activity.showError(message, null);
                    }

                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    String message = activity.getResources().getString(R.string.e601_error_but_undefined);
                    activity.showError(message, null);
                }
            }
        });

    }

    /**
     * Called by EventDispatcher while the fragment is registered. The work is posted to the
     * handler created on the main thread, and it is dropped when handler is null after onStop.
     */
    @Override
    public void onDataLoaded() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    blockedNumbers = blockStore.getStrings();
                    // A null store read leaves the current list and view untouched.
                    if (blockedNumbers != null){
                        blockedUsers = contactBusiness.getContactsByNumbers(blockedNumbers);
                        updateList(blockedUsers);
                    }
                }
            });
        }
    }

    @Override
    public void onViewClick(View view, Object item, int position) {
        // Here position 100 is an action code rather than a row, and item carries the row index.
        // For example, onViewClick(v, 3, 100) unblocks row 3.
        if (position == 100) {
            unblockUser((int) item);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the store read while blockUsers is pending, keeping blockedNumbers as it is.
        if (!blockInProgress) {
            blockedNumbers = blockStore.getStrings();
        }
        // The list is built only once contacts are ready; otherwise it stays as it is until
        // onDataLoaded runs.
        if (app.isContactsReady() && blockedNumbers != null){
            blockedUsers = contactBusiness.getContactsByNumbers(blockedNumbers);
            updateList(blockedUsers);
            blockInProgress = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These are fetched on attach, which comes before onCreate and view setup, so later
        // callbacks can use them.
        blockStore = app.getStringListStore();
        contactBusiness = app.getContactBusiness();
        resources5 = app.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        LogHelper.logDebug(TAG, "OnPause");
        // Unregistered on pause so that load events are not handled in the background; onResume
        // registers the fragment again.
        EventDispatcher.getInstance().removeLoadListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        EventDispatcher.getInstance().addLoadListener(this);
        // A fresh handler replaces the one cleared in onStop, which lets onDataLoaded act again.
        handler = new Handler();
        LogHelper.logDebug(TAG, "OnResume");
        checkListEmpty();
        super.onResume();
    }

    @Override
    public void onStop() {
        LogHelper.logDebug(TAG, "onStop");
        handler = null;
        super.onStop();
    }

    /**
     * The jid passed from onItemClick is used as the thread lookup key, and the returned thread is
     * opened as it is.
     */
    private void openContact(String phoneNumber) {
        ThreadModel threadChat = app.getThreadBusiness().getThreadByNumber(phoneNumber);
        ActivityNavigator.openThread(activity, threadChat);
    }
}
