package app.chat.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.call.model.CallMessageHandler.ChatEventType;
import app.util3.LogHelper;

/**
 * Reply metadata. body also holds the attachment list as JSON, which is decoded lazily.
 */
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
     * Any field missing from the JSON becomes null, not "". On bad input the fields already parsed
     * are kept.
     */
    public void parseJson(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            setSubTypeFromString(jSONObject.optString("subtype"));
            setMember(jSONObject.optString("member", null));
            setBody(jSONObject.optString("body", null));
            setLink(jSONObject.optString("link", null));
            setFilePath(jSONObject.optString("filePath", null));
            setMsgId(jSONObject.optString("msgId", null));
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
     * Decodes body once and caches the result. It returns an empty list when body is null. Gson
     * can return null for an empty body, and that null is then cached.
     */
    public ArrayList<MediaAttachment> getAttachments() {
        if (this.attachments == null) {
            if (this.body == null) {
                this.attachments = new ArrayList();
            } else {
                this.attachments = (ArrayList) new Gson().fromJson(this.body, new TypeToken<ArrayList<MediaAttachment>>() {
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

    public boolean hasMedia() {
        // Needs a member, plus either a link or attachments that are already decoded. It does not
        // decode attachments itself.
        return !TextUtils.isEmpty(this.member) && (!TextUtils.isEmpty(this.link) || this.attachments != null);
    }

    public boolean isComplete() {
        return !TextUtils.isEmpty(member) && !TextUtils.isEmpty(body);
    }

    public void setBody(String str) {
        this.body = str;
    }

    public void setFilePath(String str) {
        this.filePath = str;
    }

    public void setAttachments(ArrayList<MediaAttachment> arrayList) {
        this.attachments = arrayList;
    }

    public void setLink(String str) {
        this.link = str;
    }

    public void setMember(String str) {
        this.member = str;
    }

    public void setMsgId(String str) {
        this.msgId = str;
    }

    public void setSubType(ChatEventType chatEventType) {
        this.subType = chatEventType;
    }

    public void setPrivate(boolean z) {
        this.isPrivate = z;
    }

    public String toString() {
        return "ReplyMessage member: " + this.member + " subType: " + this.subType + " body: " + this.body + " imglink: " + this.link + " msgId: " + this.msgId;
    }

    public void setSubTypeFromString(String str) {
        this.subType = ChatEventType.fromString(str);
    }

    /**
     * A null subType throws here, the error is caught, and the method returns null. The same
     * happens in toJsonWithoutFilePath.
     */
    public String toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("subtype", this.subType.toString());
            jSONObject.put("member", this.member);
            jSONObject.put("body", this.body);
            jSONObject.put("link", this.link);
            jSONObject.put("filePath", this.filePath);
            jSONObject.put("msgId", this.msgId);
            return jSONObject.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    public String toJsonWithoutFilePath() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("subtype", this.subType.toString());
            jSONObject.put("member", this.member);
            jSONObject.put("body", this.body);
            jSONObject.put("link", this.link);
            jSONObject.put("msgId", this.msgId);
            return jSONObject.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Unlike getAttachments, this always decodes again and overwrites the cached list. An empty
     * body leaves the list as it was.
     */
    public void parseAttachments() {
        if (this.body != null && !this.body.isEmpty()) {
            this.attachments = (ArrayList) new Gson().fromJson(this.body, new TypeToken<ArrayList<MediaAttachment>>() {
            }.getType());
        }
    }
}
