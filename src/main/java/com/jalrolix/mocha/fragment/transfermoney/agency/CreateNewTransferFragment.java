/*
 * Screen where an agency user sends money and browses past transfers. A transfer first passes
 * validateInputs, then goes to createSessionAgency with the "transfer" action. The message it
 * returns goes to showConfirmDialog, and the one-time code typed there is sent with that message
 * to transferMoneyAgency. On success, resetForm clears the fields and posts a TransferEvent on the
 * default EventBus. History is loaded page by page into historyItems, shown by an
 * AgencyHistoryAdapter wrapped in an ExtraViewAdapter with a loading footer, and reaching the
 * bottom of the scroll view requests the next page.
 */
package com.jalrolix.mocha.fragment.transfermoney.agency;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.AgencyTransferMoneyActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.feed.model.MediaMetadata;

import app.helper.AvnoManager;

import app.util3.LogHelper;

import app.dialog.DismissListener;
import app.dialog.Callback2;
import app.dialog.DialogEditText;

import adapter.ExtraViewAdapter;

import history.AgencyHistoryAdapter;

/**
 * Implements the history adapter's listener, so tapping an entry fills the number field.
 */
public class CreateNewTransferFragment extends Fragment implements AgencyHistoryAdapter.Listener {
    private final static String TAG = CreateNewTransferFragment.class.getSimpleName();
    private BaseSlidingFragmentActivity activity;
    private ApplicationController application;
    private Resources resources;

    @BindView(R.id.tvChangePass)
    TextView tvChangePass;
    @BindView(R.id.ab_title)
    EllipsisTextView abTitle;
    @BindView(R.id.tilNumb)
    TextInputLayout tilNumb;
    EditText numberEditText;
    @BindView(R.id.ivChooseContact)
    ImageView ivChooseContact;
    @BindView(R.id.tilAmount)
    TextInputLayout tilAmount;
    EditText amountEditText;
    @BindView(R.id.tilContent)
    TextInputLayout tilContent;
    EditText contentEditText;
    @BindView(R.id.tilPass)
    TextInputLayout tilPass;
    EditText passEditText;
    @BindView(R.id.btnTransfer)
    RoundTextView btnTransfer;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    Unbinder binding;

    /**
     * Renders historyItems. It is wrapped by historyAdapter, which is the adapter actually set on
     * the RecyclerView and also holds the footer.
     */
    private AgencyHistoryAdapter contactAdapter;
    private ExtraViewAdapter historyAdapter;
    /**
     * Shared list behind contactAdapter. Both the first load and later pages append to it and then
     * notify contactAdapter.
     */
    private final ArrayList<MediaMetadata> historyItems = new ArrayList<>();
    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;

    /**
     * Last history page appended so far. It starts at 1 for the first request and grows only when
     * a later page returns rows.
     */
    int currentPage = 1;
    private View loadMoreView;
    /**
     * Set once a page comes back empty. After that, scrolling never requests more pages.
     */
    private boolean noMoreHistory = false;
    /**
     * True while a history page request is pending; further scroll events do not ask again.
     */
    private boolean isLoadingHistory = false;
    /**
     * Last amount text accepted by amountWatcher. It is restored when an edit breaks the decimal
     * rule.
     */
    private String lastAmount = "";

