/*
 * Full-screen dialog for a payment or a claim between the user and one friend, switching between
 * pay mode and claim mode through two tabs. Callers configure it with the chained setters before
 * showing it, because onCreate reads the friend id and name to fill the header and avatar. The
 * amount field reformats itself through MoneyFormatter on every edit and keeps the cursor close to
 * where the user typed. Send checks the amount and description, packs them into a MessageInfo for
 * the send callback, and dismisses. Dismissal always hides the keyboard and then notifies the
 * dismiss listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MessageInfo;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.helper.MoneyFormatter;
import app.helper.TimeUtils;
import app.helper.KeyboardUtils;
import app.util3.LogHelper;

public class TransferBankPlusDialog extends Dialog implements View.OnClickListener, TextWatcher {
    private static final String logTag = "TransferBankPlusDialog";

    private BaseSlidingFragmentActivity activity;

    private TextView cancelButton;
    private ImageView sendButton;
    private TextView payTab;
    private TextView claimTab;
    private CircleImageView avatarView;
    private TextView friendNameView;
    private EditText amountInput;
    private EditText descInput;
    private TextView guideText;
    private TextView receivedText;

    private DismissListener dismissCallback;
    private CancelCallback<String> resultCallback;
    private Callback2<MessageInfo> sendCallback;

    private String friendId;
    private String friendName;
    private int mode; // pay=1, claim=2
    private Resources resources;

    /**
     * Starts in pay mode; outside goes to setCancelable, which decides whether the user can cancel
     * the dialog.
     */
    public TransferBankPlusDialog(BaseSlidingFragmentActivity activity, boolean outside) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.mode = 1;
        this.resources = activity.getResources();
        setCancelable(outside);
    }

    /**
     * Needs bindViews to have run and friendId to be set; a friend missing from contacts gets the
     * unknown-number avatar keyed by the id.
     */
    private void loadFriendInfo() {
        friendNameView.setText(friendName);

        ApplicationController app = (ApplicationController) activity.getApplicationContext();
        int avatarSize = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        Contact contact = app.getContactManager().findContact(friendId);

        // set friend avatar
        if (contact != null) {
            app.getCallManager().setAvatarFromContact(avatarView, null, contact, avatarSize);
        } else {
            app.getCallManager().setUnknownNumberAvatar(avatarView, null, friendId, avatarSize);
        }

        // The initial tab styling and texts follow mode, which the constructor sets to pay.
        updateTabs();
    }

    private void updateTabs() {
        // Any mode other than 1 is shown as claim; the active tab gets the highlight color and the
        // other the dimmed one, and the hint, guide and receiver texts switch together.
        if (mode == 1) {
            payTab.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
            claimTab.setTextColor(ContextCompat.getColor(activity, R.color.text_ab_desc));

            descInput.setHint(resources.getString(R.string.bplus_hint_desc_pay));
            guideText.setText(resources.getString(R.string.bplus_guide_pay));
            receivedText.setText(resources.getString(R.string.bplus_receiver_pay));
        } else {
            payTab.setTextColor(ContextCompat.getColor(activity, R.color.text_ab_desc));
            claimTab.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));

            descInput.setHint(resources.getString(R.string.bplus_hint_desc_claim));
            guideText.setText(resources.getString(R.string.bplus_guide_claim));
            receivedText.setText(resources.getString(R.string.bplus_receiver_claim));
        }
    }

    private void bindViews() {
        // content view
        View mView = findViewById(R.id.transfer_bplus_parent);

        cancelButton = findViewById(R.id.transfer_bplus_cancel);
        sendButton = findViewById(R.id.transfer_bplus_send);
        payTab = findViewById(R.id.transfer_bplus_tab_pay);
        claimTab = findViewById(R.id.transfer_bplus_tab_claim);

        avatarView = findViewById(R.id.transfer_bplus_friend_avatar);
        friendNameView = findViewById(R.id.transfer_bplus_friend_name);

        amountInput = findViewById(R.id.transfer_bplus_input_amount);
        descInput = findViewById(R.id.transfer_bplus_input_desc);
        guideText = findViewById(R.id.transfer_bplus_text_guide);
        receivedText = findViewById(R.id.transfer_bplus_received_text);

        // Touching the background hides the keyboard; returning false lets the touch carry on to
        // normal handling.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                KeyboardUtils.hideKeyboard(activity);
                return false;
            }
        });
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        payTab.setOnClickListener(this);
        claimTab.setOnClickListener(this);

        // Only the amount field is watched; the description is read as it stands when sending.
        amountInput.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below would fire this watcher again, so it is removed for the rewrite and
        // re-added at the end to avoid recursion.
        amountInput.removeTextChangedListener(this);

        // format and set number
        try {
            String userInput = s.toString().trim();
            // The cursor is read before the text is replaced, because setText moves the selection.
            int cursor = amountInput.getSelectionStart();
            int originalLength = userInput.length();

            String polishedString = MoneyFormatter.formatAmount(userInput);

            amountInput.setText(polishedString);

            int finalLength = amountInput.getText().length();
            // The cursor shifts by the change in length that formatting caused; e.g. a cursor at 4
            // in a 4-character input that formats to 5 characters gives newPos 4 + (5 - 4) = 5.
            int newPos = cursor + (finalLength - originalLength);
            // A position of 0 or one past the end falls back to one before the end.
            if (newPos > 0 && newPos <= finalLength) {
                amountInput.setSelection(newPos);
            } else {
                amountInput.setSelection(finalLength - 1);
            }

        } catch (Exception ex) {
            // Any failure in formatting or cursor placement is only logged, and the watcher is
            // still re-attached below.
            LogHelper.logInfo(logTag, "Exception", ex);
        }

        amountInput.addTextChangedListener(this);
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug("DialogTransferBankPlus", "dismiss");

        // Both inputs and the activity are cleared of the keyboard before the dialog itself goes
        // away.
        KeyboardUtils.hideSoftKeyboard(amountInput, activity);
        KeyboardUtils.hideSoftKeyboard(descInput, activity);
        KeyboardUtils.hideKeyboard(activity);

        super.dismiss();
        // Runs after every dismissal path, including cancel and a successful send.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    // Setters
    public TransferBankPlusDialog setDismissCallback(DismissListener dismissCallback) {
        // Each setter only stores its value and returns this for chaining; none refreshes views
        // that are already built.
        this.dismissCallback = dismissCallback;
        return this;
    }

    public TransferBankPlusDialog setFriendId(String friendId) {
        this.friendId = friendId;
        return this;
    }

    public TransferBankPlusDialog setFriendName(String friendName) {
        this.friendName = friendName;
        return this;
    }

    public TransferBankPlusDialog setSendCallback(Callback2<MessageInfo> sendCallback) {
        this.sendCallback = sendCallback;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_bplus_cancel:
                // Cancel reports null to the result callback before closing.
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
                dismiss();
                break;
            case R.id.transfer_bplus_send:
                // With no send callback, the button just closes the dialog and skips validation.
                if (sendCallback != null) {
                    String amountText = amountInput.getText().toString().trim();
                    // parseAmount gets 0L as its second argument; an amount of 0 or less, or a
                    // blank description, shows the toast and keeps the dialog open for correction.
                    long amount = MoneyFormatter.parseAmount(amountText, 0L);
                    String desc = descInput.getText().toString().trim();

                    if (!(amount > 0 && !TextUtils.isEmpty(desc))) {
                        activity.showToastOnUi(R.string.bplus_input_valid);
                    } else {
                        long time = TimeUtils.getCurrentTime();
                        // Carries the amount both as a number and as the text shown in the field,
                        // plus the current time as a string and the current mode.
                        MessageInfo messageInfo = new MessageInfo(
                                friendId,
                                friendName,
                                amount,
                                amountText, desc, String.valueOf(time), mode);

                        sendCallback.onResult(messageInfo);
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.transfer_bplus_tab_pay:
                // Switching tabs keeps the typed amount and description; only colors, hints and
                // labels change.
                mode = 1; // view pay-mode
                updateTabs();
                break;
            case R.id.transfer_bplus_tab_claim:
                mode = 2; // view claim-mode
                updateTabs();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fullscreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature just above has to run before setContentView, or Android throws.
        setContentView(R.layout.dialog_transfer_bank_plus);

        Window window = getWindow();
        if (window != null) {
            // Stretches the window to fill the screen in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Views are bound first because both loadFriendInfo and bindListeners dereference the
        // fields it fills.
        bindViews();
        loadFriendInfo();
        bindListeners();
    }
}
