package app.chat;

/**
 * An SMS received while the user allows replying to SMS from the app: who sent it, what it says
 * and when it came.
 */
public class SmsEvent {

    private final String address;
    private final String content;
    private final long time;

    public SmsEvent(String address, String content) {
        this.address = address;
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
