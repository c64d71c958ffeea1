/*
 * Gson-mapped summary of a thread: id, type, jid, name, avatar, last content, stranger id and
 * timestamp, with plain getters and setters and no checks.
 */
package app.chat.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThreadSummary implements Serializable {
    private static final String TAG = ActionCard.class.getSimpleName();

    /**
     * Numeric fields default to 0 when the payload lacks the key.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("thread_type")
    private int threadType;

    /**
     * String fields start as "", and a payload missing the key leaves "" because Gson runs the
     * implicit no-argument constructor and its initializers. An explicit JSON null still sets the
     * field to null.
     */
    @SerializedName("thread_jid")
    private String threadJid = "";

    @SerializedName("thread_name")
    private String threadName = "";

    @SerializedName("thread_avatar")
    private String threadAvatar = "";

    @SerializedName("content")
    private String content = "";

    @SerializedName("stranger_id")
    private String strangerId = "";

    @SerializedName("timestamp")
    private long timestamp;

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getStrangerId() {
        return strangerId;
    }

    public String getThreadAvatar() {
        return threadAvatar;
    }

    public String getThreadJid() {
        return threadJid;
    }

    public String getThreadName() {
        return threadName;
    }

    public int getThreadType() {
        return threadType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStrangerId(String strangerId) {
        this.strangerId = strangerId;
    }

    public void setThreadAvatar(String threadAvatar) {
        this.threadAvatar = threadAvatar;
    }

    public void setThreadJid(String threadJid) {
        this.threadJid = threadJid;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
