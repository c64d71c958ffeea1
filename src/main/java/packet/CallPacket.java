/*
 * A call signalling message that carries a VoIP flag, a session time and optional call data, and
 * writes them as a call element placed inside the message XML that the parent class produces.
 */
package packet;

import app.call.model.CallMessageHandler;

/**
 * A call signalling message (call_in / call_out event) with the data of the call.
 */
public class CallPacket extends CallMessageHandler {

    private int voipFlag;
    private long sessionTime;
    private String callData;

    public void setVoipFlag(int voipFlag) {
        this.voipFlag = voipFlag;
    }

    public int getVoipFlag() {
        return voipFlag;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public void setCallData(String callData) {
        this.callData = callData;
    }

    public String getCallData() {
        return callData;
    }

    @Override
    public String toXml() {
        String message = super.toXml();
        StringBuilder extra = new StringBuilder("<call voip=\"").append(voipFlag)
                .append("\" session=\"").append(sessionTime).append("\">");
        // Ampersand is escaped first so the entities added next are not escaped twice; for example
        // "a<b&c" becomes "a&lt;b&amp;c".
        if (callData != null) {
            extra.append(callData.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        extra.append("</call>");
        // If the parent XML has no closing message tag, it is returned without the call element.
        int end = message.lastIndexOf("</message>");
        return end < 0 ? message : message.substring(0, end) + extra + "</message>";
    }
}
