/*
 * Holds a stanza error's code, condition name and text, and writes them back as an error element
 * with the condition as an empty child in the stanzas namespace and the text escaped.
 */
package app.call.model;

/**
 * The error element of a refused stanza: its code and condition.
 */
public class XmppError {

    /**
     * Each constant keeps its wire name, which toString returns, so it can be passed as the
     * condition string.
     */
    public enum ErrorCondition {
        CLIENT_LOCKED("client-locked"), NOT_AUTHORIZED("not-authorized"), BAD_REQUEST("bad-request"),
        CONFLICT("conflict"), INTERNAL_SERVER_ERROR("internal-server-error"), ITEM_NOT_FOUND("item-not-found");

        private final String value;

        ErrorCondition(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final int code;
    private final String condition;
    private final String message;

    public XmppError(int code, String condition, String message) {
        this.code = code;
        this.condition = condition;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getCondition() {
        return condition;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The condition and text are left out when null, so new XmppError(400, "bad-request", null)
     * gives <error code="400"><bad-request xmlns="urn:ietf:params:xml:ns:xmpp-stanzas"/></error>.
     */
    public String toXml() {
        StringBuilder buf = new StringBuilder("<error code=\"").append(code).append("\">");
        if (condition != null) {
            buf.append('<').append(condition).append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>");
        }
        if (message != null) {
            buf.append("<text>").append(Packet.xmlEscape(message)).append("</text>");
        }
        return buf.append("</error>").toString();
    }
}
