/*
 * Shows a call-out subscription screen hosted by CallHistoryDetailActivity: remaining time, the
 * number chosen for free calls, and links to a more-info site. The SubscriptionInfo comes from
 * arguments or saved state, and readArguments takes the first free number from it or closes the
 * host when there is no data. Choosing a number follows a chain: a button opens
 * ChooseContactActivity with request 38, onActivityResult passes the pick to showConfirmDialog,
 * and the positive choice runs sendFreeUserRequest, which calls CallHistoryManager.setUserFree and
 * redraws on success. loadCallOutData can refetch the data and redraw, and onSaveInstanceState
 * keeps the data and the chosen number across recreation.
 */
package app.callhistory;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.model.call.SubscriptionInfo;

import app.message.CallHistoryManager;

import app.util3.LogHelper;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.helper.DomainConfig;
import app.helper.MoneyFormatter;

public class CallSubscriptionFragment extends Fragment implements View.OnClickListener {

    /**
     * The same key names the data in both the arguments and the saved state. The free-user key
     * below is written only to the saved state.
     */
    private static final String ARG_CALL_OUT_ACCOUNT = "FRAGMENT_CALLOUT_DATA";
    private static final String TAG = "CallSubscriptionFragment";
    private static final String ARG_CALL_OUT_FREE_USER = "FRAGMENT_CALLOUT_FREE_USER";
    private CallHistoryDetailActivity activity;
    private ApplicationController app;
    private Resources resources;

    private ImageView backButton;
    private EllipsisTextView titleView;
    private ImageView moreButton;
    private TextView moreCalloutView;
    private AspectImageView bannerView;
    private RoundTextView userFreeButton;
    private RoundTextView userChangeButton;
    private TextView freeUserName;
    private TextView freeUserDesc;
    private TextView remainView;
    private LinearLayout fakeMoLayout;
    private TextView fakeMoDesc;
    private RoundTextView fakeMoButton;

    /**
     * Null or empty means no free number has been chosen. It selects which of the two layouts
     * updateFreeUserViews draws.
     */
    private String freeUser;

    /**
     * Must be non-null before updateUi, updateFreeUserViews or showConfirmDialog run, because each
     * of them reads it.
     */
    private SubscriptionInfo callOutData;

    public CallSubscriptionFragment() {

    }

    /**
     * Fills the toolbar, which belongs to the host activity, and the remaining-time text from
     * callOutData. It hides the toolbar's more button and the fake-MO section, then draws the
     * free-user block.
     */
    private void updateUi() {
        moreCalloutView.setText(MoneyFormatter.formatText(resources.getString(R.string.call_subscription_more_callout)));
        titleView.setText(resources.getString(R.string.call_subscription_title));
        moreButton.setVisibility(View.GONE);

        remainView.setText(callOutData.getRemainTime());

        hideFakeMo();

        updateFreeUserViews();
    }

    /**
     * The fake-MO section is always hidden by this path.
     */
    private void hideFakeMo() {
        callOutData.getDetail();
        fakeMoLayout.setVisibility(View.GONE);
    }

    /**
     * With no number chosen, the name reads as a greyed prompt and only the choose button shows.
     * With a number, the change price shows, the change button replaces the choose button, and the
     * name reads as the formatted contact name plus number when the number is in contacts, or the
     * bare number when it is not.
     */
    private void updateFreeUserViews() {
        if (TextUtils.isEmpty(freeUser)) {
            freeUserName.setEnabled(false);
            freeUserDesc.setVisibility(View.GONE);
            freeUserName.setText(resources.getString(R.string.call_subscription_user_free_no_choose));
            freeUserName.setTextColor(ContextCompat.getColor(activity, R.color.text_song_listen));
            userFreeButton.setVisibility(View.VISIBLE);
            userChangeButton.setVisibility(View.GONE);
        } else {
            freeUserName.setEnabled(true);
            freeUserDesc.setVisibility(View.VISIBLE);
            freeUserDesc.setText(callOutData.getChangeSubPrice());
            freeUserName.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
            userFreeButton.setVisibility(View.GONE);
            userChangeButton.setVisibility(View.VISIBLE);

            Contact contact = app.getContactManager().getContact(freeUser);
            if (contact != null) {
                freeUserName.setText(String.format(resources.getString(R.string.call_subscription_user_free_name), contact.getName(), freeUser));
            } else {
                freeUserName.setText(freeUser);
            }
        }
    }

