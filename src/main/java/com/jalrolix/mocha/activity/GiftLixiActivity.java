/*
 * Lets the user send a money gift to the receivers of one chat thread, then hands the sent gift
 * back to the calling screen. onCreate reads the receiver numbers and thread id from the intent
 * and turns each number into a Contact. It then builds a header form on top of a receiver list; a
 * missing thread or an empty receiver list ends the activity with RESULT_CANCELED. Thread type 0
 * is a single chat and 1 a group chat, which adds a choice between random and equal split, held in
 * splitRandom. The activity watches the amount field to reformat it and to refresh the equal-split
 * note, and sendGift checks the input before passing it to BplusManager, whose success callback
 * finishes with RESULT_OK.
 */
package com.jalrolix.mocha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.BplusManager;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.message.ContactBusiness;
import app.util3.LogHelper;

import adapter.ContactAdapter2;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import adapter.HeaderFooterAdapter;

import java.util.ArrayList;

public class GiftLixiActivity extends BaseSlidingFragmentActivity implements TextWatcher {
    private final static String TAG = "GiftLixiActivity";
    private Resources resources;
    private ApplicationController application;
    private ContactBusiness contactManager;

    private RecyclerView recyclerView;
    private ContactAdapter2 giftAdapter;
    private HeaderFooterAdapter headerAdapter;
    private EditText amountEditText, messageEditText;
    private TextView sendGiftText;

    //view avatar
    private TextView avatarTextView;
    private CircleImageView avatarImage;
    private View avatarGroupView;

    // thread type: 0 = single chat, 1 = group chat
    private ThreadModel thread;
    private TextView sendToText, receiverListText, noteText;
    private View headerView, groupView, splitEqualLayout, splitRandomLayout, receiverDividerView;
    private ImageView splitEqualIcon, splitRandomIcon;

    /**
     * Stays 0 when the intent carries no extras or no "thread_id".
     */
    private int threadId;
    /**
     * Replaced by the intent's "list_friend_jid" list, which can be null; onCreate finishes unless
     * this ends up non-empty, so later code may divide by its size.
     */
    private ArrayList<String> friendJids = new ArrayList<>();
    /**
     * Holds one Contact per entry of friendJids, in the same order, and is filled once by
     * loadFriendModels.
     */
    private final ArrayList<Contact> friendModels = new ArrayList<>();

    /**
     * Matters only for group threads: true sends splitType 1 (random) and false sends 0 (equal);
     * showGiftInfo sets it true for every group.
     */
    private boolean splitRandom = false;

    private void findViews() {
        recyclerView = findViewById(com.jalrolix.mocha35.R.id.recycler_view);

        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent because HeaderFooterAdapter shows it as the
        // first list row, so its inner views must be found on headerView and not on the activity.
        headerView = inflater.inflate(R.layout.header_gift_lixi, null);
        amountEditText = headerView.findViewById(R.id.tvw_amount_money);
        messageEditText = headerView.findViewById(R.id.edt_msg_gift_lixi);
        sendGiftText = headerView.findViewById(R.id.tvw_send_gift);
        // The avatar and "send to" views belong to the activity layout itself, not to the header.
        avatarTextView = findViewById(R.id.tvw_avatar_text);
        avatarImage = findViewById(R.id.thread_avatar);
        avatarGroupView = findViewById(R.id.rlAvatarGroup);
        sendToText = findViewById(R.id.tvw_send_gift_to);
        groupView = headerView.findViewById(R.id.view_gift_lixi_group);
        splitEqualIcon = headerView.findViewById(R.id.ivSplitEqual);
        splitRandomIcon = headerView.findViewById(R.id.ivSplitRandom);
        splitEqualLayout = headerView.findViewById(R.id.llSplitEqual);
        splitRandomLayout = headerView.findViewById(R.id.llSplitRandom);
        receiverListText = headerView.findViewById(R.id.tvListReceiver);
        receiverDividerView = headerView.findViewById(R.id.layout_divider_receiver);
        noteText = headerView.findViewById(R.id.tvw_note_send_gift_group);
    }

