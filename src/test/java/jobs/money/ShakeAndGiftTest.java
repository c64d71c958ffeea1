package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.ImageView;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.Gift83Activity;
import com.jalrolix.mocha.activity.ShakeGameActivity;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.time.Duration;

import org.json.JSONObject;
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

    @Test
    public void aShakeOfThePhoneWinsWhatTheBackEndPicks() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        Screens.signIn(Screens.ME);
        SensorManager sensors = (SensorManager) Jobs.app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // as ActivityNavigator.openShakeGame starts it
        ShakeGameActivity activity = Screens.start(ShakeGameActivity.class, new Intent());
        int before = area.shakes(Screens.ME);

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
        Screens.signIn(Screens.ME);
        // the screen's animations loop for ever: their frames come as the clock moves, as on a phone
        ShadowChoreographer.setPaused(true);
        // as the lucky wheel's gift button starts it (ActivityNavigator.openGift)
        Gift83Activity gift = Screens.start(Gift83Activity.class, new Intent());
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