    private void findViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        // The back, title and more views come from the activity's toolbar, not from this
        // fragment's layout.
        View toolbar = activity.getToolBar();
        backButton = toolbar.findViewById(R.id.ab_back_btn);
        titleView = toolbar.findViewById(R.id.ab_title);
        moreButton = toolbar.findViewById(R.id.ab_more_btn);

        fakeMoLayout = rootView.findViewById(R.id.call_subscription_fake_mo_layout);
        fakeMoDesc = rootView.findViewById(R.id.call_subscription_fake_mo_desc);
        fakeMoButton = rootView.findViewById(R.id.call_subscription_fake_mo_button);
        remainView = rootView.findViewById(R.id.call_subscription_remain);
        userFreeButton = rootView.findViewById(R.id.call_subscription_user_free_btn);
        userChangeButton = rootView.findViewById(R.id.call_subscription_user_change_btn);
        freeUserName = rootView.findViewById(R.id.call_subscription_user_free_name);
        freeUserDesc = rootView.findViewById(R.id.call_subscription_user_free_desc);
        moreCalloutView = rootView.findViewById(R.id.call_subscription_more_callout_view);
        bannerView = rootView.findViewById(R.id.call_subscription_banner);
    }

    /**
     * Saved state takes priority, so a number picked later in the session survives recreation.
     * From fresh arguments only the first entry of the free-number list is used. Example: ["0911",
     * "0922"] makes freeUser "0911".
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            callOutData = (SubscriptionInfo) savedInstanceState.getSerializable(ARG_CALL_OUT_ACCOUNT);
            freeUser = savedInstanceState.getString(ARG_CALL_OUT_FREE_USER);
        } else if (getArguments() != null) {
            callOutData = (SubscriptionInfo) getArguments().getSerializable(ARG_CALL_OUT_ACCOUNT);

            if (callOutData != null) {
                if (callOutData.getFreePhoneNumbers() != null && !callOutData.getFreePhoneNumbers().isEmpty()) {
                    freeUser = callOutData.getFreePhoneNumbers().get(0);
                }
            }
        }
        // No subscription data means nothing can be shown, so the host is closed. onCreateView
        // then skips updateUi, which dereferences callOutData.
        if (callOutData == null) {
            // With no subscription data nothing can be drawn. onCreateView sees callOutData still
            // null and returns the bare layout.
            activity.finish();
        }
    }

    /**
     * Only the subscription data is passed in; the free number is derived from it later in
     * readArguments.
     */
    public static CallSubscriptionFragment newInstance(SubscriptionInfo callOutData) {
        CallSubscriptionFragment fragment = new CallSubscriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CALL_OUT_ACCOUNT, callOutData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a progress dialog until either callback fires. Contacts not in the address book are
     * sent with the number as their name. freeUser changes only on success, so after an error the
     * screen keeps the previous choice, and both outcomes show the server message as a long toast.
     */
    private void sendFreeUserRequest(String number) {
        LogHelper.logDebug(TAG, "sendCallOutFreeUser: " + number);
        activity.showProgress(null, R.string.waiting);
        Contact contact = app.getContactManager().getContact(number);
        CallHistoryManager.getInstance().setUserFree(number, contact == null ? number : contact.getName(), "callsubscription",
                new CallHistoryManager.SetFreeCallback() {
                    @Override
                    public void onSuccess(String message) {
                        activity.dismissProgress();
                        freeUser = number;
                        updateFreeUserViews();
                        activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onError(String message) {
                        activity.dismissProgress();
                        activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Registered only after data is present, so taps cannot reach handlers that read callOutData.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        userFreeButton.setOnClickListener(this);
        userChangeButton.setOnClickListener(this);
        moreCalloutView.setOnClickListener(this);
        freeUserName.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        fakeMoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;

            // The text link and the banner both open the same site address from resources.
            case R.id.call_subscription_more_callout_view:
            case R.id.call_subscription_banner: {
                DomainConfig.getInstance(activity);
                DomainConfig.openLinkDefault(app, activity, resources.getString(R.string.call_subscription_more_site));
            }
            break;

            case R.id.call_subscription_fake_mo_button: {
                // khi người dùng nhấn button
                callOutData.getDetail();
                throw null;
            }

            // Choosing and changing use the same chooser, marked with action_type 38 and request
            // code 38. onActivityResult matches on that code.
            case R.id.call_subscription_user_free_btn:
            case R.id.call_subscription_user_change_btn: {
                Intent intent = new Intent(activity, ChooseContactActivity.class);
                intent.putExtra("action_type", 38);
                startActivityForResult(intent, 38);
            }
            break;
            // Tapping the name opens or creates a chat with the free number, and does nothing
            // while none is chosen.
            case R.id.call_subscription_user_free_name: {
                if (!TextUtils.isEmpty(freeUser)) {
                    ThreadModel createdThread = app.getMessageManager().getOrCreateThread(freeUser);
                    app.getReportManager().navigateToThread(createdThread, activity, true, false);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * With no number chosen, the local choose-user text is used. Otherwise the server's
     * changeSubConfirm format is used if it is non-empty, with the local change-user text as
     * fallback. String.format can throw on a server format whose specifier does not fit a String,
     * for example "%d", and that case also falls back. The number is attached with setData and
     * comes back as the callback's argument.
     */
    private void showConfirmDialog(String number, String name) {
        String message = null;
        if (TextUtils.isEmpty(freeUser)) {
            // chưa chọn free use
            message = String.format(resources.getString(R.string.call_subscription_confirm_choose_user), number);
        } else {
            // đổi free user
            if (TextUtils.isEmpty(callOutData.getChangeSubConfirm())) {
                message = String.format(resources.getString(R.string.call_subscription_confirm_change_user), number);
            } else {
                try {
                    message = String.format(callOutData.getChangeSubConfirm(), number);
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    message = String.format(resources.getString(R.string.call_subscription_confirm_change_user), number);
                }
            }
        }
        new DialogConfirm(activity, true).setTitleText(null)
                .setMessageText(message)
                .setNegativeText(resources.getString(R.string.non_cancel))
                .setPositiveText(resources.getString(R.string.non_ok))
                .setData(number)
                .setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object object) {
                        sendFreeUserRequest((String) object);
                    }
                }).show();
    }

    /**
     * Public refresh of the data. On success it replaces callOutData and redraws everything; on
     * error the old data and screen stay and a toast shows the message.
     */
    public void loadCallOutData() {
        activity.showProgress("", R.string.loading);

        CallHistoryManager.getInstance().getRemainCall(new CallHistoryManager.RemainCallCallback() {
            @Override
            public void onSuccess(SubscriptionInfo response) {
                activity.dismissProgress();
                callOutData = response;
                updateUi();
            }

            @Override
            public void onError(String message) {
                activity.dismissProgress();
                activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the host's result-pending flags before checking which request returned.
        activity.setActivityForResult(false);
        activity.setKeepActivityForResult(false);
        LogHelper.logDebug(TAG, "onActivityResult: " + requestCode + " -- " + resultCode);

        // Only a chooser result (request 38) that carries data continues, reading the picked name
        // and number from the extras and asking for confirmation.
        if (requestCode == 38 && data != null) {
            String name = data.getStringExtra("contact_name");
            String number = data.getStringExtra("contact_number");
            showConfirmDialog(number, name);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CallHistoryDetailActivity or the cast throws. Resources come from the
        // application context.
        this.activity = (CallHistoryDetailActivity) activity;
        this.app = (ApplicationController) this.activity.getApplicationContext();
        this.resources = app.getResources();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.logVerbose(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_call_subscription, container, false);
        // Views are found before readArguments so that the toolbar is bound even when the host is
        // then finished for missing data.
        findViews(rootView, inflater, container);
        readArguments(savedInstanceState);
        if (callOutData == null) {
            return rootView;
        }
        updateUi();
        setClickListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes both values under the keys readArguments checks first, so the current data and
        // chosen number are restored ahead of the original arguments.
        outState.putSerializable(ARG_CALL_OUT_ACCOUNT, callOutData);
        outState.putString(ARG_CALL_OUT_FREE_USER, freeUser);
    }
}
