/*
 * Shows a full-screen, transparent popup that plays a GIF file and closes itself on the first
 * touch or when the GIF finishes a loop. create inflates the layout, records the anchor view and
 * sets size, focus and background; show(path) stores the path, decodes the GIF into the image view
 * through buildContentView, then posts showAtLocation on the anchor's queue. dismiss recycles the
 * decoded GIF and clears the field, so each later show decodes the file again. show must follow
 * create, because only create sets the anchor view that show posts to.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha35.R;

import app.util3.LogHelper;
import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class GifPreviewPopup extends PopupWindow implements AnimationListener {
    private static final String TAG = "GifPreviewPopup";

    private ImageView imageView;
    private String filePath;
    private GifDrawable gifDrawable;
    private ProgressLoading loadingView;
    private View contentView;
    private View anchorView;
    private Drawable backgroundDrawable;

    public GifPreviewPopup(View contentView) {
        super(contentView);
    }

    private View buildContentView() {
        long starTime = System.currentTimeMillis();
        View contentView = getContentView();
        imageView = contentView.findViewById(R.id.img_sticker_preview);
        loadingView = contentView.findViewById(R.id.progress_loading_sticker);
        loadingView.setVisibility(View.GONE);
        LogHelper.logDebug(TAG, "filePath: " + filePath);
        // If decoding fails, the exception is only logged: the image view stays empty and no
        // completion listener is attached, so only a touch can close the popup.
        try {
            gifDrawable = new GifDrawableBuilder()
                    .from(filePath)
                    .build();
            imageView.setImageDrawable(gifDrawable);
            // With this listener attached, the popup closes when the library reports the first
            // completed loop.
            gifDrawable.addAnimationListener(this);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        }
        LogHelper.logDebug(TAG, "initControl take : " + (System.currentTimeMillis() - starTime));
        // Returning false leaves the event unconsumed; because the content fills the screen, any
        // touch anywhere dismisses the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        return contentView;
    }

    public static GifPreviewPopup create(Context context, View view) {
        View contentView;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_play_full_gif, null, false);
        GifPreviewPopup popup = new GifPreviewPopup(contentView);
        popup.anchorView = view;
        // Both dimensions are MATCH_PARENT, so the content view covers the whole screen and
        // catches every touch.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        // The drawable is kept in a field only so that dismiss can drop the reference.
        popup.backgroundDrawable = ContextCompat.getDrawable(context, android.R.color.transparent);
        popup.setBackgroundDrawable(popup.backgroundDrawable);

        return popup;
    }

    @Override
    public void onAnimationCompleted(int loopNumber) {
        LogHelper.logDebug(TAG, "onAnimationCompleted : ");
        dismiss();
    }

    @Override
    public void dismiss() {
        backgroundDrawable = null;
        // recycle frees the GIF's native buffers; setting the field to null keeps a second dismiss
        // from recycling it again.
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
        super.dismiss();
    }

    /** Same as show: the popup's content is the GIF file at this path. */
    public void showMessage(String filePath) {
        show(filePath);
    }

    public void show(String filePath) {
        this.filePath = filePath;
        contentView = buildContentView();
        setContentView(contentView);
        // Showing is deferred 10 ms through the anchor's message queue, so it runs on the UI
        // thread after the current work; with TOP|RIGHT and zero offsets the popup is placed
        // against the top-right corner.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, 0);
            }
        }, 10);
    }
}
