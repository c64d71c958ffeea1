/*
 * Builds an IQ request whose child is a query element. It writes the namespace, then each
 * attribute, then each parameter as a child element named by its key with the escaped value as
 * text. Both maps are LinkedHashMaps, so the output follows the order of the addParam and
 * setAttribute calls.
 */
package app.call.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An IQ request to the app server: a query element in a namespace with name/value parameters
 * (as child elements) and attributes.
 */
public class IqRequest extends IqPacket {

    private final String namespace;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

    public IqRequest() {
        // The no-argument constructor uses this default namespace.
        this("reeng:iq:request");
    }

    public IqRequest(String namespace) {
        this.namespace = namespace;
    }

    public void addParam(String name, String value) {
        // Adding a name again replaces its value but keeps the position of its first addition.
        params.put(name, value);
    }

    public String getParam(String name) {
        return params.get(name);
    }

    /**
     * Returns the live map, so changes made through it show up in the next serialization.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setPacketType(PacketType type) {
        setType(type);
    }

    @Override
    public String getChildElementXml() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"").append(xmlEscape(namespace)).append('"');
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            buf.append(' ').append(a.getKey()).append("=\"").append(xmlEscape(a.getValue())).append('"');
        }
        buf.append('>');
        for (Map.Entry<String, String> p : params.entrySet()) {
            // For example, addParam("a", "1") yields <a>1</a> inside the query.
            buf.append('<').append(p.getKey()).append('>').append(xmlEscape(p.getValue()))
                    .append("</").append(p.getKey()).append('>');
        }
        return buf.append("</query>").toString();
    }
}
