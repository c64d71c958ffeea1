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

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ShakeGameActivity;
import com.jalrolix.mocha35.R;

import app.gamerequest.GiftManager;

import jobs.Jobs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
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
        AtomicReference<String> answer = new AtomicReference<>();
        // what Gift83Activity's heart calls, with the screen's listener
        GiftManager gifts = GiftManager.getInstance(Jobs.app());
        gifts.setListener(new GiftManager.GiftListener() {
            @Override
            public void onSuccess(int id, String desc) {
                answer.set(desc);
            }

            @Override
            public void onFailure(int code, String desc) {
                answer.set(code + " " + desc);
            }
        });
        if (area.womenGift(Screens.ME) == null) {
            gifts.requestGift();
            assertTrue(Jobs.idleUntil(() -> answer.get() != null));
            assertEquals(area.womenGift(Screens.ME).getString("desc"), answer.get());
            answer.set(null);
        }
        gifts.requestGift();
        assertTrue(Jobs.idleUntil(() -> answer.get() != null));
        assertEquals("201 Bạn đã nhận quà 8/3 rồi", answer.get());
    }
}
