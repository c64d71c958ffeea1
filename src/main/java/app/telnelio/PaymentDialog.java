/*
 * Shows the bank-account payment sheet for the current product and drives the payment from account
 * choice to result. showPaymentDialog fills account, merchant and listener before initViews, which
 * reads the account and stores the product. onAttachedToWindow then fills the views and bank list
 * from those fields. Tapping a ready account asks for a PIN. pay then requests an OTP, and for
 * bank code VTT linkBank first sets the default bank. payWithOtp submits the payment, and a
 * success or result dialog closes this sheet on dismissal, except for codes in
 * BankConfig.packCodes.
 */
package app.telnelio;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obritec.sdk.BpPaymentResult;
import com.obritec.sdk.BpProduct;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.DrawableIds;
import com.obritec.sdk.LayoutIds;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.ViewIds;
import com.obritec.sdk.model.server.req.DefaultBank;
import com.obritec.sdk.model.server.req.Payment;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.Merchant;
import com.obritec.sdk.model.server.res.Otp;
import com.obritec.sdk.model.server.res.Transaction;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.adapter.BankAdapter;
import app.model.BankAccountEntry;
import app.dialog2.ConfirmDialog;
import app.adapter.BankAdapter.ItemClickListener;
import app.store.MerchantStore;
import app.net.ApiClient;
import app.net.BaseCallback;
import app.util2.AppUtils;
import app.util2.BankConfig;

class PaymentDialog extends BankSetupSheet {

	/**
	 * Package-visible because OtpRequestCallback reads it for the phone shown in the OTP dialog
	 * title.
	 */
	Account account;

	private RecyclerView bankListView;

	private ImageView logoView;

	private TextView merchantNameView, nameView, amountView, contentView;

	private ConfirmDialog paymentListener;

	private Merchant merchant;

	/**
	 * Set from MerchantStore in initViews, then read by onAttachedToWindow and by the success
	 * message.
	 */
	private BpProduct product;

	private PaymentDialog(@NonNull Context context) {
		super(context);
	}

