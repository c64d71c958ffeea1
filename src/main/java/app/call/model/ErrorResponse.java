package app.call.model;

/**
 * The server's answer to an SMS request (tag "sms.reeng"): a result or an error with its text.
 */
public class ErrorResponse extends IqPacket {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getChildElementXml() {
        return message == null ? "" : "<sms xmlns=\"sms.reeng\">" + xmlEscape(message) + "</sms>";
    }
}
