/*
 * Quoted-message data for a reply: who sent the original, its body, a link, a file path, the
 * original id and an event subtype. It is saved as JSON with toJson and read back with parseJson.
 * When the body holds a JSON array of media attachments, getAttachments or parseAttachments turn
 * it into MediaAttachment objects with Gson, and hasMedia depends on that list having been built.
 * toJson writes neither isPrivate nor the attachment list.
 */
package app.chat.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.call.model.CallMessageHandler.ChatEventType;
import app.util3.LogHelper;

public class ReplyMessage implements Serializable {
    private static final String TAG;
    private ArrayList<MediaAttachment> attachments;
    private String body;
    private String filePath;
    private boolean isPrivate;
    private String link;
    private String member;
    private String msgId;
    private ChatEventType subType;

    static {
        TAG = "ReplyMessage";
    }

    /**
     * Missing keys set fields to null, except subtype, which reads "" and passes it to
     * ChatEventType.fromString. A parse failure is logged and leaves all fields as they were,
     * since the JSONObject constructor fails before any setter runs.
     */
    public void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            setSubTypeFromString(jsonObject.optString("subtype"));
            setMember(jsonObject.optString("member", null));
            setBody(jsonObject.optString("body", null));
            setLink(jsonObject.optString("link", null));
            setFilePath(jsonObject.optString("filePath", null));
            setMsgId(jsonObject.optString("msgId", null));
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public String getBody() {
        return this.body;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Parses the body once with Gson and caches the list, so later body changes are not seen until
     * setAttachments or parseAttachments. A null body caches an empty list. An empty body makes
     * Gson return null, so null is returned and parsing repeats on the next call. Malformed JSON
     * throws from Gson and is not caught here.
     */
    public ArrayList<MediaAttachment> getAttachments() {
        if (this.attachments == null) {
            if (this.body == null) {
                this.attachments = new ArrayList();
            } else {
                this.attachments = new Gson().fromJson(this.body, new TypeToken<ArrayList<MediaAttachment>>() {
                }.getType());
            }
        }
        return this.attachments;
    }

    public String getLink() {
        return this.link;
    }

    public String getMember() {
        return this.member;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public ChatEventType getSubType() {
        return this.subType;
    }

    public boolean isPrivate() {
        return this.isPrivate;
    }

    /**
     * Needs a member and either a non-empty link or a non-null attachment list. The list is
     * non-null only after getAttachments, parseAttachments or setAttachments, so call one of them
     * first when the media sits in the body.
     */
    public boolean hasMedia() {
        return !TextUtils.isEmpty(this.member) && (!TextUtils.isEmpty(this.link) || this.attachments != null);
    }

    public boolean isComplete() {
        return !TextUtils.isEmpty(member) && !TextUtils.isEmpty(body);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAttachments(ArrayList<MediaAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSubType(ChatEventType subType) {
        this.subType = subType;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String toString() {
        return "ReplyMessage member: " + this.member + " subType: " + this.subType + " body: " + this.body + " imglink: " + this.link + " msgId: " + this.msgId;
    }

    public void setSubTypeFromString(String subType) {
        this.subType = ChatEventType.fromString(subType);
    }

    /**
     * A null subType makes toString throw inside the try, so the method logs and returns null.
     * Null fields are left out of the JSON, and parseJson reads them back as null.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subtype", this.subType.toString());
            jsonObject.put("member", this.member);
            jsonObject.put("body", this.body);
            jsonObject.put("link", this.link);
            jsonObject.put("filePath", this.filePath);
            jsonObject.put("msgId", this.msgId);
            return jsonObject.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Same output as toJson without the filePath key, so parsing it leaves filePath null.
     */
    public String toJsonWithoutFilePath() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subtype", this.subType.toString());
            jsonObject.put("member", this.member);
            jsonObject.put("body", this.body);
            jsonObject.put("link", this.link);
            jsonObject.put("msgId", this.msgId);
            return jsonObject.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Unlike getAttachments, this re-parses on every call, and it does nothing for a null or empty
     * body, keeping any earlier list.
     */
    public void parseAttachments() {
        if (this.body != null && !this.body.isEmpty()) {
            this.attachments = new Gson().fromJson(this.body, new TypeToken<ArrayList<MediaAttachment>>() {
            }.getType());
        }
    }
}
