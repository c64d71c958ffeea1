/*
 * Counts shakes from sensor readings and reports the running count to a listener. A reading counts
 * as a shake when its magnitude exceeds 2.7 g. A shake within 500 ms of the last counted one is
 * ignored, and a gap over 3000 ms restarts the count.
 */
package app.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener{
    private ShakeListener listener;
    private long lastShakeTime;
    private int shakeCount;
    private static final float SHAKE_THRESHOLD = 2.7F;
    private static final long TIME_THRESHOLD = 500;
    private static final long TIME_SHAKE_SPACE = 3000;


    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }



    @Override
    public void onSensorChanged(SensorEvent event) {
        if(listener != null){
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Dividing by standard gravity expresses each axis in g, so the threshold is in g too.
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

            if (gForce > SHAKE_THRESHOLD) {
                final long now = System.currentTimeMillis();
                // ignore shake events too close to each other
                if (lastShakeTime + TIME_THRESHOLD > now) {
                    return;
                }
                // Example: counted shakes at 0 and 800 ms report 1 and 2, and one at 300 ms is
                // dropped. The next at 4000 ms is over 3000 ms after 800, so it reports 1 again.
                if(lastShakeTime + TIME_SHAKE_SPACE < now){
                    shakeCount = 0;
                }
                lastShakeTime = now;
                shakeCount++;
                listener.onShake(shakeCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeListener{
        void onShake(int count);
    }
}
