package app.chat.message;

/**
 * The text of one stored message with its row id, as read and written in encryption batches.
 */
public class MessageContent {

    private final int id;
    private String content;

    public MessageContent(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
