package app.call.model;

/**
 * An IQ of type error the server sends back for a refused request.
 */
public class ErrorIq extends IqPacket {

    private XmppError error;

    public ErrorIq() {
        setType(PacketType.ERROR);
    }

    public XmppError getXmppError() {
        return error;
    }

    public void setXmppError(XmppError error) {
        this.error = error;
    }

    @Override
    public String getChildElementXml() {
        return error == null ? "" : error.toXml();
    }
}
