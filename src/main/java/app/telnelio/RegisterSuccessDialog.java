/*
 * Shows a welcome dialog after registration, then a sheet explaining how to add funds.
 * showRegisterSuccess builds the welcome AlertDialog. Its close button opens the guide sheet
 * through showGuide, and any dismissal opens RegisterNavigator when a request code other than -1
 * was given. The guide sheet switches between a menu panel and two detail panels, and
 * onBackPressed returns to the menu before closing the sheet. When the sheet attaches, it fetches
 * the account for the stored phone so the card number can be shown and copied.
 */
package app.telnelio;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.DrawableIds;
import com.obritec.sdk.LayoutIds;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.ViewIds;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.res.Account;

import app.net.ApiClient;
import app.net.BaseCallback;
import app.util2.AppUtils;

class RegisterSuccessDialog extends BankSetupSheet implements View.OnClickListener {

    private Toolbar toolbar;

    private View layoutGuide, layoutInternet, layoutCash;
    /**
     * phone is set by showGuide before show and is read in onAttachedToWindow. cardNumber stays
     * null until the account fetch succeeds, so the copy button does nothing before then.
     */
    private String phone, cardNumber;
    private TextView cardNumberView;


    private RegisterSuccessDialog(@NonNull Context context) {
        super(context);
    }

    // Shows the registration success dialog; closing it opens the top-up guide
    static void showRegisterSuccess(final Context context, final String name, final String phone, final int requestCode) {
        View v = View.inflate(context, LayoutIds.bp_dialog_register_success, null);
        TextView nameView = v.findViewById(ViewIds.tv_name);
        nameView.setText(context.getString(StringIds.bp_welcome, name));

        TextView contactView = v.findViewById(ViewIds.tv_phone);
        contactView.setText(context.getString(StringIds.bp_welcome_content, phone));

        View action = v.findViewById(ViewIds.btn_close);
        // The dismiss listener fires however the dialog closes, including from the close button,
        // so a request code other than -1 always leads to RegisterNavigator.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(v)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (requestCode != -1) {
                            RegisterNavigator.openWithRequestCode(context, requestCode);
                        }
                    }
                })
                .show();
        // The guide is opened before the dialog is dismissed, so with a request code both the
        // guide and RegisterNavigator are opened.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuide(context, phone);
                dialog.dismiss();
            }
        });
    }

    /**
     * phone must be assigned before show, because onAttachedToWindow reads it as soon as the sheet
     * is attached.
     */
    private static void showGuide(Context context, String phone) {
        RegisterSuccessDialog dialog = new RegisterSuccessDialog(context);
        dialog.setContentView(LayoutIds.bp_dialog_guide);
        dialog.phone = phone;
        dialog.setCanceledOnTouchOutside(BplusSdk.isCanceledOnTouchOutside());
        dialog.bindViews();
        dialog.show();
    }

    private void bindViews() {
        layoutGuide = findViewById(ViewIds.layout_guide);
        layoutInternet = findViewById(ViewIds.layout_internet);
        layoutCash = findViewById(ViewIds.layout_cash);

        findViewById(ViewIds.btn_ib).setOnClickListener(this);
        findViewById(ViewIds.btn_bank).setOnClickListener(this);
        findViewById(ViewIds.btn_cash).setOnClickListener(this);
        findViewById(ViewIds.btn_copy).setOnClickListener(this);

        TextView tvSt1 = findViewById(ViewIds.tv_step1);
        TextView tvSt2 = findViewById(ViewIds.tv_step2);
        TextView tvSt3 = findViewById(ViewIds.tv_step3);

        cardNumberView = findViewById(ViewIds.tv_number_card);

        // The step strings contain HTML markup, which Html.fromHtml renders as styled text.
        tvSt1.setText(Html.fromHtml(getContext().getString(StringIds.bp_internet_banking_step_1)));
        tvSt2.setText(Html.fromHtml(getContext().getString(StringIds.bp_internet_banking_step_2)));
        tvSt3.setText(Html.fromHtml(getContext().getString(StringIds.bp_internet_banking_step_3)));

        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * On success the card number is stored and displayed. On error only a toast appears, and
     * cardNumber keeps its previous value.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ApiClient.getService().getAccount(new GetAccount(phone)).enqueue(new BaseCallback<Account>(this) {
            @Override
            public void onSuccess(Account response, String message) {
                cardNumber = response.getVttCardNumber();
                cardNumberView.setText(cardNumber);
            }

            @Override
            public void onError(String errorCode, @Nullable String message, @Nullable Account errorResponse) {
                Toast.makeText(getContext(), StringIds.bp_no_card_number, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * When the menu panel is hidden, a detail panel is showing, so Back restores the menu, its
     * title and the close icon instead of closing. From the menu, Back closes the sheet.
     */
    @Override
    public void onBackPressed() {
        if (layoutGuide.getVisibility() == View.GONE) {
            layoutGuide.setVisibility(View.VISIBLE);
            layoutCash.setVisibility(View.GONE);
            layoutInternet.setVisibility(View.GONE);
            toolbar.setTitle(StringIds.bp_guide);
            toolbar.setNavigationIcon(DrawableIds.ic_close_black_24dp);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each detail panel hides the menu, sets its own title and switches to a back-arrow icon;
        // onBackPressed reverses all three.
        if (v.getId() == ViewIds.btn_ib) {
            layoutGuide.setVisibility(View.GONE);
            layoutInternet.setVisibility(View.VISIBLE);
            toolbar.setTitle(StringIds.bp_from_internet_banking);
            toolbar.setNavigationIcon(DrawableIds.ic_arrow_back_black_24dp);
        } else if (v.getId() == ViewIds.btn_bank) {
            // This option needs a separate app, so the dialog offers to open its store page. If no
            // activity handles the market: link, it falls back to a web store link.
            new AlertDialog.Builder(getContext()).setMessage(StringIds.bp_feature_require_bp)
                    .setPositiveButton(StringIds.bp_download_bp, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obritec")));
                            } catch (ActivityNotFoundException anfe) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obritec.vtpay")));
                            }
                        }
                    })
                    .show();
        } else if (v.getId() == ViewIds.btn_cash) {
            layoutGuide.setVisibility(View.GONE);
            layoutCash.setVisibility(View.VISIBLE);
            toolbar.setTitle(StringIds.bp_real_cash);
            toolbar.setNavigationIcon(DrawableIds.ic_arrow_back_black_24dp);
        } else if (v.getId() == ViewIds.btn_copy) {
            // Copying happens only once a non-blank card number has been fetched; the clip label
            // comes from a string resource.
            if (!AppUtils.isBlank(cardNumber)) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getContext().getString(StringIds.bp_bankplus_number), cardNumber);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), StringIds.bp_copy_to_clipboard, Toast.LENGTH_LONG).show();
            }
        }
    }

}
