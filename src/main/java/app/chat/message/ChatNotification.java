/*
 * Notification or pin payload attached to a thread, read from and written to a compact JSON
 * string. parseJson and toJson use the same keys (title, img, type, target, content), so a pin
 * saved with toJson can be read back with parseJson; the Gson names on the fields govern only Gson
 * serialization. The pin accessors reuse title for the sender and target for the object id, so
 * changing one changes the other. The nested enums hold numeric codes for notification kinds, pin
 * actions and thread kinds.
 */
package app.chat.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import app.util3.LogHelper;

public class ChatNotification implements Serializable {
    private static final String TAG = "ChatNotification";

    /**
     * Declared long, but setType takes an int, which is widened on assignment.
     */
    @SerializedName("type")
    private long type;
    /**
     * Reachable only through setExpired; parseJson and toJson ignore it, as they ignore
     * threadType.
     */
    @SerializedName("expired")
    private long expired;
    @SerializedName("content")
    private String content;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    @SerializedName("target")
    private String target;

    @SerializedName("threadType")
    private int threadType;


    public ChatNotification() {
    }

    public ChatNotification(long type, String content, String title, String image, String target) {
        this.type = type;
        this.content = content;
        this.title = title;
        this.image = image;
        this.target = target;
    }

    /**
     * Null or empty input returns early and keeps the current values. Missing keys become "" for
     * strings and 0 for type, overwriting earlier values, and the image is read from the key img.
     * On a malformed string the JSONObject constructor throws before any field changes, and the
     * error is only logged.
     */
    public void parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            setTitle(jsonObject.optString("title"));
            setImage(jsonObject.optString("img"));
            setType(jsonObject.optInt("type"));
            setTarget(jsonObject.optString("target"));
            setContent(jsonObject.optString("content"));
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public String getContent() {
        return content;
    }

    public long getExpired() {
        return expired;
    }

    public String getImage() {
        return image;
    }

    public String getTarget() {
        return target;
    }

    public int getThreadType() {
        return threadType;
    }

    public String getTitle() {
        return title;
    }

    public long getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The pinned object's id (poll id, message id or link), kept in target so that toJson stores it.
     */
    public String getObjectId() {
        return target;
    }

    public void setObjectId(String objectId) {
        this.target = objectId;
    }

    /** Key of the pinned item; empty when the thread has nothing pinned. */
    public String getKey() {
        // Unlike getObjectId, never returns null: a null target becomes "".
        return target == null ? "" : target;
    }

    /**
     * Who made the pinned item (e.g. the poll creator's number), kept in title so that toJson
     * stores it.
     */
    public String getSender() {
        return title;
    }

    public void setSender(String sender) {
        this.title = sender;
    }

    /** The pin as stored with the thread (the toJson form; "" when nothing is pinned). */
    public String getPin() {
        return toJson();
    }

    /**
     * Returns "" unless both title and target are non-empty, so a pin needs a sender and an object
     * id; for example, a title with an empty target gives "". A null image or content is left out
     * of the output by JSONObject.put, and parseJson then reads it back as "".
     */
    public String toJson() {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(target)) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("img", image);
            jsonObject.put("type", type);
            jsonObject.put("target", target);
            jsonObject.put("content", content);
            return jsonObject.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return "";
        }
    }

    public enum NotificationType {
        TYPE_DEEPLINK(0),
        TYPE_MESSAGE(1),
        TYPE_SPECIAL_THREAD(2),
        TYPE_VOTE(3);
        public int VALUE;

        NotificationType(int value) {
            this.VALUE = value;
        }
    }

    /**
     * Pin is 1 and unpin is 0, the reverse of declaration order, so use VALUE rather than
     * ordinal().
     */
    public enum PinAction {
        ACTION_PIN(1),
        ACTION_UNPIN(0);
        public int VALUE;

        PinAction(int value) {
            this.VALUE = value;
        }
    }

    /**
     * Codes start at 1, so ordinal() is one less than VALUE.
     */
    public enum ThreadType {
        THREAD_CONTACT(1),
        THREAD_STRANGER(2),
        THREAD_GROUP(3);
        public int VALUE;

        ThreadType(int value) {
            this.VALUE = value;
        }
    }

}
