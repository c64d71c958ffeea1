/*
 * Collects a PIN or short code from an on-screen keypad and hands it to a PinListener.
 * showPinDialog sets the fields, inflates the layout and binds the views before showing, because
 * bindViews reads title, hint and numeric. Every key press updates the pin string, which the text
 * field then mirrors. OK checks the length before calling the listener and closing the sheet.
 */
package app.telnelio;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.LayoutIds;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.ViewIds;
import com.google.android.material.textfield.TextInputLayout;

import app.util2.AppUtils;

class PinKeypadSheet extends BankSetupSheet implements View.OnClickListener {

	private EditText pinInput;

	/**
	 * pin is built only by the keypad handlers, and the text field just mirrors it.
	 */
	private String pin, title, hint;

	/**
	 * true selects the numeric rule of 6 to 8 characters, and false selects the rule of exactly 4.
	 */
	private boolean numeric;

	private PinListener listener;

	private PinKeypadSheet(@NonNull Context context) {
		super(context);
	}

	static void showPinDialog(Context context, String title, String hint, PinListener listener, boolean numeric) {
		PinKeypadSheet sheet = new PinKeypadSheet(context);
		sheet.listener = listener;
		sheet.title = title;
		sheet.hint = hint;
		sheet.pin = "";
		sheet.numeric = numeric;
		sheet.setCanceledOnTouchOutside(BplusSdk.isCanceledOnTouchOutside());
		sheet.setContentView(LayoutIds.bp_dialog_input_pin_old);
		sheet.bindViews();
		sheet.show();
	}

	private void bindViews() {
		pinInput = findViewById(ViewIds.edt_pin);
		TextView tv_title = findViewById(ViewIds.tv_title);
		TextInputLayout til_pin = findViewById(ViewIds.til_pin);
		findViewById(ViewIds.btn_0).setOnClickListener(this);
		findViewById(ViewIds.btn_1).setOnClickListener(this);
		findViewById(ViewIds.btn_2).setOnClickListener(this);
		findViewById(ViewIds.btn_3).setOnClickListener(this);
		findViewById(ViewIds.btn_4).setOnClickListener(this);
		findViewById(ViewIds.btn_5).setOnClickListener(this);
		findViewById(ViewIds.btn_6).setOnClickListener(this);
		findViewById(ViewIds.btn_7).setOnClickListener(this);
		findViewById(ViewIds.btn_8).setOnClickListener(this);
		findViewById(ViewIds.btn_9).setOnClickListener(this);
		View btn_del = findViewById(ViewIds.btn_del);
		btn_del.setOnClickListener(this);
		// A long press on delete clears the whole entry at once. Returning true consumes the
		// press, so the normal click does not also fire.
		btn_del.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				pinInput.setText("");
				pin = "";
				return true;
			}
		});
		Toolbar toolbar = findViewById(ViewIds.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(ViewIds.btn_ok).setOnClickListener(this);
		if (!AppUtils.isBlank(title))
			tv_title.setText(title);
		if (!AppUtils.isBlank(hint))
			til_pin.setHint(hint);
		// input type class with its flags: a masked number for the PIN, capitals for the ID digits
		pinInput.setInputType(numeric
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.btn_0) {
			pin += "0";
		} else if (id == ViewIds.btn_1) {
			pin += "1";
		} else if (id == ViewIds.btn_2) {
			pin += "2";
		} else if (id == ViewIds.btn_3) {
			pin += "3";
		} else if (id == ViewIds.btn_4) {
			pin += "4";
		} else if (id == ViewIds.btn_5) {
			pin += "5";
		} else if (id == ViewIds.btn_6) {
			pin += "6";
		} else if (id == ViewIds.btn_7) {
			pin += "7";
		} else if (id == ViewIds.btn_8) {
			pin += "8";
		} else if (id == ViewIds.btn_9) {
			pin += "9";
		} else if (id == ViewIds.btn_del) {
			if (pin.length() > 0)
				pin = pin.substring(0, pin.length() - 1);
			pinInput.setText(pin);
			return;
		} else if (id == ViewIds.btn_ok) {
			// Numeric entries need 6 to 8 characters and others exactly 4. For example, "12345" in
			// numeric mode fails and shows bp_wrong_info while the sheet stays open.
			if (pin.length() != 0 && ((numeric && pin.length() > 5 && pin.length() < 9) || (!numeric && pin.length() == 4))) {
				listener.onPinEntered(pin);
				dismiss();
			} else {
				showErrorResource(StringIds.bp_wrong_info);
			}
		}
		// Digit presses and a failed OK both end here, so the field always matches pin.
		pinInput.setText(pin);
	}

	public interface PinListener {
		void onPinEntered(String pin);
	}
}
