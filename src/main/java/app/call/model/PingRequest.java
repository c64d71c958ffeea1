package app.call.model;

/**
 * XMPP ping (XEP-0199) to keep the connection alive and check the server answers.
 */
public class PingRequest extends IqPacket {

    public PingRequest() {
    }

    public PingRequest(PacketType type) {
        setType(type);
    }

    @Override
    public String getChildElementXml() {
        return getType() == PacketType.GET ? "<ping xmlns=\"urn:xmpp:ping\"/>" : "";
    }
}
