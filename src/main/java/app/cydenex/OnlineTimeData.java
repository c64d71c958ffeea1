/*
 * Holds the two values behind the daily online reward, the accumulated online time and the time of
 * the last granted claim, and converts them to and from a JSON object with the keys timeOnline and
 * lastTimeSendToServer.
 */
package app.cydenex;

import java.io.Serializable;

import app.helper.TimeUtils;
import app.util3.LogHelper;

import org.json.JSONObject;

public class OnlineTimeData implements Serializable {
    private static final String TAG = "OnlineTimeData";
    private long lastTimeSendToServer;
    private long timeOnline;

    /**
     * Missing keys read as 0 through optLong. Input that cannot be parsed is logged and leaves
     * both fields as they were.
     */
    public void fromString(String source) {
        LogHelper.logVerbose(TAG, "S----------fromString: " + source);
        try {
            JSONObject jsonObject = new JSONObject(source);
            timeOnline = jsonObject.optLong("timeOnline");
            setLastTimeSendToServer(jsonObject.optLong("lastTimeSendToServer"));
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "S----------Exception fromString", e);
        }
    }

    public long getLastTimeSendToServer() {
        return lastTimeSendToServer;
    }

    public long getTimeOnline() {
        return timeOnline;
    }

    public boolean isSameDay() {
        return TimeUtils.isToday(lastTimeSendToServer);
    }

    public void setLastTimeSendToServer(long lastTimeSendToServer) {
        this.lastTimeSendToServer = lastTimeSendToServer;
    }

    public void setTimeOnline(long timeOnline) {
        this.timeOnline = timeOnline;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timeOnline", timeOnline);
            jsonObject.put("lastTimeSendToServer", lastTimeSendToServer);
            result = jsonObject.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "S----------Exception toString", e);
        }
        LogHelper.logVerbose(TAG, "S----------toString: " + result);
        return result;
    }
}
