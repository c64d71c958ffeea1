package app.call.model;

/**
 * Base of the app's XMPP stanzas. Each kind writes its own XML in toXml; the connection sends it
 * as a Smack packet.
 */
public abstract class Packet extends org.jivesoftware.smack.packet.Packet {

    public abstract String toXml();

    public String getPacketId() {
        return getPacketID();
    }

    @Override
    public String toXML() {
        return toXml();
    }

    /** Escapes text for an XML attribute or element. */
    static String xmlEscape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /** Writes the id, to and from attributes of this stanza. */
    protected void appendAddressing(StringBuilder buf) {
        if (getPacketID() != null) {
            buf.append(" id=\"").append(xmlEscape(getPacketID())).append('"');
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(xmlEscape(getTo())).append('"');
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(xmlEscape(getFrom())).append('"');
        }
    }
}
