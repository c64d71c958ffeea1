/*
 * Shows a full-screen dialog card with the user's and a friend's avatars, a percent line and a
 * content text, with share and send buttons below. onCreate finds the views, picks the button
 * images by language, then calls layoutViews, which sizes every part from 80% of the screen's
 * short side and starts a TextSizeTask. That task shrinks both font sizes off the UI thread, and
 * only when it finishes are the texts, typeface and sizes set. bindData loads the avatars and
 * wires the buttons: share renders the card to a Bitmap, and send saves it through ImageCache and
 * reports the path or an error. Dismissal, onStop, a touch on the card or either button cancels
 * any pending task.
 */
package com.jalrolix.mocha.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.message.AvatarLoader;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.image.ImageCache;
import app.util4.LanguageHelper;
import app.util3.LogHelper;

public class ZodiacDialog extends Dialog {

    protected BaseSlidingFragmentActivity activity;
    protected ApplicationController application;
    protected Object friend;
    protected String percentValue;
    protected String contentValue;
    protected ZodiacListener listener;
    private AvatarLoader avatarLoader;
    private Resources resources;

    private FrameLayout parentFrame;
    private FrameLayout avatarLayout;
    private LinearLayout buttonLayout;
    private CircleImageView meAvatar, friendAvatar;
    private TextView percentText, contentText;
    private ImageView shareButton, sendButton;

    private static final String TAG = "ZodiacDialog";

    private int width;
    private int height;

    private float percentTextSize;
    private float contentTextSize;

    private final Paint paint = new Paint();
    private TextSizeTask textSizeTask;

