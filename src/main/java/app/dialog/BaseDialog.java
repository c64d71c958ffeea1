/*
 * An abstract dialog for entering a one-time code. An EditText's text is mirrored one character
 * per box into six boxes. Done, Cancel and resend clicks go to the abstract onSubmit, onCancel and
 * onResend methods, which subclasses implement. A three-minute countdown shows the remaining
 * seconds and then reveals the resend link. After showWrongOtpError, the Done button's label acts
 * as the state flag that decides between resending and submitting. Both constructors must set the
 * content view before initViews, because initViews looks the views up in that layout.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.ToastUtils;
import com.jalrolix.mocha35.R;

abstract public class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Seconds shown by the countdown, decremented once per tick and clamped at 0. It is separate
     * from the timer's fixed 180-second length, so setCountdownSeconds changes only the displayed
     * number, not when the timer finishes.
     */
    int countdownSeconds = 180;
    private final Context context;
    private TextView doneButton;
    private EditText otpInput;
    private TextView titleView;
    private TextView contentView;
    private TextView resultView;
    private View resendView;
    private TextView codeView1;
    private TextView codeView2;
    private TextView codeView3;
    private TextView codeView4;
    private TextView codeView5;
    private TextView codeView6;
    private View cancelView;

    /**
     * Same as passing showResult true: the countdown starts at once and the result line is shown.
     */
    public BaseDialog(@NonNull Context context) {
        super(context, R.style.DialogOtpAVNO);
        setContentView(R.layout.dialog_input_otp);
        this.context = context;
        initViews(true);
    }

    private void clearCodeViews() {
        this.codeView1.setText("");
        this.codeView2.setText("");
        this.codeView3.setText("");
        this.codeView4.setText("");
        this.codeView5.setText("");
        this.codeView6.setText("");
    }

    /**
     * Binds every view and routes the Done, Cancel and resend clicks to onClick. With showResult
     * false, no countdown is started here and the result line is hidden; startCountdown can still
     * be called later.
     */
    private void initViews(boolean showResult) {
        this.titleView = this.findViewById(R.id.tv_title);
        this.otpInput = this.findViewById(R.id.edt_otp);
        this.contentView = this.findViewById(R.id.tv_content);
        this.resultView = this.findViewById(R.id.tv_result);
        this.resendView = this.findViewById(R.id.tv_resend);
        this.codeView1 = this.findViewById(R.id.tv_code_1);
        this.codeView2 = this.findViewById(R.id.tv_code_2);
        this.codeView3 = this.findViewById(R.id.tv_code_3);
        this.codeView4 = this.findViewById(R.id.tv_code_4);
        this.codeView5 = this.findViewById(R.id.tv_code_5);
        this.codeView6 = this.findViewById(R.id.tv_code_6);
        this.doneButton = this.findViewById(R.id.btnDone);
        this.cancelView = this.findViewById(R.id.btnCancel);

        doneButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        resendView.setOnClickListener(this);

        // This must come after the lookups above, because the listeners use otpInput and
        // doneButton.
        setupListeners();

        if (showResult) {
            this.startCountdown();
            this.resultView.setVisibility(View.VISIBLE);
        } else {
            this.resultView.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        this.otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is redrawn on every change, so deletions and pastes are
                // handled the same way as single keystrokes.
                String data = s.toString();
                showCodeDigits(data);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables Done, even fewer than six characters; the
                // six-character check happens on submit. A typed code turns a resend button back
                // into Done.
                if (otpInput.getText().toString().length() > 0) {
                    doneButton.setEnabled(true);
                    doneButton.setTextColor(context.getResources().getColor(R.color.bg_mocha));
                    doneButton.setText(context.getResources().getString(R.string.action_done));
                } else {
                    doneButton.setEnabled(false);
                    doneButton.setTextColor(context.getResources().getColor(R.color.gray));
                }
            }
        });

        this.otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // For the keyboard's Done action, text of six or more characters is submitted and
                // the event is consumed. Shorter text shows a format toast and returns false. Any
                // other action also returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String otp = otpInput.getText().toString();
                    if (otp.length() >= 6) {
                        onSubmit(otp);
                        return true;
                    }

                    ToastUtils.showToastFromResource(context, R.string.code_invalid_format);
                }

                return false;
            }
        });
    }

    /**
     * Clears all six boxes, then fills the first N boxes from the text. For example, "123" puts 1,
     * 2 and 3 into boxes one to three and leaves boxes four to six empty. Empty text, or text
     * longer than six characters, matches no case, so every box stays blank.
     */
    private void showCodeDigits(String data) {
        this.clearCodeViews();
        switch (data.length()) {
            case 1: {
                char digit1 = data.charAt(0);
                this.codeView1.setText(String.valueOf(digit1));
            }
            break;
            case 2: {
                char digit1 = data.charAt(0);
                this.codeView1.setText(String.valueOf(digit1));

                char digit2 = data.charAt(1);
                this.codeView2.setText(String.valueOf(digit2));
            }
            break;
            case 3: {
                char digit1 = data.charAt(0);
                this.codeView1.setText(String.valueOf(digit1));

                char digit2 = data.charAt(1);
                this.codeView2.setText(String.valueOf(digit2));

                char digit3 = data.charAt(2);
                this.codeView3.setText(String.valueOf(digit3));
            }
            break;
            case 4: {
                char digit1 = data.charAt(0);
                this.codeView1.setText(String.valueOf(digit1));

                char digit2 = data.charAt(1);
                this.codeView2.setText(String.valueOf(digit2));

                char digit3 = data.charAt(2);
                this.codeView3.setText(String.valueOf(digit3));

                char digit4 = data.charAt(3);
                this.codeView4.setText(String.valueOf(digit4));
            }
            break;
            case 5: {
                char digit1 = data.charAt(0);
                this.codeView1.setText(String.valueOf(digit1));

                char digit2 = data.charAt(1);
                this.codeView2.setText(String.valueOf(digit2));

                char digit3 = data.charAt(2);
                this.codeView3.setText(String.valueOf(digit3));

                char digit4 = data.charAt(3);
                this.codeView4.setText(String.valueOf(digit4));

                char digit5 = data.charAt(4);
                this.codeView5.setText(String.valueOf(digit5));
            }
            break;
            case 6: {
                char digit1 = data.charAt(0);
                this.codeView1.setText(String.valueOf(digit1));

                char digit2 = data.charAt(1);
                this.codeView2.setText(String.valueOf(digit2));

                char digit3 = data.charAt(2);
                this.codeView3.setText(String.valueOf(digit3));

                char digit4 = data.charAt(3);
                this.codeView4.setText(String.valueOf(digit4));

                char digit5 = data.charAt(4);
                this.codeView5.setText(String.valueOf(digit5));

                char digit6 = data.charAt(5);
                this.codeView6.setText(String.valueOf(digit6));
            }
        }
    }

    /**
     * Setting empty text also triggers the text watcher, which disables Done and greys it out.
     */
    public void reset() {
        this.otpInput.setText("");
        this.clearCodeViews();
    }

    public void startCountdown() {
        // Runs 180 seconds with a one-second tick. Each call creates and starts a new timer
        // object.
        new CountDownTimer(180 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Hidden on every tick, so the resend link appears only once a countdown finishes.
                resendView.setVisibility(View.GONE);
                if (countdownSeconds < 0) {
                    countdownSeconds = 0;
                }

                if (resultView != null) {
                    // The current value is formatted into the result string and then decremented.
                    // Starting from 180, the ticks show 180, 179, 178 and so on, and never a
                    // negative number because of the clamp above.
                    resultView.setText(String.format(context.getResources().getString(R.string.text_dialog_otp_avno_result), countdownSeconds));
                }
                --countdownSeconds;
            }

            @Override
            public void onFinish() {
                // When the time runs out, the no-result text is shown and the resend link becomes
                // visible.
                if (resultView != null && resendView != null) {
                    resultView.setText(context.getResources().getString(R.string.text_dialog_otp_avno_no_result));
                    resendView.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public BaseDialog(@NonNull Context context, boolean showResult) {
        super(context, R.style.DialogOtpAVNO);
        setContentView(R.layout.dialog_input_otp);
        this.context = context;
        initViews(showResult);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnCancel) {
            onCancel();
        } else if (viewId == R.id.btnDone) {
            String data = this.otpInput.getText().toString();
            // The button's label is the state flag. showWrongOtpError sets it to the resend text,
            // and the text watcher sets it back to Done as soon as any text is typed, so while the
            // label reads resend, a tap resends.
            if (doneButton.getText().toString().equals(context.getResources().getString(R.string.btn_resend_otp))) {
                // After a wrong code the button reads resend until a code is typed, and resends.
                this.onResend();
            } else if (data.length() >= 6) {
                this.onSubmit(data);
            } else {
                ToastUtils.showToastFromResource(context, R.string.code_invalid_format);
            }
        } else if (viewId == R.id.tv_resend) {
            this.onResend();
        }
    }

    /**
     * Receives the text only when it has at least six characters. The dialog never dismisses
     * itself, so subclasses decide when to close it.
     */
    abstract public void onSubmit(String data);
    abstract public void onCancel();
    abstract public void onResend();

    public void setTitleText(String title) {
        if (this.titleView == null) return;

        this.titleView.setText(title);
    }

    /**
     * The Done button becomes an enabled resend button, which a typed code turns back into Done.
     */
    public void showWrongOtpError() {
        if (context == null) return;

        if (contentView == null || doneButton == null) return;

        contentView.setText(context.getResources().getString(R.string.buy_package_wrong_otp_avno));
        doneButton.setText(context.getResources().getString(R.string.btn_resend_otp));
        doneButton.setEnabled(true);
        doneButton.setTextColor(context.getResources().getColor(R.color.bg_mocha));
    }

    public void setContentText(String contentText) {
        if (context == null) return;

        if (contentView == null) return;

        // Null or empty text falls back to the wrong-code message rather than leaving the content
        // blank.
        if (TextUtils.isEmpty(contentText)) {
            contentView.setText(context.getResources().getString(R.string.buy_package_wrong_otp_avno));
        } else {
            contentView.setText(contentText);
        }
    }

}
