/*
 * Checks that the video call button in a group's chat opens a Jitsi Meet conference on the room
 * and server set from the back end's answer. It also checks that a group with an empty thread code
 * opens none and shows an error toast. Both tests sign in through Calls.signIn, start the test
 * back end, grant microphone and camera, create the group with a draft, and open its chat from the
 * home. The @After step deletes stored accounts.
 */
package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Arrays;

import jobs.Jobs;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 34: a group video conference with the token and room that the back end gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConferenceCallTest {

    @org.junit.After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    @Test
    public void aGroupCallJoinsTheRoomThatTheServerGave() throws Exception {
        Calls.signIn("0987003001");
        Jobs.backend();
        // Microphone and camera are granted beforehand, so the test never has to answer a
        // permission request.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The thread id is grp42, and the room asserted below is "group" followed by this id:
        // groupgrp42.
        Jobs.app().getMessageManager().createThread("grp42", "Nhóm 42", new ArrayList<>(Arrays.asList("0987003003")), 0, false)
                .setDraftMessage("hẹn mai");

        // the group's chat, its header's video call
        ChatActivity screen = Jobs.chatFromHome("Nhóm 42");
        Jobs.tap(screen.findViewById(R.id.message_menu_video_call));

        // The conference starts only after the back end replies, so the test waits for a started
        // activity instead of checking right after the tap.
        assertTrue(Jobs.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent conference = shadowOf(screen).getNextStartedActivity();
        assertEquals(JitsiMeetActivity.class.getName(), conference.getComponent().getClassName());
        assertEquals("groupgrp42", conference.getStringExtra(JitsiMeetActivity.EXTRA_ROOM));
        // Server URL and token are read from JitsiMeet's default conference options: the URL must
        // be the back end's base plus "/meet", and the token only has to be present.
        assertEquals(Jobs.backend().getBaseUrl() + "/meet", JitsiMeet.getDefaultConferenceOptions().getServerURL().toString());
        assertNotNull(JitsiMeet.getDefaultConferenceOptions().getToken());
    }

    @Test
    public void aGroupWithoutCodeOpensNoConference() throws Exception {
        Calls.signIn("0987003002");
        Jobs.backend();
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // a group whose code the app does not hold
        ThreadModel group = Jobs.app().getMessageManager().createThread("grp43", "Nhóm mới",
                new ArrayList<>(Arrays.asList("0987003004")), 0, false);
        group.setDraftMessage("chưa có mã");
        // With an empty thread code, the tap must end in the e601 error toast and start no
        // activity.
        group.setThreadCode("");

        // the group's chat, its header's video call
        ChatActivity screen = Jobs.chatFromHome("Nhóm mới");
        Jobs.tap(screen.findViewById(R.id.message_menu_video_call));

        assertTrue(Jobs.idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null));
        assertEquals(screen.getString(com.jalrolix.mocha35.R.string.e601_error_but_undefined),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity leaves the queue as it is; null means nothing was started.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
