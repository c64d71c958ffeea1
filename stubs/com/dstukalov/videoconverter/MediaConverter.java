// Stand-in for com.dstukalov:VideoConverter (not served by Maven Central): not the real library.
// This one does not re-encode: it copies the audio and video samples of the chosen time range
// into a new MP4 (MediaExtractor + MediaMuxer). Resolution, codec and bitrates are kept as
// requested but the streams keep the source's encoding.
package com.dstukalov.videoconverter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaConverter {
    public interface Listener {
        /** @return true to stop the conversion */
        boolean onProgress(int percent);
    }

    private File input;
    private File output;
    private long timeFromMs;
    private long timeToMs = -1;
    private int videoResolution;
    private String videoCodec = MediaFormat.MIMETYPE_VIDEO_AVC;
    private int videoBitrate;
    private int audioBitrate;
    private Listener listener;

    public void setInput(File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        input = file;
    }

    public void setOutput(File file) {
        output = file;
    }

    public void setTimeRange(long fromMs, long toMs) {
        timeFromMs = fromMs;
        timeToMs = toMs;
    }

    /**
     * This setter, like the codec and bitrate setters, only stores its value, and convert in this
     * stub never reads any of them; the library re-encodes the output with them.
     */
    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setVideoCodec(String codec) {
        videoCodec = codec;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setAudioBitrate(int bitrate) {
        audioBitrate = bitrate;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void convert() throws BadMediaException, IOException, MediaConversionException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            try {
                extractor.setDataSource(input.getAbsolutePath());
            } catch (IOException e) {
                throw new BadMediaException("Cannot read " + input + ": " + e.getMessage());
            }
            int trackCount = extractor.getTrackCount();
            if (trackCount == 0) {
                throw new BadMediaException("No track in " + input);
            }
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] map = new int[trackCount];
            int maxSize = 1024 * 1024;
            long durationUs = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                map[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    map[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                    }
                }
            }
            long startUs = timeFromMs * 1000;
            long endUs = timeToMs > 0 ? timeToMs * 1000 : durationUs;
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastPercent = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                if (endUs > 0 && time > endUs) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                if (track >= 0 && map[track] >= 0) {
                    info.presentationTimeUs = Math.max(0, time - startUs);
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(map[track], buffer, info);
                }
                extractor.advance();
                long span = endUs - startUs;
                int percent = span > 0 ? (int) Math.min(100, (time - startUs) * 100 / span) : 0;
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    if (listener.onProgress(percent)) {
                        break;
                    }
                }
            }
            muxer.stop();
            if (listener != null) {
                listener.onProgress(100);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new MediaConversionException("Conversion failed", e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }
}