    private void setListeners() {
        sendGiftText.setOnClickListener(v -> sendGift());

        splitEqualLayout.setOnClickListener(v -> {
            selectSplitIcon(splitEqualIcon);
            unselectSplitIcon(splitRandomIcon);
            splitRandom = false;
            updateEqualSplitNote();
        });

        splitRandomLayout.setOnClickListener(v -> {
            selectSplitIcon(splitRandomIcon);
            unselectSplitIcon(splitEqualIcon);
            splitRandom = true;
            noteText.setText(resources.getString(R.string.text_explain_split_money_random));
        });

        amountEditText.addTextChangedListener(this);
        // Returning false lets the list keep handling the touch for scrolling and clicks; the
        // keyboard is only hidden when a finger goes down.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboardDelayed();
            }
            return false;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_lixi);
        application = (ApplicationController) getApplication();
        resources = application.getResources();
        contactManager = application.getContactManager();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendJids = bundle.getStringArrayList("list_friend_jid");
            threadId = bundle.getInt("thread_id");
        }
        // The thread is looked up before any view exists, so the check below can finish early
        // without touching views that findViews has not yet set.
        thread = application.getMessageManager().getThreadById(threadId);

        if ((friendJids == null || friendJids.isEmpty()) || thread == null) {
            showToastOnUi(R.string.e601_error_but_undefined);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } else {
            loadFriendModels();
        }

        initBackButton();
        findViews();
        setListeners();
        showGiftInfo();
    }

    /**
     * Sets up the form for the thread type. Example for a group of 3 receivers: the amount
     * defaults to 3 × 10000 = 30000, random split is preselected, and the receiver rows come from
     * friendModels.
     */
    private void showGiftInfo() {
        String toText;
        if(thread.getThreadType() == 0){
            groupView.setVisibility(View.GONE);
        }else if(thread.getThreadType() == 1){
            groupView.setVisibility(View.VISIBLE);
        }else {
            showToastOnUi(R.string.e601_error_but_undefined);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        loadAvatar();
        if (thread.getThreadType() == 0) {
            receiverDividerView.setVisibility(View.GONE);
            groupView.setVisibility(View.GONE);
            toText = String.format(resources.getString(R.string.text_lixi_for_person), thread.getThreadName());
            // A single chat gets an empty list, so the only row is the header form; it starts at a
            // default of 10000.
            giftAdapter = new ContactAdapter2(application, new ArrayList<>(), null, 8);
            amountEditText.setText(MoneyFormatter.formatMoney("10000"));
        } else {
            receiverDividerView.setVisibility(View.VISIBLE);
            groupView.setVisibility(View.VISIBLE);

            toText = String.format(resources.getString(R.string.text_lixi_for_group), friendJids.size(), thread.getThreadName());
            giftAdapter = new ContactAdapter2(application, friendModels, null, 8);

            selectSplitIcon(splitRandomIcon);
            unselectSplitIcon(splitEqualIcon);
            splitRandom = true;
            long defAmount = friendJids.size() * 10000;
            amountEditText.setText(MoneyFormatter.formatMoney(String.valueOf(defAmount)));
            noteText.setText(resources.getString(R.string.text_explain_split_money_random));
        }

        // Puts the cursor after the default amount so typing adds to it.
        amountEditText.setSelection(amountEditText.getText().toString().length());
        recyclerView.setLayoutManager(new LinearLayoutManager(application));
        giftAdapter.setSelectable(true);
        headerAdapter = new HeaderFooterAdapter(giftAdapter);
        recyclerView.setAdapter(headerAdapter);
        // The header is added after the adapter is attached, so it sits above every receiver row.
        headerAdapter.addHeaderView(headerView);

        sendToText.setText(toText);
        receiverListText.setText(String.format(getString(R.string.title_receiver_gift_lixi), friendJids.size()));
    }

    //view receiver
    private void loadFriendModels() {
        for (String sender : friendJids) {
            Contact receiver;
            Contact contact = contactManager.getPhoneNumberByNumber(sender);
            if (contact != null) {
                friendModels.add(contact);
            } else {//contact is null
                ChatRoom chatNonContact = contactManager.getNonContactByNumber(sender);
                if (chatNonContact != null) {
                    receiver = contactManager.toPhoneNumber(chatNonContact);
                    receiver.setContactId("-1");
                    friendModels.add(receiver);
                } else {
                    receiver = new Contact();
                    receiver.setJidNumber(sender);
                    receiver.setName(sender);
                    receiver.setContactId("-1");
                    friendModels.add(receiver);
                }
            }
        }
    }

    /**
     * Checks run in order: network, then a non-empty message text and a positive amount, then the
     * group rule, then the per-receiver minimum.
     */
    private void sendGift() {
        if (!NetworkUtils.isConnected(this)) {
            showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }

        // Despite its name, this holds the trimmed message text; it must not be empty, and it goes
        // into the MediaItem and the send call.
        String amountStr = messageEditText.getText().toString().trim();
        long amount = MoneyFormatter.parseAmount(amountEditText.getText().toString().trim(), 0l);
        if (amount <= 0 || TextUtils.isEmpty(amountStr)) {
            showToastOnUi(R.string.bplus_input_valid);
            return;
        }

        // A group amount that is not a multiple of 1000 is rejected first, so for a group the
        // minimum is checked only once this rule passes.
        if(thread.getThreadType() == 1 && amount%1000 != 0){
            String strRequireAmount = MoneyFormatter.formatMoney(String.valueOf(1000L));
            String msg = String.format(resources.getString(R.string.lixi_note_money_split), strRequireAmount);
            showToastAlert(msg);
        }else if(amount < friendJids.size() * 2000L){
            String strRequireAmount = MoneyFormatter.formatMoney(String.valueOf(friendJids.size() * 2000L));
            String msg = String.format(resources.getString(R.string.lixi_note_money_receiver), friendJids.size(), strRequireAmount);
            showToastAlert(msg);
        }else{
            final String requestId = BplusManager.buildRequestId(application.getAccountManager().getJidNumber(), System.currentTimeMillis());
            // Stays -1 for a single chat; a group sends 1 for random split and 0 for equal split.
            int splitType = -1;

            if(thread.getThreadType() == 1){
                splitType = splitRandom ? 1 : 0;
            }
            // Built before sending so the success callback can fill in the returned status and
            // hand it back.
            MediaItem mediaItem = new MediaItem(amountStr, amount, requestId, friendJids, splitType);

            BplusManager.getInstance(application).sendGift(this, amountStr, amount, requestId, friendJids, new BplusManager.GiftCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // An error code of -1 has no usable message, so a generic error is shown
                    // instead.
                    if (errorCode != -1) {
                        showToastAlert(errorMessage);
                    } else {
                        showToastOnUi(R.string.e601_error_but_undefined);
                    }
                }

                @Override
                public void onSuccess(String status) {
                    Intent intent = new Intent();
                    // The status string from the server is kept in the item's local path and
                    // returned under "data" with RESULT_OK.
                    mediaItem.setLocalPath(status);
                    intent.putExtra("data", mediaItem);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private void initBackButton() {
        ImageView btn_back = findViewById(R.id.ab_back_btn);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        amountEditText.removeTextChangedListener(this);
        try {
            String moneyString = editable.toString().trim();
            if (TextUtils.isEmpty(moneyString)) {
                amountEditText.addTextChangedListener(this);
                return;
            }
            int cursorPosition = amountEditText.getSelectionStart();
            int beforeLength = moneyString.length();
            String currentMoneyStr = MoneyFormatter.formatMoney(moneyString);
            amountEditText.setText(currentMoneyStr);

            int afterLength = amountEditText.getText().length();

            // Shifts the cursor by the change in length. Example: if formatting adds one
            // separator, afterLength is one more than beforeLength and the cursor moves one place
            // right, so it stays after the same digit.
            int newCursorPosition = cursorPosition + (afterLength - beforeLength);
            if (newCursorPosition > 0 && newCursorPosition <= afterLength) {
                amountEditText.setSelection(newCursorPosition);
            } else {
                // When the shifted position falls outside the text, the cursor goes just before
                // the last character.
                amountEditText.setSelection(afterLength - 1);
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        amountEditText.addTextChangedListener(this);
    }

    private void updateEqualSplitNote() {
        long totalAmount = MoneyFormatter.parseAmount(amountEditText.getText().toString().trim(), 0l);
        // Uses integer division, so any remainder is dropped from the shown share; 10000 split
        // among 3 receivers shows 3333. onCreate guarantees friendJids is not empty.
        long splitAmount = totalAmount / friendJids.size();
        String money = MoneyFormatter.formatMoney(String.valueOf(splitAmount));
        String content = String.format(resources.getString(R.string.text_explain_split_money_equal), money);
        noteText.setText(content);
    }

    private void selectSplitIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_lixi_selected);
    }

    private void unselectSplitIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_lixi_unselect);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if(!splitRandom) {
            updateEqualSplitNote();
        }
    }

    /**
     * A single chat first uses a saved contact's avatar; if there is none, a stranger thread uses
     * its encryption info when present. Every other case falls back to the unknown-number avatar.
     * A group uses the group avatar and hides the text avatar.
     */
    private void loadAvatar(){
        int threadType = thread.getThreadType();
        // The dimension is converted to a whole pixel size and passed as the text size to the
        // avatar helpers.
        int textSize = (int) application.getResources().getDimension(R.dimen.avatar_small_size);
        if (threadType == 0) {
            String phoneNumber = thread.getDisplayName();
            Contact contact = application.getContactManager().getPhoneNumberByNumber(phoneNumber);
            StrangerChatInfo encryptionInfo = thread.getEncryptionInfo();

            if (contact != null) {
                application.getCallManager().setAvatarFromContact(avatarImage, avatarTextView, contact, textSize);
            } else if (thread.isStranger()) {
                if (encryptionInfo != null) {
                    application.getCallManager().setThreadMemberAvatar(avatarImage, avatarTextView, encryptionInfo, phoneNumber, null, null, textSize);
                } else
                    application.getCallManager().setUnknownNumberAvatar(avatarImage, avatarTextView, phoneNumber, textSize);
            } else {
                application.getCallManager().setUnknownNumberAvatar(avatarImage, avatarTextView, phoneNumber, textSize);
            }
        } else if (threadType == 1) {
            application.getCallManager().setThreadAvatarGroup(avatarImage, avatarGroupView, thread);
            avatarTextView.setVisibility(View.GONE);
        }
    }
}
