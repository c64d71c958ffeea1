/*
 * Full-screen dialog that opens a received gift message, showing its text, the sender and the
 * amount, and can hand a screenshot of itself to a share callback. onCreate binds views, sizes the
 * window to full width, fills the views from the thread and message, and records the root view's
 * size after its first layout. Tapping the share button draws the root view into a bitmap, passes
 * it to the callback and dismisses; touches handled by the root view dismiss as well.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha35.R;

import me.grantland.widget.AutofitTextView;

import app.helper.MoneyFormatter;
import app.util3.LogHelper;

public class LixiOpenDialog extends Dialog {
    private static final String TAG = "LixiOpenDialog";
    private final ApplicationController appController;
    private final BaseSlidingFragmentActivity activity;
    private ThreadModel thread;
    private ChatMessage2 message;
    private ShareCallback callback;
    private TextView tvMessage, tvFrom, tvEmpty;
    private AutofitTextView tvAmount;
    private RoundLinearLayout btnShare;
    private View rootView;
    /**
     * Width and height stay 0 until the first global layout callback fills them; captureBitmap
     * uses them as the bitmap size.
     */
    private int width;
    private int height;

    public LixiOpenDialog(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage2 message, ShareCallback callback) {
        super(activity, R.style.DialogFullscreen);
        appController = ((ApplicationController) activity.getApplication());
        this.activity = activity;
        this.thread = thread;
        this.message = message;
        this.callback = callback;
    }

    private void bindData() {
        tvMessage.setText(message.getText());
        if (thread != null) {
            String name;
            // In a type-1 thread the sender is looked up as a contact by the message caption,
            // falling back to the raw caption; other threads use the thread name.
            if (thread.getThreadType() == 1) {
                Contact contact = appController.getContactManager().getContact(message.getCaption());
                if (contact != null) {
                    name = contact.getName();
                } else {
                    name = message.getCaption();
                }
            } else {
                name = thread.getThreadName();
            }
            // The attachments JSON field is used as the amount here: empty or "0" shows the note
            // text instead, while any other value is formatted by MoneyFormatter and shown with
            // the sender.
            if (TextUtils.isEmpty(message.getAttachmentsJson()) || "0".equals(message.getAttachmentsJson())) {
                tvAmount.setVisibility(View.GONE);
                tvFrom.setVisibility(View.GONE);
                String note = String.format(appController.getResources().getString(R.string.note_receive_lixi), name);
                tvEmpty.setText(note);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvAmount.setVisibility(View.VISIBLE);
                tvFrom.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                String amount = MoneyFormatter.formatMoney(message.getAttachmentsJson());
                tvAmount.setText(String.format(activity.getResources().getString(R.string.unit_vnd), amount));
                tvFrom.setText(String.format(activity.getResources().getString(R.string.lixi_from), name));
            }
        } else {
            // Without a thread only the message text stays visible.
            LogHelper.logInfo(TAG, "threadMessage null");
            tvEmpty.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
            tvFrom.setVisibility(View.GONE);
        }
    }

    /**
     * The background colour and the hidden share button and note are set only for the capture and
     * are not restored, because the share click dismisses right after. Bitmap.createBitmap throws
     * for a zero size, so this relies on the layout listener having run.
     */
    private Bitmap captureBitmap() {
        rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_gift_lixi));
        btnShare.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        return bitmap;
    }


    /**
     * Returning false leaves the event unconsumed, so the touch still reaches the view's normal
     * handling after dismiss is requested.
     */
    private void setTouchDismiss(View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LixiOpenDialog.this.dismiss();
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_open_gift_lixi);
        rootView = findViewById(R.id.view_parent);
        tvMessage = findViewById(R.id.tvw_msg_lixi);
        tvAmount = findViewById(R.id.tvw_amount_money_lixi);
        tvEmpty = findViewById(R.id.tvw_msg_lixi_empty);
        btnShare = findViewById(R.id.btn_share_fb);
        tvFrom = findViewById(R.id.tvw_lixi_from);
        setTouchDismiss(rootView);
        Window window = getWindow();
        // getWindow can return null, so the layout is only changed when a window exists.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bindData();
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the share button just dismisses without capturing.
                if (callback != null) {
                    callback.onBitmapReady(captureBitmap());
                }
                LixiOpenDialog.this.dismiss();
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first means only the first layout's size is recorded, even if
                // the view is laid out again.
                LixiOpenDialog.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = rootView.getWidth();
                height = rootView.getHeight();
                LogHelper.logVerbose(LixiOpenDialog.getTag(), "width: " + width + " height: " + height);
            }
        });
    }

    /**
     * Static accessor for TAG, used from the anonymous layout listener.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Receives the captured bitmap of the opened gift view.
     */
    public interface ShareCallback {
        void onBitmapReady(Bitmap bitmap);
    }

}
