package app.call.model;

/**
 * A message stanza received from a one-to-one conversation; listeners match it by class.
 */
public class ChatPacketFilter extends CallMessageHandler {
}
