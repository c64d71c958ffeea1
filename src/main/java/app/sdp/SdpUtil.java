package app.sdp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits of a session description before it is sent.
 */
public final class SdpUtil {

    private SdpUtil() {
    }

    /**
     * Moves the payload types of the given codec to the front of the audio (or video) m-line so
     * the other side picks it first. The SDP is returned unchanged when it has no such m-line or
     * the codec is not offered.
     */
    public static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        if (sdpDescription == null || codec == null) return sdpDescription;
        final String[] lines = sdpDescription.split("\r\n");
        final String mediaPrefix = isAudio ? "m=audio " : "m=video ";
        int mLineIndex = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(mediaPrefix)) {
                mLineIndex = i;
                break;
            }
        }
        if (mLineIndex == -1) return sdpDescription;
        final List<String> codecPayloadTypes = new ArrayList<>();
        final Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+[\r]?$");
        for (String line : lines) {
            Matcher matcher = codecPattern.matcher(line);
            if (matcher.matches()) {
                codecPayloadTypes.add(matcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) return sdpDescription;
        final String[] parts = lines[mLineIndex].split(" ");
        if (parts.length <= 3) return sdpDescription;
        // m=<media> <port> <proto> <fmt> ...: header first, then the codec's types, then the rest.
        StringBuilder mLine = new StringBuilder();
        mLine.append(parts[0]).append(' ').append(parts[1]).append(' ').append(parts[2]);
        for (String type : codecPayloadTypes) {
            mLine.append(' ').append(type);
        }
        for (int i = 3; i < parts.length; i++) {
            if (!codecPayloadTypes.contains(parts[i])) {
                mLine.append(' ').append(parts[i]);
            }
        }
        lines[mLineIndex] = mLine.toString();
        StringBuilder result = new StringBuilder();
        for (String line : lines) {
            result.append(line).append("\r\n");
        }
        return result.toString();
    }
}
