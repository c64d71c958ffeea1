package callui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.LoadingTextView;
import com.jalrolix.mocha35.R;

import app.message.CallManager;

/**
 * View helpers of the call screen: the control panels and the state of the mute, speaker and video
 * buttons (drawn by the selected state of their selector icons), and the network line.
 */
public class CallViewUtils {
    /** Time of the last network line update; 0 draws the next one at once. */
    public static long lastUpdate = 0;

    // received bitrate (bps) under which the network is shown as weak
    private static final long WEAK_BANDWIDTH = 16000;
    private static final long UPDATE_INTERVAL = 2000;

    private CallViewUtils() {
    }

    public static void toggleControls(View header, View moreActions, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        header.setVisibility(visibility);
        moreActions.setVisibility(visibility);
    }

    public static void showControls(View header, View moreActions) {
        toggleControls(header, moreActions, true);
    }

    public static void updateSpeakerIcon(CallManager callManager, ImageView image) {
        image.setSelected(callManager.isSpeakerOn());
    }

    public static void updateMuteIcon(CallManager callManager, ImageView image) {
        image.setSelected(callManager.isMicMuted());
    }

    public static void updateVideoEnableIcon(CallManager callManager, ImageView image) {
        image.setSelected(!callManager.isVideoEnabled());
    }

    /** Switching to video needs a free call that is at least connecting. */
    public static void updateAudioToVideoIcon(CallManager callManager, ApplicationController app, LinearLayout layout, ImageView image) {
        boolean enabled = !callManager.isCallSessionActive() && callManager.getCallState() >= 198;
        layout.setEnabled(enabled);
        image.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Shows the weak-network line while a connected call receives less than WEAK_BANDWIDTH, at
     * most once every UPDATE_INTERVAL.
     */
    public static void updateCallStatus(View header, LoadingTextView networkView, long bandwidth, boolean connected, ApplicationController app) {
        long now = System.currentTimeMillis();
        if (now - lastUpdate < UPDATE_INTERVAL) return;
        lastUpdate = now;
        if (connected && bandwidth < WEAK_BANDWIDTH) {
            if (networkView.getVisibility() != View.VISIBLE) {
                networkView.setText(app.getString(R.string.error_network), 700);
                networkView.setVisibility(View.VISIBLE);
            }
        } else {
            networkView.stopTimer();
            networkView.setVisibility(View.GONE);
        }
    }
}
