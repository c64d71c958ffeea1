/*
 * Shows a full-screen popup that cannot be cancelled, with an optional header image, an optional
 * title, a description and up to three buttons. Callers chain the setters to store texts, the
 * image source and the button listeners, then show the dialog. onCreate inflates the layout, binds
 * the views, copies the stored values into them once and then attaches the click handlers. Tapping
 * any button or the close icon dismisses the popup before the matching listener runs. Values set
 * after onCreate has run are not pushed to the views.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.image.ImageLoader;
import app.util3.LogHelper;

public class LuckyWheelPopup extends Dialog implements View.OnClickListener {

    private static final String TAG = "LuckyWheelPopup";
    private final BaseSlidingFragmentActivity activity;
    /**
     * Used as the Context for drawables, colours and the image loader.
     */
    private final ApplicationController app;
    private ImageView closeButtonView;
    private ImageView headerImageView;
    private TextView titleView;
    private TextView descriptionView;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;

    private String title;
    private String description;

    private String positiveText;
    private String neutralText;
    private String negativeText;

    /**
     * -1 means "no resource"; updateViews checks for this value and falls back to imageUrl.
     */
    private int headerImageRes = -1;
    private String imageUrl;

    private LuckyWheelPopup.OnPositiveListener positiveListener;
    private LuckyWheelPopup.OnNeutralListener neutralListener;
    private LuckyWheelPopup.OnNegativeListener negativeListener;
    /**
     * When true the close icon is GONE. Because the dialog is not cancelable, the buttons are then
     * the only way to close it.
     */
    private boolean hideCloseButton = false;

    public LuckyWheelPopup(BaseSlidingFragmentActivity activity) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.app = (ApplicationController) activity.getApplication();
        hideCloseButton = false;
        // The back key and outside taps do not dismiss the popup; only onClick closes it.
        setCancelable(false);
    }

    public LuckyWheelPopup(BaseSlidingFragmentActivity activity, boolean hideCloseButton) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.app = (ApplicationController) activity.getApplication();
        this.hideCloseButton = hideCloseButton;
        setCancelable(false);
    }

    /**
     * Runs once from onCreate after bindViews, so every view field is already set here. It reads
     * only the values stored by the setters.
     */
    private void updateViews() {
        // A null or empty description is replaced with a single space, so the description view
        // always receives non-empty text.
        if (TextUtils.isEmpty(description))
            description = " ";
        if (hideCloseButton)
            closeButtonView.setVisibility(View.GONE);
        else
            closeButtonView.setVisibility(View.VISIBLE);
        // A resource id wins over a URL. For example, if both setHeaderImageRes and
        // setHeaderImageUrl were called, the drawable is shown and the URL is ignored. cancelImage
        // is asked to stop any load tied to this view.
        if (headerImageRes != -1) {
            headerImageView.setVisibility(View.VISIBLE);
            headerImageView.setImageDrawable(ContextCompat.getDrawable(app, headerImageRes));
            ImageLoader.getInstance(app).cancelImage(headerImageView);
        } else if (TextUtils.isEmpty(imageUrl)) {
            headerImageView.setVisibility(View.GONE);
            ImageLoader.getInstance(app).cancelImage(headerImageView);

        } else {
            headerImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(app).displayLiveWallpaper(headerImageView, imageUrl);
        }
        // Whether a title is present changes the description colour: black when the description
        // stands alone, gray when it sits under a title.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            descriptionView.setTextColor(ContextCompat.getColor(app, R.color.text_black));
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            descriptionView.setTextColor(ContextCompat.getColor(app, R.color.text_gray));
        }
        descriptionView.setText(description);

        // The negative and neutral buttons are hidden when their text is null or empty.
        if (TextUtils.isEmpty(negativeText))
            negativeButton.setVisibility(View.GONE);
        else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }
        if (TextUtils.isEmpty(neutralText))
            neutralButton.setVisibility(View.GONE);
        else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralText);
        }
        // The positive button is never hidden; its text is applied as given, even if
        // setPositiveButton was never called.
        positiveButton.setText(positiveText);
    }

    private void bindViews() {
        closeButtonView = findViewById(R.id.popup_lw_ic_close);
        headerImageView = findViewById(R.id.popup_lw_header_image);
        titleView = findViewById(R.id.popup_lw_title);
        descriptionView = findViewById(R.id.popup_lw_desc);
        negativeButton = findViewById(R.id.popup_lw_negative_button);
        neutralButton = findViewById(R.id.popup_lw_neutral_button);
        positiveButton = findViewById(R.id.popup_lw_positive_button);
    }

    private void setListeners() {
        negativeButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        closeButtonView.setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Each setter only stores its value and returns this for chaining. Call them before show,
     * because the views read the values just once, in onCreate.
     */
    public LuckyWheelPopup setDescription(String description) {
        this.description = description;
        return this;
    }

    public LuckyWheelPopup setHeaderImageRes(int headerImageRes) {
        this.headerImageRes = headerImageRes;
        return this;
    }

    public LuckyWheelPopup setHeaderImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Empty text hides this button. The listener is invoked from onClick.
     */
    public LuckyWheelPopup setNegativeButton(String text, OnNegativeListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public LuckyWheelPopup setNeutralButton(String text, OnNeutralListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    public LuckyWheelPopup setPositiveButton(String text, OnPositiveListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public LuckyWheelPopup setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Dismissal happens first for every clicked view, so the popup is already closed when a
        // listener runs.
        this.dismiss();
        switch (view.getId()) {
            case R.id.popup_lw_ic_close:
                this.dismiss();
                break;
            case R.id.popup_lw_negative_button:
                // Listeners are called without a null check, so each button that is shown and
                // tapped needs its listener supplied.
                this.negativeListener.onAction();
                break;
            case R.id.popup_lw_neutral_button:
                this.neutralListener.onAction();
                break;
            case R.id.popup_lw_positive_button:
                this.positiveListener.onAction();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(1);
        setContentView(R.layout.popup_lucky_wheel);
        // Views are bound before updateViews and setListeners, because both of those methods
        // dereference the bound views.
        bindViews();
        updateViews();
        setListeners();
    }

    @Override
    protected void onStop() {
        LogHelper.logDebug(TAG, "onStop");
        super.onStop();
    }

    public interface OnNegativeListener {
        void onAction();
    }

    public interface OnNeutralListener {
        void onAction();
    }

    public interface OnPositiveListener {
        void onAction();
    }
}
