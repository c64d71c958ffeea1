package app.call.model;

/**
 * A message stanza received from a group (muc) conversation; listeners match it by class.
 */
public class GroupPacketFilter extends CallMessageHandler {
}
