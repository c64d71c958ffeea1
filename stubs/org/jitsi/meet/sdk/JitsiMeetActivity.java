// Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk): not the real SDK; it holds no conference engine.
package org.jitsi.meet.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/** The conference screen; the stand-in opens an empty screen that holds the options. */
public class JitsiMeetActivity extends FragmentActivity {
    public static final String EXTRA_ROOM = "org.jitsi.meet.sdk.ROOM";

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.putExtra(EXTRA_ROOM, options == null ? null : options.getRoom());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
