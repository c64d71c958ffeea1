package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.group.api.GroupBackendRequest;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.chat.qr_add_member.QRAddGroupActivity;
import com.jalrolix.mocha35.R;

import http.ResponseCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jobs.Jobs;

/** Job 25: the group's QR code is read back, the join request goes to the back end and the admin approves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinGroupByQrTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    private static Activity qrScreen(ApplicationController app, int type, String groupId) throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Bundle data = new Bundle();
        data.putString("key_groupid", groupId);
        Activity screen = Robolectric.buildActivity(QRAddGroupActivity.class,
                new Intent(app, QRAddGroupActivity.class).putExtra("TYPE", type).putExtra("DATA", data)).setup().get();
        Jobs.idleUntil(() -> false == screen.isFinishing() && screen.findViewById(R.id.tabContent) != null
                && ((ViewGroup) screen.findViewById(R.id.tabContent)).getChildCount() > 0);
        return screen;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void codeIsReadBackAndTheJoinRequestIsApproved() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        server.group("qr-trip", "Trip", People.LAN);

        // the admin's screen shows the code; it is read back from its image
        Activity qr = qrScreen(app, 1, "qr-trip");
        Bitmap code = ((BitmapDrawable) findImage(qr.getWindow().getDecorView()).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        String groupId = Uri.parse(link).getQueryParameter("groupId");
        assertEquals("qr-trip", groupId);

        // the join screen for that group: its name, then the join request
        Activity join = qrScreen(app, 2, groupId);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(join).contains("Trip")));
        TextView joinButton = join.findViewById(R.id.tv_join);
        joinButton.performClick();
        assertTrue(Jobs.idleUntil(() -> server.group("qr-trip").optJSONArray("pending").toString().contains(People.ME)));
        assertTrue(Jobs.idleUntil(() -> join.getString(R.string.wait_for_approved_v2).equals(joinButton.getText().toString())));
        assertFalse(joinButton.isEnabled());

        // the admin lists the request and approves it, as the waiting-members screen does
        Jobs.signIn(People.LAN);
        app.getAccountManager().prepareAccount(app, People.LAN, "VN");
        GroupBackendRequest admin = new GroupBackendRequest(app);
        AtomicReference<String> reply = new AtomicReference<>();
        admin.setMemberAction("qr-trip", People.ME, 1, into(reply));
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertEquals(200, new JSONObject(reply.get()).getInt("code"));
        assertTrue(server.group("qr-trip").getJSONArray("members").toString().contains(People.ME));
        assertEquals(0, server.group("qr-trip").getJSONArray("pending").length());
    }

    @Test
    public void onlyTheAdminMayApprove() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        server.group("qr-refused", "Trip", People.LAN).getJSONArray("pending").put(People.MINH);

        AtomicReference<String> reply = new AtomicReference<>();
        new GroupBackendRequest(app).setMemberAction("qr-refused", People.MINH, 1, into(reply));
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertEquals(403, new JSONObject(reply.get()).getInt("code"));
        assertFalse(server.group("qr-refused").getJSONArray("members").toString().contains(People.MINH));
    }

    private static ResponseCallback into(AtomicReference<String> reply) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                reply.set(body);
            }

            @Override
            public void onError(String error) {
                reply.set("{\"code\":-1}");
            }
        };
    }
}