    /**
     * The percentText argument is stored as percentValue and contentText as contentValue; they are
     * shown only once TextSizeTask completes.
     */
    public ZodiacDialog(BaseSlidingFragmentActivity activity, Object friend, String percentText,
                        String contentText, ZodiacListener listener) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.application = (ApplicationController) activity.getApplication();
        this.friend = friend;
        this.percentValue = percentText;
        this.contentValue = contentText;
        this.listener = listener;
        setCancelable(true);
    }

    /**
     * Lowers textSize in steps of 3 until the single-line width of text fits or the size is no
     * longer above 24, e.g. 40 with a fit at 31 goes 40, 37, 34, 31. A start of 26 ends at 23, and
     * a start at or below 24 is returned unchanged. It uses the shared paint field and is called
     * only from TextSizeTask.
     */
    private float fitTextSize(String text, Typeface typeface, float width, float textSize) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);

        float minSize = 24f;

        while (textSize > minSize && paint.measureText(text) > width) {
            textSize -= 3f;
            paint.setTextSize(textSize);
        }

        return textSize;
    }

    private void layoutViews() {
        avatarLoader = application.getAvatarLoader();
        resources = application.getResources();

        // Kich thuoc
        int screenWidth = application.getScreenShortSide();
        // With a short side of 1080, width is 864 and height, at a 3:4 ratio, is 1152.
        width = 80 * screenWidth / 100;
        LogHelper.logDebug(TAG, "width: " + width);
        height = width * 4 / 3;

        // Every size below is a thousandth-based fraction of width; for width 864 the avatar row
        // is 311 by 172 with a 108 top margin.
        int avatarLayoutWidth = width * 360 / 1000;
        int avatarLayoutHeight = width * 200 / 1000;
        int avatarLayoutTopMargin = width * 125 / 1000;

        int percentTextHeight = width * 128 / 1000;
        int percentTextWidth = width * 425 / 1000;
        int percentTopMargin = width * 325 / 1000;

        int contentTextWidth = width * 580 / 1000;
        // Room for five content lines of 86/1000 of width each, e.g. 864 * 5 * 86 / 1000 = 371.
        int contentTextHeight = width * 5 * 86 / 1000;
        int contentTopMargin = width * 465 / 1000;

        int buttonLayoutWidth = width * 840 / 1000;
        int buttonLayoutHeight = width * 185 / 1000;

        // These start sizes use integer division before the float conversion: for width 864,
        // percent height 110 gives 82, and content height 371 / 5 = 74 gives 74 * 78 / 100 = 57.
        percentTextSize = (percentTextHeight * 75) / 100;
        contentTextSize = (contentTextHeight / 5 * 78) / 100;

        // Layout params
        ViewGroup.LayoutParams parentFrameParams = parentFrame.getLayoutParams();
        FrameLayout.LayoutParams avatarLayoutParams = (FrameLayout.LayoutParams) avatarLayout.getLayoutParams();
        FrameLayout.LayoutParams meAvatarParams = (FrameLayout.LayoutParams) meAvatar.getLayoutParams();
        FrameLayout.LayoutParams friendAvatarParams = (FrameLayout.LayoutParams) friendAvatar.getLayoutParams();
        FrameLayout.LayoutParams percentParams = (FrameLayout.LayoutParams) percentText.getLayoutParams();
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentText.getLayoutParams();
        FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();

        parentFrameParams.height = height;
        parentFrameParams.width = width;

        avatarLayoutParams.width = avatarLayoutWidth;
        avatarLayoutParams.height = avatarLayoutHeight;
        avatarLayoutParams.setMargins(0, avatarLayoutTopMargin, 0, 0);

        // Both avatars are squares whose side equals the avatar row's height.
        meAvatarParams.width = avatarLayoutHeight;
        meAvatarParams.height = avatarLayoutHeight;

        friendAvatarParams.width = avatarLayoutHeight;
        friendAvatarParams.height = avatarLayoutHeight;

        percentParams.width = percentTextWidth;
        percentParams.height = percentTextHeight;
        percentParams.setMargins(0, percentTopMargin, 0, 0);

        contentParams.width = contentTextWidth;
        contentParams.height = contentTextHeight;
        contentParams.setMargins(0, contentTopMargin, 0, 0);

        buttonLayoutParams.width = buttonLayoutWidth;
        buttonLayoutParams.height = buttonLayoutHeight;

        // Chieu rong percent text va tong chieu rong 5 dong content text
        startTextSizeTask(percentTextWidth, contentTextWidth * 5);
    }

    /**
     * The white background and hidden buttons make the bitmap show only the card, without
     * transparency; RGB_565 stores no alpha. Neither change is undone, and the dialog is dismissed
     * right after.
     */
    private Bitmap captureBitmap() {
        parentFrame.setBackgroundColor(ContextCompat.getColor(application, R.color.white));
        buttonLayout.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        parentFrame.draw(canvas);
        return bitmap;
    }

    /**
     * Any running task is cancelled first so that only one task writes the shared size fields.
     */
    private void startTextSizeTask(float width, float height) {
        if (textSizeTask != null) {
            textSizeTask.cancel(true);
            textSizeTask = null;
        }
        textSizeTask = new TextSizeTask(width, height);
        textSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Relies on avatarLoader and resources, which layoutViews sets, so it must run after
     * layoutViews.
     */
    private void bindData() {
        // Avatar
        avatarLoader.setMyAvatarToView(meAvatar, application.getAccountManager().getCurrentAccount());

        int mAvatorDimens = (int) resources.getDimension(R.dimen.avatar_small_size);
        avatarLoader.setAvatarForObject(friend, friendAvatar, null, mAvatorDimens);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is rendered only when a listener exists; the task is cancelled and the
                // dialog dismissed either way.
                if (listener != null)
                    listener.onImageReady(captureBitmap());
                cancelTextSizeTask();
                dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The card is saved before dismissing, even when there is no listener; an empty or
                // null path is reported as onError.
                String path = captureTextContent();
                dismiss();

                if (listener == null) return;

                if (TextUtils.isEmpty(path)) {
                    listener.onError();
                } else {
                    listener.onTextReady(path);
                }
                cancelTextSizeTask();
            }
        });
    }

    private String captureTextContent() {
        parentFrame.setBackgroundColor(ContextCompat.getColor(application, R.color.white));
        buttonLayout.setVisibility(View.GONE);
        return ImageCache.getInstance(application).saveViewAsImage(parentFrame, width, height);
    }

    /**
     * Any touch on the given view cancels the task and dismisses the dialog; returning false
     * leaves the event unconsumed.
     */
    private void setTouchDismiss(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelTextSizeTask();
                dismiss();
                return false;
            }
        });
    }

    private void cancelTextSizeTask() {
        if (textSizeTask != null) {
            textSizeTask.cancel(true);
            textSizeTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_zodiac);

        parentFrame = findViewById(R.id.zodiac_parent_frame);
        avatarLayout = findViewById(R.id.zodiac_avatar_layout);
        buttonLayout = findViewById(R.id.zodiac_button_layout);
        meAvatar = findViewById(R.id.zodiac_avatar_me);
        friendAvatar = findViewById(R.id.zodiac_avatar_friend);
        percentText = findViewById(R.id.zodiac_percent);
        contentText = findViewById(R.id.zodiac_content);
        shareButton = findViewById(R.id.zodiac_button_share);
        sendButton = findViewById(R.id.zodiac_button_send);

        String language = LanguageHelper.getCurrentLanguage(application);
        if ("vi".equals(language)) {
            shareButton.setImageResource(R.drawable.ic_share_zodiac);
            sendButton.setImageResource(R.drawable.ic_send_zodiac);
        } else {
            shareButton.setImageResource(R.drawable.ic_share_zodiac_en);
            sendButton.setImageResource(R.drawable.ic_send_zodiac_en);
        }

        setTouchDismiss(parentFrame);

        Window window = getWindow();
        // The window spans the screen width and wraps its height around the card.
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The views must be looked up before layoutViews, and layoutViews must run before
        // bindData, which uses the loader it sets.
        layoutViews();
        bindData();

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelTextSizeTask();
            }
        });
    }

    @Override
    protected void onStop() {
        LogHelper.logDebug(TAG, "onStop");
        super.onStop();
        cancelTextSizeTask();
    }

    /**
     * Computes both font sizes off the UI thread: width is the percent line's maximum width and
     * height is the content's total five-line width. The size fields are written in the background
     * and read on the UI thread in onPostExecute, which Android skips for a cancelled task, so a
     * cancelled run leaves the texts unset.
     */
    private class TextSizeTask extends AsyncTask<Void, Void, Void> {

        private final float width;
        private final float height;
        private Typeface typeface;

        public TextSizeTask(float width, float height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            long start = System.currentTimeMillis();

            // The font resource is loaded here so the UI thread is not blocked by it.
            typeface = ResourcesCompat.getFont(getContext(), R.font.font_text_italic);

            percentTextSize = fitTextSize(percentValue, typeface, width, percentTextSize);
            contentTextSize = fitTextSize(contentValue, typeface, height, contentTextSize);
            LogHelper.logDebug(TAG, "init calculatorTextSize take: " + (System.currentTimeMillis() - start));
            LogHelper.logDebug(TAG, "percentTextSize after: " + percentTextSize + " , contentTextSize: " + contentTextSize);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            percentText.setTypeface(typeface);
            contentText.setTypeface(typeface);

            percentText.setText(percentValue);
            contentText.setText(contentValue);

            percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        }
    }

    /**
     * Receives the outcome of a button press: a rendered bitmap for share, and either a saved path
     * or an error for send.
     */
    public interface ZodiacListener {
        void onImageReady(Bitmap bitmap);

        void onTextReady(String path);

        void onError();
    }
}
