/*
 * A full-screen-styled dialog takes a title, a message and up to three button labels through
 * chained setters, then applies them once in onCreate. onCreate inflates the layout and looks up
 * the views. It then runs updateContent to pick which of the three button containers shows, and
 * routes every button to this class's onClick. Each tap becomes one of the listener's main, sub or
 * third callbacks and then dismisses the dialog. HTML messages have their links rewritten so that
 * taps reach the listener's onUrlClick instead of the span's default handling.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import app.listener.CommonDialogListener;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private final BaseSlidingFragmentActivity activity;

    /**
     * These views stay null until findViews runs in onCreate; updateContent and bindClickListeners
     * dereference them, so both must run after it.
     */
    private TextView titleView;
    private TextView messageView;
    private TextView actionView;
    private TextView twoFirstView;
    private TextView twoSecondView;
    private TextView firstView;
    private TextView secondView;
    private TextView thirdView;
    private View twoActionLayout;
    private View threeActionLayout;

    /**
     * May be null; every callback site checks for null, and a tap still dismisses the dialog when
     * no listener is set.
     */
    private CommonDialogListener actionListener;

    private String title;
    private String message;
    /**
     * When true, the message goes through setHtmlText and messageSpanned is not consulted.
     */
    private boolean messageIsHtml;
    private Spanned messageSpanned;
    private String mainButtonText;
    private String subMessage;
    private String thirdButtonText;

    public CommonDialog(BaseSlidingFragmentActivity activity, boolean isCancelable) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        setCancelable(isCancelable);
    }

    /**
     * An empty title or message hides its view rather than leaving blank space. The message view
     * prefers HTML parsing, then messageSpanned, then the plain message, so a spanned message wins
     * over text given to setMessage.
     */
    private void updateContent() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message) || messageSpanned != null) {
            if (messageIsHtml) {
                setHtmlText(messageView, message);
            } else {
                if (messageSpanned != null) {
                    messageView.setText(messageSpanned);
                } else {
                    messageView.setText(message);
                }
            }
        } else {
            messageView.setVisibility(View.GONE);
        }

        // The layout depends on which texts are non-empty. Main alone uses the single tvAction,
        // main plus sub uses the two-button row, and main, sub and third use the three-button row.
        // With main empty no buttons show, even if sub or third are set.
        if (!TextUtils.isEmpty(mainButtonText)) {
            if (!TextUtils.isEmpty(subMessage)) {
                if (!TextUtils.isEmpty(thirdButtonText)) {
                    actionView.setVisibility(View.GONE);
                    twoActionLayout.setVisibility(View.GONE);
                    threeActionLayout.setVisibility(View.VISIBLE);
                    // In the three-button row the middle slot holds the third text and the last
                    // slot holds the sub text, matching onClick where tvSecond fires onThirdClick
                    // and tvThird fires onSubClick.
                    firstView.setText(mainButtonText);
                    secondView.setText(thirdButtonText);
                    thirdView.setText(subMessage);
                } else {
                    actionView.setVisibility(View.GONE);
                    twoActionLayout.setVisibility(View.VISIBLE);
                    threeActionLayout.setVisibility(View.GONE);
                    twoFirstView.setText(mainButtonText);
                    twoSecondView.setText(subMessage);
                }
            } else {
                actionView.setVisibility(View.VISIBLE);
                twoActionLayout.setVisibility(View.GONE);
                threeActionLayout.setVisibility(View.GONE);
                actionView.setText(mainButtonText);
            }
        } else {
            actionView.setVisibility(View.GONE);
            twoActionLayout.setVisibility(View.GONE);
            threeActionLayout.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        titleView = findViewById(com.jalrolix.mocha35.R.id.tvTitleDialog);
        messageView = findViewById(com.jalrolix.mocha35.R.id.tvMessageDialog);
        actionView = findViewById(com.jalrolix.mocha35.R.id.tvAction);
        twoFirstView = findViewById(com.jalrolix.mocha35.R.id.tvTwoFirst);
        twoSecondView = findViewById(com.jalrolix.mocha35.R.id.tvTwoSecond);
        firstView = findViewById(com.jalrolix.mocha35.R.id.tvFirst);
        secondView = findViewById(com.jalrolix.mocha35.R.id.tvSecond);
        thirdView = findViewById(com.jalrolix.mocha35.R.id.tvThird);
        twoActionLayout = findViewById(com.jalrolix.mocha35.R.id.clTwoAction);
        threeActionLayout = findViewById(com.jalrolix.mocha35.R.id.llThreeAction);
    }

    private void bindClickListeners() {
        actionView.setOnClickListener(this);
        twoFirstView.setOnClickListener(this);
        twoSecondView.setOnClickListener(this);
        firstView.setOnClickListener(this);
        secondView.setOnClickListener(this);
        thirdView.setOnClickListener(this);
    }

    /**
     * Setters only store values; updateContent reads them only from onCreate, so changes made
     * after the dialog is first created do not reach the views.
     */
    public CommonDialog setMainButtonText(String mainButtonText) {
        this.mainButtonText = mainButtonText;
        return CommonDialog.this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return CommonDialog.this;
    }

    public CommonDialog setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        return CommonDialog.this;
    }

    public CommonDialog setThirdButtonText(String thirdButtonText) {
        this.thirdButtonText = thirdButtonText;
        return CommonDialog.this;
    }

    public CommonDialog setListener(CommonDialogListener listener) {
        this.actionListener = listener;
        return CommonDialog.this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a setter chain.
     */
    public void setMessageSpanned(Spanned messageSpanned) {
        this.messageSpanned = messageSpanned;
    }

    public CommonDialog setDialogTitle(String title) {
        this.title = title;
        return CommonDialog.this;
    }

    /**
     * Several views share one callback: tvAction, tvTwoFirst and tvFirst all report main. The
     * dialog is dismissed after any click, whether or not a listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.jalrolix.mocha35.R.id.tvAction:
                if (actionListener != null) actionListener.onMainClick();
                break;
            case com.jalrolix.mocha35.R.id.tvTwoFirst:
                if (actionListener != null) actionListener.onMainClick();
                break;
            case com.jalrolix.mocha35.R.id.tvTwoSecond:
                if (actionListener != null) actionListener.onSubClick();
                break;
            case com.jalrolix.mocha35.R.id.tvFirst:
                if (actionListener != null) actionListener.onMainClick();
                break;
            case com.jalrolix.mocha35.R.id.tvSecond:
                if (actionListener != null) actionListener.onThirdClick();
                break;
            case com.jalrolix.mocha35.R.id.tvThird:
                if (actionListener != null) actionListener.onSubClick();
                break;
            default:
                break;
        }
        CommonDialog.this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, and findViews must follow
        // setContentView or findViewById finds nothing.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(com.jalrolix.mocha35.R.layout.dialog_common);
        this.findViews();
        updateContent();
        this.bindClickListeners();
    }
    /**
     * Start, end and flags are read before the URLSpan is removed, because a removed span no
     * longer reports a range. The ClickableSpan covers the same range with the same flags, and
     * passes the URL to onUrlClick instead of opening it.
     */
    public void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan myActivityLauncher = new ClickableSpan() {
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onUrlClick(span.getURL());
                }
            }
        };
        strBuilder.setSpan(myActivityLauncher, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public void setHtmlText(TextView textView, String value) {
        Spanned result = Html.fromHtml(value);
        // The copy gives a mutable text so spans can be swapped. getSpans returns an array
        // snapshot, so removing spans inside the loop does not disturb the iteration.
        SpannableStringBuilder spanTx = new SpannableStringBuilder(result);
        URLSpan[] urls = spanTx.getSpans(0, result.length(), URLSpan.class);


        for (URLSpan span : urls) {
            replaceUrlSpan(spanTx, span);
        }

        textView.setText(spanTx);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
        // rewritten links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
