/*
 * Runs the gift payment flow for the transfer held in MerchantStore, building on BankSetupSheet's
 * progress, alert, timeout and activation helpers. showGiftDialog sets the Account and calls
 * bindViews to fill the header. loadBankList runs when the window attaches: it filters the
 * account's supported entries into a clickable list, then fetches a fee for each entry. Tapping an
 * entry leads to activation, PIN setup or an upgrade prompt, or else asks for a PIN and continues
 * through an optional default-bank registration, an OTP request, OTP entry and the final submit.
 * The outcome reaches BplusSdk either directly as a success or through a result alert whose
 * dismissal delivers the status.
 */
package app.telnelio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obritec.sdk.BpTransfer;
import com.obritec.sdk.BpTransferResult;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.LayoutIds;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.ViewIds;
import com.obritec.sdk.model.server.req.DefaultBank;
import com.obritec.sdk.model.server.req.FeeRequest;
import com.obritec.sdk.model.server.req.Gift;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.Fee;
import com.obritec.sdk.model.server.res.FeeResponse;
import com.obritec.sdk.model.server.res.Otp;
import com.obritec.sdk.model.server.res.Transaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.BankAdapter;
import app.adapter.BankAdapter.ItemClickListener;
import app.model.BankAccountEntry;
import app.net.ApiClient;
import app.net.BaseCallback;
import app.store.MerchantStore;
import app.util2.AppUtils;
import app.util2.BankConfig;

class GiftTransferDialog extends BankSetupSheet {

    /**
     * Set by showGiftDialog before bindViews runs, and every request reads the phone from it.
     * bindViews removes "CBS" entries from its bank list in place.
     */
    private Account account;
    /**
     * Taken from MerchantStore in bindViews. It supplies the order id and price for the fee, OTP
     * and submit requests.
     */
    private BpTransfer transfer;

    private View fromLayout;
    private RecyclerView bankList;
    private BankAdapter adapter;
    /**
     * The entries shown in the list. loadFees writes transFee and supported into these same
     * objects, and the adapter picks them up after notifyDataSetChanged.
     */
    private ArrayList<BankAccountEntry> bankItems;

    private TextView notSupportedView;

    private GiftTransferDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Checks the SDK timeout first, then requests an OTP for this entry with the order id and
     * price. On success the returned Otp travels with the PIN into promptOtp, because submitGift
     * needs the Otp's ids and beneficiary name.
     */
    private void requestGiftOtp(final BankAccountEntry entry, final String pin) {
        if (checkTimedOut()) return;
        showProgress();
        ApiClient.getService().requestGiftOtp(Gift.giftOtp(account.getPhone(), entry.bankCode, entry.type, pin,
                transfer.getOrderId(), transfer.getPrice(), entry.sourceCode))
                .enqueue(new BaseCallback<Otp>(this) {

                    @Override
                    public void onSuccess(Otp otp, String message) {
                        hideProgress();
                        promptOtp(entry, otp, pin);
                    }

                    @Override
                    public void onError(String code, @Nullable String message, Otp result) {
                        showMessage(message);
                        hideProgress();
                    }
                });
    }

