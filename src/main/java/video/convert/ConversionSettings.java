/*
 * Serializable holder for conversion parameters: width, height, frame rate, codec, and audio and
 * video bitrates. The class has setters only and does no checking, so any value, including zero or
 * a negative number, is stored as given.
 */
package video.convert;

import java.io.Serializable;

public class ConversionSettings implements Serializable {
    private int audioBitrate;
    private int width;
    private int frameRate;
    private int videoBitrate;
    private String codec;
    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }
}