	/**
	 * Shows the formatted price and product name. Whether the dialog is closed by OK or any other
	 * way, the dismiss listener builds a default BpPaymentResult, passes it to BplusSdk.c and then
	 * closes this sheet too.
	 */
	final void showSuccessDialog() {
		new AlertDialog.Builder(getContext())
				.setTitle(StringIds.bp_payment_success_title)
				.setMessage(getContext().getString(StringIds.bp_payment_success_content, product.getFormattedPrice(), product.getName()))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						BplusSdk.c(new BpPaymentResult());
						PaymentDialog.this.dismiss();
					}
				})
				.show();
	}

	/**
	 * Fields must be set before initViews, which reads account. initViews must run before show,
	 * since onAttachedToWindow uses the views and product it sets up.
	 */
	static void showPaymentDialog(Context context, Merchant merchant, ConfirmDialog paymentListener, Account account) {
		PaymentDialog sheet = new PaymentDialog(context);
		sheet.paymentListener = paymentListener;
		sheet.merchant = merchant;
		sheet.account = account;
		sheet.setCanceledOnTouchOutside(BplusSdk.isCanceledOnTouchOutside());
		sheet.setContentView(LayoutIds.bp_dialog_payment);
		sheet.initViews();
		sheet.show();
	}

	/**
	 * A null message is replaced by a text chosen by status: 0 gives bp_error_pending, 3 gives
	 * bp_error_timeout, and anything else gives bp_error_failed. For example, status 5 with no
	 * message shows the failed text. A non-null m is shown as given.
	 */
	private void showResultDialog(final String code, final Integer status, final String m) {
		String message = m;
		if (m == null) {
			if (status == 0) {
				message = getContext().getString(StringIds.bp_error_pending);
			} else if (status == 3) {
				message = getContext().getString(StringIds.bp_error_timeout);
			} else {
				message = getContext().getString(StringIds.bp_error_failed);
			}
		}
		final String resultMessage = message;
		new AlertDialog.Builder(getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {


					@Override
					public void onDismiss(DialogInterface dialog) {
						// For a code in packCodes, the sheet is left open and no result object is
						// built.
						if (BankConfig.packCodes.contains(code))
							// no need to call callback
							return;
						if (status != null) {
							BplusSdk.c(new BpPaymentResult(status, resultMessage));
						} else {
							// Without a status the result carries 2, the same fallback the error
							// path of payWithOtp uses.
							BplusSdk.c(new BpPaymentResult(2, resultMessage));
						}
						PaymentDialog.this.dismiss();
					}
				}).show();
	}

	/**
	 * First payment step for a set-up account: asks the server for an OTP using the phone, bank
	 * entry, current service code, price and order id. OtpRequestCallback then decides whether
	 * payWithOtp follows.
	 */
	private void pay(BankAccountEntry entry, String pin) {
		if (checkTimedOut())
			return;
		showProgress();
		ApiClient.getService().requestPaymentOtp(new Payment(account.getPhone(), entry.bankCode, MerchantStore.getService().serviceCode, MerchantStore.getProduct().getPrice(), entry.accountNumber, pin, MerchantStore.getProduct().getOrderId())).enqueue(new OtpRequestCallback(this, this, entry, pin));
	}

	/**
	 * Second step, run from OtpInputCallback: resends the same payment fields plus the typed OTP
	 * and the otpId from the OTP response.
	 */
	final void payWithOtp(BankAccountEntry entry, String pin, String otp, Otp otpResult) {
		if (checkTimedOut())
			return;
		showProgress();
		ApiClient.getService().submitPayment(new Payment(account.getPhone(), entry.bankCode, MerchantStore.getService().serviceCode, MerchantStore.getProduct().getPrice(), entry.accountNumber, pin, MerchantStore.getProduct().getOrderId(), otp, otpResult.otpId)).enqueue(new BaseCallback<Transaction>(this) {
			@Override
			public void onSuccess(Transaction response, String message) {
				hideProgress();
				// A missing body or status counts as success, as does status 1. Any other status,
				// for example 0, goes to showResultDialog with code "00" and no message, so the
				// status text is shown.
				if (response == null || response.status == null || response.status == 1) {
					showSuccessDialog();
				} else {
					showResultDialog("00", response.status, null);
				}
			}

			@Override
			public void onError(String code, @Nullable String message, Transaction data) {
				// Errors keep the server status when there is one and otherwise use 2. With no
				// server message, 2 ends in the failed text.
				if (data != null && data.status != null)
					showResultDialog(code, data.status, message);
				else showResultDialog(code, 2, message);
				hideProgress();
			}
		});
	}

	/**
	 * Used for accounts with bank code VTT: sets the account as default bank with the PIN. Only on
	 * success does it go on to pay with the same entry and PIN.
	 */
	private void linkBank(BankAccountEntry entry, String pin) {
		if (checkTimedOut())
			return;
		showProgress();
		ApiClient.getService().setDefaultBank(new DefaultBank(account.getPhone(), entry.accountName, pin, entry.accountNumber)).enqueue(new BaseCallback<Void>(this) {
			@Override
			public void onError(String code, @Nullable String message, Void data) {
				hideProgress();
				showMessage(message);
			}

			@Override
			public void onSuccess(Void response, String message) {
				hideProgress();
				pay(entry, pin);
			}
		});
	}

	private void initViews() {
		product = MerchantStore.getProduct();
		logoView = findViewById(ViewIds.iv_logo);
		merchantNameView = findViewById(ViewIds.tv_merchant_name);
		bankListView = findViewById(ViewIds.rv_own_bank);
		nameView = findViewById(ViewIds.tv_name);
		amountView = findViewById(ViewIds.tv_amount);
		contentView = findViewById(ViewIds.tv_content);
		// Picks the name for the sender line. One bank uses its own name. With several banks, the
		// first one that is not VTT and has a non-blank name wins, otherwise the VTT name is used.
		// For example, [VTT "Ann", X "", Y "Bo"] gives "Bo", and [VTT "Ann", X ""] gives "Ann".
		String name = "";
		if (!account.getBanks().isEmpty()) {
			if (account.getBanks().size() == 1) {
				name = account.getBanks().get(0).getName();
			} else {
				String vttName = "";
				for (Account.AccountInfo item : account.getBanks()) {
					if (item.getBankCode().equals("VTT") || AppUtils.isBlank(item.getName())) {
						if (item.getBankCode().equals("VTT"))
							vttName = item.getName();
						continue;
					}
					name = item.getName();
					break;
				}
				// vttName holds the last VTT name seen and is empty if there is none, so the label
				// falls back to the phone alone.
				if (name.isEmpty())
					name = vttName;
			}
		}
		String label;
		// For example, name "Bo" gives "Bo (" + phone + ")", and an empty name gives just the
		// phone.
		if (name.isEmpty())
			label = account.getPhoneHeadZero();
		else label = name + " (" + account.getPhoneHeadZero() + ")";
		((TextView) findViewById(ViewIds.tv_from)).setText(label);
		findViewById(ViewIds.tv_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext())
						.setTitle(StringIds.bp_logout_no_underline)
						.setMessage(StringIds.bp_logout_prompt)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clears the stored session and closes both the prompt and this
								// sheet before opening the login flow.
								MerchantStore.setSession(null);
								dialog.dismiss();
								dismiss();
								AvnoService.openLogin(getContext(), 234);
							}
						})
						.setNegativeButton(StringIds.bp_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});

		Toolbar toolbar = findViewById(ViewIds.toolbar);
		// The toolbar is looked up and may be absent, so the back action is only wired when one is
		// found.
		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Depends on initViews having already set merchant, product and the views.
		Picasso.get().load(merchant.getImageUrl()).placeholder(DrawableIds.ic_viettel_pay).into(logoView);
		merchantNameView.setText(merchant.getName());
		nameView.setText(getContext().getString(StringIds.bp_service_name, product.getName()));
		contentView.setText(product.getContent());
		amountView.setText(product.getFormattedPrice());
		// Only supported accounts are listed. With none, an error is shown and the sheet closes at
		// once.
		final List<BankAccountEntry> entries = AppUtils.buildSupportedAccounts(account, account.getBanks());
		if (!entries.isEmpty()) {
			BankAdapter adapter = new BankAdapter(entries, new ItemClickListener<BankAccountEntry>() {
				@Override
				public void onItemClick(final BankAccountEntry entry) {
					// Order matters: an inactive account goes to activation first, and then an
					// account without a PIN goes to PIN setup. Only accounts that pass both checks
					// ask for the PIN and pay.
					if ("0".equals(entry.accountInfo.getActiveStatus())) {
						requestActivationPin(account.getPhone(), entry);
					} else if ("0".equals(entry.accountInfo.getPinStatus())) {
						requestSetupPin(account.getPhone(), entry);
					} else {
						PinEntryDialog.showPinEntry(getContext(), entry.getLabel(getContext()), new PinEntryDialog.PinCallback() {
							@Override
							public void onPinEntered(String pin) {
								if (entry.bankCode.equals("VTT")) {
									linkBank(entry, pin);
								} else {
									pay(entry, pin);
								}
							}
						});
					}
				}
			});
			bankListView.setAdapter(adapter);
		} else {
			showErrorResource(StringIds.bp_unsupported);
			dismiss();
		}
	}
}
