/*
 * Full-screen dialog offering call choices for one ThreadModel, with each option forwarding that
 * thread to a different MenuActionListener method. The constructor stores the thread and listener,
 * onCreate inflates the layout, hides the video row and then wires clicks, and every click
 * dismisses the dialog after any listener call.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.helper.PopupManager;

public class CallOptionDialog extends Dialog implements View.OnClickListener {
    protected ThreadModel thread;
    private LinearLayout freeOption;
    private LinearLayout outOption;
    private LinearLayout videoOption;

    protected PopupManager.MenuActionListener listener;


    public CallOptionDialog(@NonNull BaseSlidingFragmentActivity activity, @NonNull ThreadModel thread, @NonNull PopupManager.MenuActionListener listener) {
        super(activity, R.style.DialogFullscreen);

        this.listener = listener;
        this.thread = thread;
        setCancelable(true);
    }

    private void bindClicks() {
        freeOption.setOnClickListener(this);
        outOption.setOnClickListener(this);
        videoOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The free row goes to onItemSelected, the out row to onItemUpdated and the video row to
        // onItemDeleted; an id outside these three only leads to dismissal.
        switch (v.getId()) {
            case R.id.popup_call_option_free:
                listener.onItemSelected(thread);
                break;
            case R.id.popup_call_option_out:
                listener.onItemUpdated(thread);
                break;
            case R.id.popup_call_option_video:
                listener.onItemDeleted(thread);
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_fragment_call_option);
        freeOption = findViewById(R.id.popup_call_option_free);
        outOption = findViewById(R.id.popup_call_option_out);
        videoOption = findViewById(R.id.popup_call_option_video);
        // The video row is hidden here, so with this layout only the free and out rows can be
        // tapped.
        videoOption.setVisibility(View.GONE);
        // Must follow the findViewById calls, since bindClicks dereferences the three row fields.
        bindClicks();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
