/*
 * Holds packet, byte and concealment counters for one call. toSummary() packs all five into one
 * colon-separated line, while toString() shows only the two byte counts.
 */
package app.model.call;

public class CallStats {

    private long bytesReceivedAudio;
    private long bytesReceivedVideo;
    private long callPacketsLost;
    private long callPacketsReceived;
    private int concealedAudio;

    public CallStats() {
    }

    /**
     * The parameter order differs from the toSummary() order: byte counts come first here, packet
     * counts first there.
     */
    public CallStats(long bytesReceivedAudio, long bytesReceivedVideo, long callPacketsReceived, long callPacketsLost, int concealedAudio) {
        this.bytesReceivedAudio = bytesReceivedAudio;
        this.bytesReceivedVideo = bytesReceivedVideo;
        this.concealedAudio = concealedAudio;
        this.callPacketsReceived = callPacketsReceived;
        this.callPacketsLost = callPacketsLost;
    }

    /**
     * Fixed order: packets received, packets lost, audio bytes, video bytes, concealed audio; for
     * example 1200:15:48000:900000:3.
     */
    public String toSummary() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.callPacketsReceived).append(":");
        sb.append(this.callPacketsLost).append(":");
        sb.append(this.bytesReceivedAudio).append(":");
        sb.append(this.bytesReceivedVideo).append(":");
        sb.append(this.concealedAudio);
        return sb.toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("bytesReceivedAudio: ").append(bytesReceivedAudio).append(" ");
        sb.append("bytesReceivedVideo: ").append(bytesReceivedVideo);
        return sb.toString();
    }
}
