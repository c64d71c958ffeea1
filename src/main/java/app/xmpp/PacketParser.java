/*
 * Builds a ContentPacket from one message element, with the parser on its start tag. The id, from,
 * to and type attributes are read first. Then every start tag inside the element is matched by
 * name and its text or attributes are copied in. The scan stops at the element's own end tag or at
 * the end of the document, leaving the parser on that end tag.
 */
package app.xmpp;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import app.call.model.CallMessageHandler;

/**
 * Reads a message stanza (the parser stands on its start tag) into a packet: id, addresses,
 * conversation type, event type, text, content kind, media link, paging cursor and time.
 */
public final class PacketParser {

    private PacketParser() {
    }

    public static Object parseMessage(XmlPullParser parser, CallMessageHandler.ChatEventType eventType,
                                      String external, String subtype) throws XmlPullParserException, IOException {
        PacketBuilder.ContentPacket packet = new PacketBuilder.ContentPacket();
        packet.setPacketId(parser.getAttributeValue("", "id"));
        packet.setFrom(parser.getAttributeValue("", "from"));
        packet.setReceiver(parser.getAttributeValue("", "to"));
        // valueOf needs an exact constant name, case included, so an unknown name falls back to
        // normal; a missing or empty attribute leaves the type unset.
        String type = parser.getAttributeValue("", "type");
        if (!TextUtils.isEmpty(type)) {
            try {
                packet.setType(CallMessageHandler.CallMessageCallback.valueOf(type));
            } catch (IllegalArgumentException e) {
                packet.setType(CallMessageHandler.CallMessageCallback.normal);
            }
        }
        packet.setEventType(eventType);
        // The start tag's depth marks the end: an end tag at this depth closes the message, while
        // deeper end tags, such as that of body, are passed over. Descendants at any depth are
        // matched, so a later element of the same name overwrites an earlier one.
        int depth = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth) && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("body".equals(name)) {
                    packet.setBody(parser.nextText());
                } else if ("content_type".equals(name)) {
                    packet.setContentType(parser.nextText());
                } else if ("media".equals(name)) {
                    packet.setMediaUrl(parser.nextText());
                } else if ("timestamp".equals(name)) {
                    try {
                        // Whitespace around the number is allowed, but any other non-numeric text
                        // gives 0.
                        packet.setTimestamp(Long.parseLong(parser.nextText().trim()));
                    } catch (NumberFormatException e) {
                        packet.setTimestamp(0);
                    }
                } else if ("cursor".equals(name)) {
                    // The attributes are read before nextText, which moves the parser off the
                    // start tag.
                    String limit = parser.getAttributeValue("", "limit");
                    String offset = parser.getAttributeValue("", "offset");
                    packet.setCursor(parser.nextText());
                    try {
                        if (limit != null) {
                            packet.setLimit(Integer.parseInt(limit));
                        }
                        if (offset != null) {
                            packet.setOffset(Integer.parseInt(offset));
                        }
                    } catch (NumberFormatException e) {
                        packet.setLimit(0);
                    }
                } else if ("group".equals(name)) {
                    // Only the id attribute is read here; the loop then goes on into the children
                    // of group.
                    packet.setGroupId(parser.getAttributeValue("", "id"));
                }
            }
            event = parser.next();
        }
        return packet;
    }
}