    /**
     * Requires account to be set and MerchantStore to hold a transfer, since both are dereferenced
     * without checks. The layout must already be set for the view lookups to succeed.
     */
    private void bindViews() {
        transfer = MerchantStore.getTransfer();
        fromLayout = findViewById(ViewIds.layout_from);
        bankList = findViewById(ViewIds.rv_own_bank);
        final TextView amountView = findViewById(ViewIds.tv_amount);
        final TextView contentView = findViewById(ViewIds.tv_content);
        notSupportedView = findViewById(ViewIds.tv_not_supported);
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        // Picks the sender label. With one bank, its name is used. With several, the first
        // non-"VTT" bank with a non-blank name wins, otherwise the name of the last "VTT" bank
        // seen. For example, [VTT "A", X "B"] gives "B" and [VTT "A", VTT "C"] gives "C"; no banks
        // gives an empty label.
        String vtt = "";
        String fromLabel;
        if (!account.getBanks().isEmpty()) {
            if (account.getBanks().size() == 1) {
                fromLabel = account.getBanks().get(0).getName();
            } else {
                fromLabel = "";
                for (Account.AccountInfo accountInfo : account.getBanks()) {
                    if (!accountInfo.getBankCode().equals("VTT") && !AppUtils.isBlank(accountInfo.getName())) {
                        fromLabel = accountInfo.getName();
                        break;
                    }
                    if (accountInfo.getBankCode().equals("VTT")) {
                        vtt = accountInfo.getName();
                    }
                }
                if(fromLabel.isEmpty()){
                    fromLabel = vtt;
                }
            }
        } else {
            fromLabel = "";
        }
        // An empty label falls back to the bare phone. Otherwise the phone is appended in
        // brackets, so name "B" becomes "B (" + phone + ")".
        if (fromLabel.isEmpty()) {
            fromLabel = account.getPhoneHeadZero();
        } else {
            fromLabel += " (" + account.getPhoneHeadZero() + ')';
        }
        final TextView fromView = findViewById(ViewIds.tv_from);
        fromView.setText(fromLabel);
        // Runs after the label is chosen, so a "CBS" name can still appear in the label but
        // loadBankList never offers that bank. Removal goes through the iterator, so the list from
        // getBanks must support remove.
        for (Iterator<Account.AccountInfo> iterator = account.getBanks().iterator(); iterator.hasNext(); ) {
            if(iterator.next().getBankCode().equals("CBS")){
                iterator.remove();
            }
        }
        contentView.setText(transfer.getContent());
        amountView.setText(transfer.getFormattedAmount());
    }

    /**
     * Runs on every window attach, so bankItems and the adapter are rebuilt each time.
     */
    private void loadBankList() {
        fromLayout.setVisibility(View.VISIBLE);
        final List<BankAccountEntry> entries = AppUtils.buildSupportedAccounts(account, account.getBanks());
        bankItems = new ArrayList<>();
        for (BankAccountEntry entry : entries) {
            // An entry is kept only if its bank code is in the account's gift-money sources (for
            // gift-money entries) or in its gift banks (for other entries). Even then, only codes
            // "VTT" and "MB" are added.
            if ((entry.usesGiftMoney && account.getGiftMoneySources().contains(entry.bankCode))
                    || (!entry.usesGiftMoney && account.getGiftBanks().contains(entry.bankCode))) {
                if("VTT".equals(entry.bankCode) || "MB".equals(entry.bankCode)) {
                    bankItems.add(entry);
                }
            }
        }

        Account.AccountInfo vttAccount = AppUtils.findFirst(account.getBanks(), new AppUtils.Predicate<Account.AccountInfo>() {
            @Override
            public boolean test(Account.AccountInfo value) {
                return value.getBankCode().equals("VTT");
            }
        });

        // With no eligible entries, the not-supported text replaces the list and no fee request is
        // made.
        if (!bankItems.isEmpty()) {
            adapter = new BankAdapter(bankItems, new ItemClickListener<BankAccountEntry>() {

                @Override
                public void onItemClick(final BankAccountEntry entry) {
                    // Checks run in order. A "0" active status leads to activation, then a "0" PIN
                    // status to PIN setup, then a pack listed in getNotSupportPacks to the upgrade
                    // prompt. Only an entry past all three reaches PIN entry, and an entry with
                    // null accountInfo goes straight there.
                    if (entry.accountInfo != null && "0".equals(entry.accountInfo.getActiveStatus())) {
                        requestActivationPin(account.getPhone(), entry);
                    } else if (entry.accountInfo != null && "0".equals(entry.accountInfo.getPinStatus())) {
                        requestSetupPin(account.getPhone(), entry);
                    } else if (entry.accountInfo != null && !AppUtils.isBlank(account.getNotSupportPacks())
                            && account.getNotSupportPacks().contains(entry.accountInfo.getPack())) {
                        showUpgradeRequired();
                    } else {
                        PinEntryDialog.show(getContext(), entry.getLabel(getContext()), new PinEntryDialog.Listener() {

                            @Override
                            public void onPinEntered(final String pin) {
                                // A "VTT" entry whose type is not "AIRTIME" is first registered as
                                // the default bank, which then chains into requestGiftOtp. Every
                                // other entry goes straight to the OTP request.
                                if(entry.bankCode.equals("VTT") && !entry.type.equals("AIRTIME")){
                                    registerDefaultBank(entry, pin);
                                }else{
                                    requestGiftOtp(entry, pin);
                                }
                            }

                        });
                    }
                }

            });
            bankList.setAdapter(adapter);
            bankList.setVisibility(View.VISIBLE);
        } else {
            notSupportedView.setVisibility(View.VISIBLE);
            bankList.setVisibility(View.GONE);
        }
        if(!bankItems.isEmpty()) {
            loadFees();
        }
    }

