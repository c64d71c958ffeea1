/*
 * Full-screen, transparent dialog that shows a gift message with access and share buttons, built
 * and shown through openDialog. A click on either button is reported to GiftActionListener and
 * then dismisses the dialog. For sharing, the dialog renders its own root view into a bitmap,
 * after first switching to a capture layout that shows the logo and hides both buttons, so the
 * shared image carries the message without the controls.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

public class GiftDialog extends Dialog implements View.OnClickListener {
    private final BaseSlidingFragmentActivity activity;
    private final GiftActionListener listener;

    private final String content;
    private TextView accessButton, shareButton;
    private ImageView logoView;
    private TextView contentView;
    private View rootView;
    private RelativeLayout rootLayout;

    /**
     * Private, so openDialog is the only way to create one; content is shown as plain text once
     * onCreate runs.
     */
    private GiftDialog(@NonNull BaseSlidingFragmentActivity activity, GiftActionListener listener, String content) {
        super(activity);
        this.listener = listener;
        this.activity = activity;
        this.content = content;
    }

    // Capture root view
    private Bitmap captureRootView() {
        // These view changes are never undone; onClick dismisses the dialog straight after the
        // capture.
        logoView.setVisibility(View.VISIBLE);
        accessButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_onmedia_content_item));

        // The bitmap takes the root view's current size, so the view must already be laid out;
        // RGB_565 has no alpha channel, so the capture depends on the background color set above,
        // not on transparency.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        return bitmap;
    }

    public static GiftDialog openDialog(BaseSlidingFragmentActivity activity, GiftActionListener listener, String content) {
        GiftDialog dialog = new GiftDialog(activity, listener, content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAccess) {
            if (listener != null) {
                listener.onAccess();
            }
        } else if (id == R.id.btnShare) {
            if (listener != null) {
                // The capture runs before dismiss below, while the views are still attached and
                // drawable.
                listener.onShare(captureRootView());
            }
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gift_83);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (getWindow() != null) {
            lp.copyFrom(getWindow().getAttributes());
        }
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Full-screen attributes with a transparent window background let the layout draw its own
        // backdrop across the whole screen.
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        logoView = findViewById(R.id.img_logo);
        accessButton = findViewById(R.id.btnAccess);
        shareButton = findViewById(R.id.btnShare);
        rootLayout = findViewById(R.id.reRoot);
        rootView = findViewById(R.id.view_root);
        contentView = findViewById(R.id.tvw_content_gift);

        // set content gift
        contentView.setText(content);

        // add listeners
        accessButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        setCancelable(false);
    }

    // Interface to handle actions GiftDialog: Access - Share
    public interface GiftActionListener {
        void onShare(Bitmap mBitmap);

        void onAccess();
    }
}
