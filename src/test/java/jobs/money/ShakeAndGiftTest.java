package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.ImageView;

import backend.AccountArea;
import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.Gift83Activity;
import com.jalrolix.mocha.activity.ShakeGameActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Job 59: a shake of the phone, read from the accelerometer, wins what the back end picks; the Women's Day gift, once. */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndGiftTest {

    @After
    public void signOut() throws Exception {
        Jobs.backend().area(AccountArea.class).config.put("function.gift.enable", "1");
        Jobs.app().getXmppManager().disconnect();
    }

    /** The lucky wheel that the home's cell opens, with its shake or gift button tapped. */
    private static Activity luckyWheelTapped(int button) throws Exception {
        HomeActivityV2 home = Screens.home(Screens.ME);
        Jobs.tapFeature(home, home.getString(R.string.lucky_wheel_title));
        Activity wheel = Jobs.next(home);
        assertTrue("the lucky wheel shows the button", wheel.findViewById(button).isShown());
        Screens.tap(wheel.findViewById(android.R.id.content), button);
        return wheel;
    }

    @Test
    public void aShakeOfThePhoneWinsWhatTheBackEndPicks() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        // the server's config offers the shake game in the lucky wheel when the gift is off
        Jobs.backend().area(AccountArea.class).config.put("function.gift.enable", "0");
        SensorManager sensors = (SensorManager) Jobs.app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeGameActivity activity = (ShakeGameActivity) Jobs.next(luckyWheelTapped(R.id.btn_shake));
        int before = area.shakes(Screens.ME);

        // the phone only moved a little first (about 1.1 g): no shake, nothing asked of the back end
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{3f, 2f, 9.8f}).build());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, area.shakes(Screens.ME));

        // about 3.2 g: a shake, as the accelerometer reports it
        SensorEvent shake = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 5f, 9.8f}).build();
        shadow.sendSensorEventToListeners(shake);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Jobs.idleUntil(() -> area.shakes(Screens.ME) == before + 1));
        String won = new JSONObject(backend.BackendServer.data("money/shake.json")).getJSONArray("prizes").toString();
        assertTrue(Jobs.idleUntil(() -> {
            CharSequence result = ((android.widget.TextView) activity.findViewById(R.id.shake_text_result)).getText();
            return result.length() > 0 && won.contains(result);
        }));
    }

    @Test
    public void theWomensDayGiftIsGivenOnce() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        Activity wheel = luckyWheelTapped(R.id.btn_gift);
        android.content.Intent started = shadowOf(wheel).getNextStartedActivity();
        assertEquals(Gift83Activity.class.getName(), started.getComponent().getClassName());
        // the screen's animations loop for ever: their frames come as the clock moves, as on a phone
        ShadowChoreographer.setPaused(true);
        Gift83Activity gift = (Gift83Activity) app.start.AppStart.launch(started);
        // its scrolling background is drawn from the two decoded pictures once laid out
        assertTrue(Jobs.idleUntil(() -> ((ImageView) gift.findViewById(R.id.img_01)).getDrawable() != null));

        // a tap on the picture beside the heart gives nothing
        Screens.tap(gift.getWindow().getDecorView(), R.id.ivSonTung);
        assertEquals(null, area.womenGift(Screens.ME));
        Screens.tap(gift.getWindow().getDecorView(), R.id.ivIntro);
        Screens.dialog(R.id.btnAccess);
        assertTrue(Jobs.idleUntil(() -> area.womenGift(Screens.ME) != null));
        Screens.shows(gift, area.womenGift(Screens.ME).getString("desc"));
        ShadowDialog.getLatestDialog().dismiss();

        Screens.tap(gift.getWindow().getDecorView(), R.id.ivIntro);
        Screens.toasts("Bạn đã nhận quà 8/3 rồi");
    }
}