    /**
     * Sends one Fee per listed entry together with the transfer price and phone. No progress
     * dialog is shown, so the list can be tapped before fees arrive.
     */
    private void loadFees() {
        final List<Fee> fees = AppUtils.mapList(bankItems, new AppUtils.Mapper<BankAccountEntry, Fee>() {
            @Override
            public Fee map(BankAccountEntry entry) {
                return new Fee(entry);
            }
        });
        final FeeRequest request = new FeeRequest(fees, transfer.getPrice(), account.getPhone());
        ApiClient.getService().getFee(request).enqueue(new BaseCallback<FeeResponse>(this) {

            @Override
            public void onSuccess(FeeResponse result, String message) {
                // Each entry is matched by bank code, and a gift-money entry also needs its type
                // to equal the fee's source, so one bank can carry several per-source fees. An
                // entry with no match keeps its earlier fee and support values.
                for (BankAccountEntry entry : bankItems) {
                    final Fee fee = AppUtils.findItem(result.lstFee, entry, new AppUtils.PairMatcher<Fee, BankAccountEntry>() {
                        @Override
                        public boolean matches(Fee item, BankAccountEntry model) {
                            return model.bankCode.equals(item.bankCode) && (!model.usesGiftMoney || model.type.equals(item.source));
                        }
                    });
                    if(fee != null) {
                        entry.transFee = fee.transFee;
                        entry.supported = fee.isSupport();
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String code, @Nullable String message, @Nullable FeeResponse res) {
                // Fee errors show the code and message joined by " : ", and the list stays as
                // loaded.
                showMessage(new StringBuilder().append(code).append(" : ").append(message).toString());
            }

        });
    }

    /**
     * Order matters here. setContentView must come before bindViews so findViewById finds the
     * views, and account must be assigned before bindViews reads it. The list and fees load later,
     * once show() attaches the window.
     */
    static void showGiftDialog(final Context context, final Account account) {
        final GiftTransferDialog dialog = new GiftTransferDialog(context);
        dialog.setContentView(LayoutIds.bp_dialog_gift);
        dialog.account = account;
        dialog.setCanceledOnTouchOutside(BplusSdk.isCanceledOnTouchOutside());
        dialog.bindViews();
        dialog.show();
    }

    /**
     * A null message is chosen from status: 0 gives pending, 3 gives timeout, and anything else
     * gives failed. In that case status is unboxed by the switch, so it must not be null.
     */
    private void showResult(final Integer status, @Nullable final String reference, String message) {
        if (message == null) {
            switch (status) {
                case 0:
                    message = getContext().getString(StringIds.bp_error_pending);
                    break;
                case 3:
                    message = getContext().getString(StringIds.bp_error_timeout);
                    break;
                default:
                    message = getContext().getString(StringIds.bp_error_failed);
                    break;
            }
        }
        final String shownMessage = message;
        // The reference is appended as a code, or the status number when reference is null; for
        // example, status 2 with no reference shows 2.
        new AlertDialog.Builder(getContext())
                .setMessage(String.format("%1$s (Mã: %2$s)", message, reference == null ? status.toString() : reference))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The result is delivered on dismissal, not on the OK click, so closing
                        // the alert any other way still reports it; a null status is reported as
                        // 2. The sheet itself closes only when reference is one of
                        // BankConfig.packCodes.
                        if (status != null)
                            BplusSdk.deliverResult(new BpTransferResult(status, shownMessage));
                        else
                            BplusSdk.deliverResult(new BpTransferResult(2, shownMessage));
                        if (BankConfig.packCodes.contains(reference)) {
                            dismiss();
                        }
                    }

                })
                .show();
    }

    /**
     * The title includes the phone. Cancelling OTP entry does nothing, which leaves the sheet open
     * so another entry can be chosen.
     */
    private void promptOtp(final BankAccountEntry entry, final Otp otp, final String pin) {
        OtpDialog.show(getContext(), getContext().getString(StringIds.bp_dialog_otp_title, account.getPhoneHeadZero()), new OtpDialog.Listener() {

            @Override
            public void onOtpEntered(String dynamicCode) {
                submitGift(entry, dynamicCode, otp, pin);
            }

            @Override
            public void onCancel() {
            }

        });
    }

    /**
     * Registers this entry's account number and type as the default for the phone, using the same
     * PIN, and then reuses that PIN for the OTP request. A failure ends the flow with the server
     * message.
     */
    private void registerDefaultBank(final BankAccountEntry entry, final String pin) {
        if (checkTimedOut()) return;
        showProgress();
        ApiClient.getService().setDefaultBank(new DefaultBank(account.getPhone(), entry.accountNumber, pin, entry.type))
                .enqueue(new BaseCallback<Void>(this) {
                    @Override
                    public void onSuccess(Void result, String message) {
                        hideProgress();
                        requestGiftOtp(entry, pin);
                    }

                    @Override
                    public void onError(String code, @Nullable String message, Void result) {
                        hideProgress();
                        showMessage(message);
                    }
                });
    }

    /**
     * Combines the order data, the Otp's beneficiary name, otpId and originalRequestId, and the
     * dynamic code the user typed into one submit request.
     */
    private void submitGift(final BankAccountEntry entry, final String dynamicCode, final Otp otp, final String pin) {
        if (checkTimedOut()) return;
        showProgress();
        ApiClient.getService()
                .submitGift(Gift.gift(account.getPhone(), entry.bankCode, entry.type, pin,
                        transfer.getOrderId(), transfer.getPrice(), entry.sourceCode,
                        otp.accountBenName, dynamicCode, otp.otpId, otp.originalRequestId))
                .enqueue(new BaseCallback<Transaction>(this) {

                    @Override
                    public void onSuccess(Transaction transaction, String message) {
                        hideProgress();
                        // Success needs a transaction with an originalRequestId. It is then
                        // delivered with the fee quoted in the OTP response and no alert is shown;
                        // otherwise status 2 is shown with the default failed text.
                        if (transaction != null && transaction.originalRequestId != null) {
                            BplusSdk.deliverSuccess(new BpTransferResult(transaction.originalRequestId, otp.transFee));
                        } else {
                            showResult(2, null, null);
                        }
                    }

                    @Override
                    public void onError(String code, @Nullable String message, Transaction transaction) {
                        // Errors use the transaction's status when present, else 2. The error code
                        // is passed as the reference, which shows in the alert and also decides in
                        // showResult whether the sheet closes.
                        if (transaction != null && transaction.status != null) {
                            showResult(transaction.status, code, message);
                        } else {
                            showResult(2, code, message);
                        }
                        hideProgress();
                    }

                });
    }

    /**
     * The confirm button opens the package named in the code through its launch intent. If that
     * package is not installed, it opens its store page through a market URI, and any failure to
     * start that intent is ignored. The negative button only closes the alert.
     */
    void showUpgradeRequired() {
        new AlertDialog.Builder(getContext())
                .setMessage("Tài khoản ViettelPay của quý khách đang ở gói 1, vui lòng nâng cấp gói cước để có thể sử dụng tính năng lì xì")
                .setPositiveButton("Nâng cấp gói cước", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final PackageManager packageManager = getContext().getPackageManager();
                        final Intent launchIntent = packageManager.getLaunchIntentForPackage("com.obritec.vtpay");
                        if (launchIntent != null) {
                            getContext().startActivity(launchIntent);
                        } else {
                            // Open in play store
                            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                                    Uri.parse("market://details?id=com.obritec.vtpay"));
                            try {
                                getContext().startActivity(intent);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                })
                .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

    /**
     * The bank list and fees load here, once the views are attached, rather than in
     * showGiftDialog. Each re-attachment repeats both.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadBankList();
    }

}
