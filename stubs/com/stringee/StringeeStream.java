// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

import android.content.Context;

import org.webrtc.SurfaceViewRenderer;

/** A local or remote media stream; the stand-in carries no media. */
public class StringeeStream {
    private SurfaceViewRenderer renderer;

    public SurfaceViewRenderer getSurfaceViewRenderer(Context context) {
        if (renderer == null) {
            renderer = new SurfaceViewRenderer(context);
        }
        return renderer;
    }

    public static class StringeeAudioStats {
        public double timeStamp;
        public long audioBytesReceived;
        public long videoBytesReceived;
        public long audioBytesSent;
        public long videoBytesSent;
    }
}
