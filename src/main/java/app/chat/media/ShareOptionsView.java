/*
 * Turns the send-location and send-contact rows under a root view into calls on a
 * ShareOptionsListener. The constructor finds both rows and attaches click handlers right away, so
 * the listener must be known at construction.
 */
package app.chat.media;

import android.view.View;
import android.widget.LinearLayout;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

/**
 * Wires the share option buttons to a listener.
 * 
 * Handles the interaction of the location and contact sharing buttons.
 */
public class ShareOptionsView {

    private final LinearLayout sendLocationLayout;
    private final LinearLayout sendContactLayout;
    private final ShareOptionsListener listener;


    /**
     * Listener interface for share options events.
     */
    public interface ShareOptionsListener {
        void onSendLocation();
        void onSendContact();
    }

    public ShareOptionsView(ApplicationController app, View rootView, ShareOptionsListener listener) {
        this.sendLocationLayout = rootView.findViewById(R.id.layout_send_location);
        this.sendContactLayout = rootView.findViewById(R.id.layout_send_contact);

        this.listener = listener;
        setupClickListeners();
    }
    private void setupClickListeners() {
        sendContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both handlers check the listener, so passing null leaves the rows clickable but
                // with no effect.
                if (listener != null) {
                    listener.onSendContact();
                }
            }
        });
        sendLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendLocation();
                }
            }
        });
    }
}
