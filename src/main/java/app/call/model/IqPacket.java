/*
 * Serializes an IQ stanza. toXml writes the addressing from Packet, then the type attribute, then
 * whatever child element a subclass returns from getChildElementXml. The type starts as get and
 * can never become null, because setType maps null back to get.
 */
package app.call.model;

/**
 * An IQ stanza: a request (get/set) or its answer (result/error) with one child element.
 */
public class IqPacket extends Packet {

    public enum PacketType {
        /**
         * REQUEST is written as type="request", alongside the four usual IQ types.
         */
        GET("get"), SET("set"), RESULT("result"), ERROR("error"), REQUEST("request");

        private final String value;

        PacketType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches the wire value ignoring case, so "RESULT" gives RESULT. Null or unknown input
         * falls through the loop and returns null.
         */
        public static PacketType fromString(String value) {
            for (PacketType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private PacketType type = PacketType.GET;

    public PacketType getType() {
        return type;
    }

    public void setType(PacketType type) {
        this.type = type == null ? PacketType.GET : type;
    }

    /** The child element; none by default. */
    public String getChildElementXml() {
        return "";
    }

    @Override
    public String toXml() {
        StringBuilder buf = new StringBuilder("<iq");
        appendAddressing(buf);
        buf.append(" type=\"").append(type.getValue()).append("\">");
        buf.append(getChildElementXml());
        buf.append("</iq>");
        return buf.toString();
    }
}
