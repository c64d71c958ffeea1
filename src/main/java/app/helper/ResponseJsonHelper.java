/*
 * Reads the "desc" and "code" fields of a JSON response string, returning null or -1 instead of
 * throwing when the text does not parse or the field is missing.
 */
package app.helper;

import org.json.JSONObject;

import app.util3.LogHelper;

public class ResponseJsonHelper {
    private static final String TAG = "JSONHelper";

    public static String getResponseDesc(String response) {
        try {
            String desc = null;
            JSONObject jsO = new JSONObject(response);
            if (jsO.has("desc")) {
                desc = jsO.getString("desc");
            }
            return desc;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getResponseDescFromJSON", e);
            return null;
        }
    }

    public static int getResponseCode(String response) {
        try {
            int code = -1;
            JSONObject jsO = new JSONObject(response);
            // The code counts only when "desc" is present too: {"code":200} gives -1, while
            // {"code":200,"desc":"ok"} gives 200. A non-numeric code makes getInt throw, which
            // also ends in -1.
            if (jsO.has("code") && jsO.has("desc")) {
                code = jsO.getInt("code");
            }
            return code;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "getResponseCodeFromJSON", e);
            return -1;
        }
    }
}
