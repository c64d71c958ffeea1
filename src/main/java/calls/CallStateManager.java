package calls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the phone's own (GSM) call between two broadcasts of PhoneCallReceiver: the number that
 * rang, whether it rang and whether it was answered. A receiver lives for one broadcast only and the
 * process may be restarted between RINGING and IDLE, so the state is kept in preferences.
 */
public class CallStateManager {
    private static final String PREF_NAME = "phone_call_state";
    private static final String KEY_INCOMING_NUMBER = "incoming_number";
    private static final String KEY_RINGING = "ringing";
    private static final String KEY_CALL_RECEIVED = "call_received";

    private static CallStateManager instance;
    private final SharedPreferences preferences;

    private CallStateManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CallStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallStateManager(context);
        }
        return instance;
    }

    public String getIncomingNumber() {
        return preferences.getString(KEY_INCOMING_NUMBER, null);
    }

    public void setIncomingNumber(String number) {
        preferences.edit().putString(KEY_INCOMING_NUMBER, number).apply();
    }

    public boolean isRinging() {
        return preferences.getBoolean(KEY_RINGING, false);
    }

    public void setRinging(boolean ringing) {
        preferences.edit().putBoolean(KEY_RINGING, ringing).apply();
    }

    public boolean isCallReceived() {
        return preferences.getBoolean(KEY_CALL_RECEIVED, false);
    }

    public void setCallReceived(boolean callReceived) {
        preferences.edit().putBoolean(KEY_CALL_RECEIVED, callReceived).apply();
    }
}
