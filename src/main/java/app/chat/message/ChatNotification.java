package app.chat.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import app.util3.LogHelper;

/**
 * Notification payload. parseJson and toJson use the key "img", while Gson uses "image". expired
 * and threadType are never part of the JSON handled here.
 */
public class ChatNotification implements Serializable {
    private static final String TAG = "ChatNotification";

    @SerializedName("type")
    private long type;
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

    /**
     * The arguments are in the order type, content, title, image, target.
     */
    public ChatNotification(long j, String str, String str2, String str3, String str4) {
        type = j;
        content = str;
        title = str2;
        image = str3;
        target = str4;
    }

    /**
     * Empty input leaves every field unchanged. Bad JSON is logged and may leave only some fields
     * set.
     */
    public void parseJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            setTitle(jSONObject.optString("title"));
            setImage(jSONObject.optString("img"));
            // Read as an int and widened, so type values above the int range cannot be read.
            setType(jSONObject.optInt("type"));
            setTarget(jSONObject.optString("target"));
            setContent(jSONObject.optString("content"));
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

    public void setContent(String str) {
        this.content = str;
    }

    public void setExpired(long j) {
        this.expired = j;
    }

    public void setImage(String str) {
        this.image = str;
    }

    public void setTarget(String str) {
        this.target = str;
    }

    public void setThreadType(int i) {
        this.threadType = i;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(int i) {
        this.type = (long) i;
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

    public String toJson() {
        // Without a title and a target this returns "" instead of JSON.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(target)) {
            return "";
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("title", title);
            // A null image is left out, because JSONObject.put removes the key for a null value.
            jSONObject.put("img", image);
            jSONObject.put("type", type);
            jSONObject.put("target", target);
            jSONObject.put("content", content);
            return jSONObject.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return "";
        }
    }

    /**
     * The VALUE numbers are what the type field carries, and they are not the same as the
     * ordinals.
     */
    public enum NotificationType {
        TYPE_DEEPLINK(0),
        TYPE_MESSAGE(1),
        TYPE_SPECIAL_THREAD(2),
        TYPE_VOTE(3);
        public int VALUE;

        NotificationType(int i) {
            this.VALUE = i;
        }
    }

    public enum PinAction {
        ACTION_PIN(1),
        ACTION_UNPIN(0);
        public int VALUE;

        PinAction(int i) {
            this.VALUE = i;
        }
    }

    /**
     * The numbers start at 1, so they do not line up with ThreadModel thread types.
     */
    public enum ThreadType {
        THREAD_CONTACT(1),
        THREAD_STRANGER(2),
        THREAD_GROUP(3);
        public int VALUE;

        ThreadType(int i) {
            this.VALUE = i;
        }
    }

}