    public CreateNewTransferFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseSlidingFragmentActivity) getActivity();
        this.application = (ApplicationController) activity.getApplication();
        this.resources = application.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_agency_create_transfer, container, false);
        // Binding must come before the edit texts are fetched, because the TextInputLayouts are
        // null until then.
        binding = ButterKnife.bind(this, view);
        // Init layout
        amountEditText = tilAmount.getEditText();
        contentEditText = tilContent.getEditText();
        numberEditText = tilNumb.getEditText();
        passEditText = tilPass.getEditText();
        abTitle.setText(getResources().getString(R.string.agency_transfer_money));
        contactAdapter = new AgencyHistoryAdapter(activity, historyItems, this);
        historyAdapter = new ExtraViewAdapter(contactAdapter);
        rvHistory.setAdapter(historyAdapter);
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView, whose
        // scroll listener below drives paging.
        ViewCompat.setNestedScrollingEnabled(rvHistory, false);
        // Must follow the creation of historyAdapter, because the footer is added to it.
        initLoadMoreView(inflater, container);
        // Requests the first page. On success its rows are appended and currentPage stays 1, so
        // loadMoreHistory next asks for page 2.
        AvnoManager.getInstance(application).getHistoryAgency(currentPage, new AvnoManager.AgencyCallback(){
            @Override
            public void fail(int code, String message) {
                activity.showToastAlert(message);
            }

            @Override
            public void onList(ArrayList<MediaMetadata> list) {
                super.onList(list);
                historyItems.addAll(list);
                contactAdapter.notifyDataSetChanged();
            }
        });

        // From here on, every edit of the amount is checked by amountWatcher.
        amountEditText.addTextChangedListener(amountWatcher);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // This guard allows only one page request at a time and stops paging after the
                // last page.
                if (!noMoreHistory && !isLoadingHistory) {
                    View view = v.getChildAt(v.getChildCount() - 1);
                    // Example: with content 2000 high and a viewport 800 high, the bottom is
                    // reached at scrollY 1200. The second test limits this to scrolling downward.
                    if (view != null && scrollY >= view.getMeasuredHeight() - v.getMeasuredHeight() && scrollY > oldScrollY) { //check was the last item visible
                        loadMoreHistory();
                    }
                }

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    @OnClick({R.id.btnTransfer, R.id.ivChooseContact, R.id.tvChangePass, R.id.ab_back_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnTransfer:
                submitTransfer();
                break;
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            case R.id.ivChooseContact:
                // The same value 47 is used both as the action_type extra and as the request code.
                Intent intent = new Intent(activity, ChooseContactActivity.class);
                intent.putExtra("action_type", 47);
                activity.startActivityIntentForResult(intent, 47, false);
                break;
            case R.id.tvChangePass:
                ((AgencyTransferMoneyActivity)activity).showChangePassFragment();
                break;
            default:
                break;
        }
    }


    /**
     * Requires a non-empty number, amount and password after trimming, checked in that order; the
     * content field may stay empty. The first failure shows its toast, focuses that field and
     * returns false.
     */
    private boolean validateInputs() {
        String number = numberEditText.getText().toString().trim();
        String amount = amountEditText.getText().toString().trim();
        String content = contentEditText.getText().toString().trim();
        String pass = passEditText.getText().toString().trim();

        if (TextUtils.isEmpty(number)) {
            activity.showToastOnUi(R.string.agency_invalid_numb);
            numberEditText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(amount)) {
            activity.showToastOnUi(R.string.agency_invalid_amount_money);
            amountEditText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(pass)) {
            activity.showToastOnUi(R.string.agency_empty_pass);
            passEditText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Rejects any edit that gives the amount more than one character after the first dot, by
     * putting back lastAmount.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!TextUtils.isEmpty(amountEditText.getText())
                    && !isValidAmount(amountEditText.getText().toString())){
                // This setText runs afterTextChanged again with lastAmount. That value passes the
                // check and is simply stored again, so the re-entry ends after one level.
                amountEditText.setText(lastAmount);
                // Moves the cursor to the end of the restored text.
                amountEditText.setSelection(lastAmount.length());
                activity.showToastOnUi(R.string.agency_number_dot);
            } else {
                // Empty text also lands here, so clearing the field resets lastAmount to an empty
                // string.
                lastAmount = amountEditText.getText().toString();
            }
        }
    };

    public static CreateNewTransferFragment newInstance() {
        CreateNewTransferFragment f = new CreateNewTransferFragment();
        return f;
    }

    /**
     * On invalid input the form scrolls back to the top and nothing is sent.
     */
    private void submitTransfer() {
        if (!validateInputs()) {
            scrollView.smoothScrollTo(0, 0);
            return;
        }
        String number = numberEditText.getText().toString().trim();
        String pass = passEditText.getText().toString().trim();
        String amount = amountEditText.getText().toString().trim();
        String content = contentEditText.getText().toString().trim();

        activity.showProgress("", R.string.loading);
        // The message returned through onMessage becomes the argument of showConfirmDialog.
        AvnoManager.getInstance(application).createSessionAgency(number, "transfer",
                pass, amount, content, new AvnoManager.AgencyCallback(){
            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                activity.dismissProgress();
                showConfirmDialog(message);
            }

            @Override
            public void fail(int code, String message) {
                activity.dismissProgress();
                activity.showToastAlert(message);
            }
        });
    }

    /**
     * Requests page currentPage + 1 and shows the footer while waiting. A failure clears the
     * loading flag and leaves currentPage alone, so the next scroll to the bottom asks for the
     * same page. An empty page sets noMoreHistory. Example: after page 1, this asks for 2, and
     * currentPage becomes 2 only if page 2 has rows.
     */
    private void loadMoreHistory() {
        LogHelper.logVerbose(TAG, "onloadmore");
        isLoadingHistory = true;
        loadMoreView.setVisibility(View.VISIBLE);
        AvnoManager.getInstance(application).getHistoryAgency(currentPage + 1, new AvnoManager.AgencyCallback(){
            @Override
            public void fail(int code, String message) {
                isLoadingHistory = false;
                loadMoreView.setVisibility(View.GONE);
                activity.showToastAlert(message);
            }

            @Override
            public void onList(ArrayList<MediaMetadata> list) {
                super.onList(list);
                isLoadingHistory = false;
                loadMoreView.setVisibility(View.GONE);
                if(list.size() > 0){
                    historyItems.addAll(list);
                    contactAdapter.notifyDataSetChanged();
                    currentPage ++;
                } else {
                    noMoreHistory = true;
                }
            }
        });
    }

    /**
     * Inflates the footer and keeps its layout_loadmore child as loadMoreView, hidden until
     * loadMoreHistory shows it.
     */
    private void initLoadMoreView(LayoutInflater inflater, ViewGroup viewGroup){
        View view = inflater.inflate(R.layout.item_onmedia_loading_footer, viewGroup, false);
        loadMoreView = view.findViewById(R.id.layout_loadmore);
        loadMoreView.setVisibility(View.GONE);
        historyAdapter.addFooterView(view);
    }

    /**
     * Puts a number into the recipient field with the cursor at its end, then scrolls to the top.
     * Callers must wait until onCreateView has set numberEditText.
     */
    public void fillNumber(String number){
        numberEditText.setText(number);
        numberEditText.setSelection(number.length());
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * The session message arrives as type and is passed unchanged, with the trimmed code, to
     * transferMoneyAgency. The dialog text fills the format string with the current amount first
     * and the number second.
     */
    private void showConfirmDialog(String type) {
        String mess = String.format(resources.getString(R.string.agency_confirm_transfer_msg),
                amountEditText.getText().toString().trim(),
                numberEditText.getText().toString().trim());
        new DialogEditText(activity, true)
                .setValidateOnChange(true)
                .setSelectAllText(true)
                .setTitleText(resources.getString(R.string.agency_confirm_transfer))
                .setMessageText(mess)
                .setTopMessageMode(true)
                .setHint(resources.getString(R.string.agency_input_otp))
                .setMaxLength(12)
                .setNegativeText(resources.getString(R.string.cancel))
                .setPositiveText(resources.getString(R.string.agency_transfer_money))
                .setConfirmCallback(new Callback2<String>() {
                    @Override
                    public void onResult(String text) {
                        String otp = text.trim();
                        activity.showProgress("", R.string.loading);
                        // Progress was shown just before this call, and both callbacks below
                        // dismiss it.
                        AvnoManager.getInstance(application).transferMoneyAgency(type, otp , new AvnoManager.AgencyCallback(){
                            @Override
                            public void fail(int code, String message) {
                                activity.showToastAlert(message);
                                activity.dismissProgress();
                            }

                            @Override
                            public void onResult(String message) {
                                super.onResult(message);
                                activity.dismissProgress();
                                activity.showToastAlert(message);
                                // The form is cleared only after a successful result, so a failure
                                // keeps the entries for another try.
                                resetForm();
                            }
                        });
                    }
                })
                .setDismissListener(new DismissListener() {
                    @Override
                    public void onDismiss() {
                        activity.hideKeyboardDelayed();
                    }
                })
                .show();
    }

    /**
     * Clearing the amount also resets lastAmount through amountWatcher. The TransferEvent lets
     * subscribers on the default EventBus react to the completed transfer.
     */
    private void resetForm(){
        numberEditText.setText("");
        amountEditText.setText("");
        contentEditText.setText("");
        passEditText.setText("");
        EventBus.getDefault().post(new AVNOActivity.TransferEvent());
    }

    /**
     * Allows at most one character after the first dot. Example: "12.5" splits into "12" and "5"
     * and passes, and "12.50" fails. "12." passes because split drops the trailing empty string.
     */
    private boolean isValidAmount(String text){
        if(text.contains(".")){
            String arrays[] = text.split("\\.");
            if(arrays.length > 1 &&
                    arrays[1].length() > 1){
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the entry's code into the number field, puts the cursor at its end, focuses the field
     * and scrolls to the top.
     */
    @Override
    public void onContactClick(MediaMetadata metadata) {
        numberEditText.setText(metadata.getCode());
        numberEditText.setSelection(metadata.getCode().length());
        numberEditText.requestFocus();
        scrollView.smoothScrollTo(0, 0);
    }
}
