/*
 * writeTo wraps the real sink in a counting sink and lets the wrapped body write through it. It
 * posts progress to the dispatcher each time the whole percent changes. Each writeTo call starts
 * its own counter and clock.
 */
package fb;

import java.io.IOException;

import app.transfer.UploadQueue;
import app.transfer.UploadRequest;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps an upload body and reports the bytes written, the percentage and the speed to the upload
 * dispatcher as the body is sent.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final UploadRequest request;
    private final UploadQueue.UploadDispatcher dispatcher;

    public ProgressRequestBody(RequestBody body, UploadRequest request, UploadQueue.UploadDispatcher dispatcher) {
        this.body = body;
        this.request = request;
        this.dispatcher = dispatcher;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // An unknown length comes back as -1; any total of 0 or less keeps the percent at 0.
        final long total = contentLength();
        final long start = System.currentTimeMillis();
        Sink counting = new ForwardingSink(sink) {
            private long written;
            private int lastPercent = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                int percent = total > 0 ? (int) (written * 100 / total) : 0;
                // Posting only on a change gives about one report per percent; for example, 512000
                // of 2048000 bytes gives 25, posted once.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    // At least 1 ms avoids dividing by zero. Speed is in bytes per second; for
                    // example, 512000 bytes after 2000 ms gives 256000.
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    dispatcher.postProgress(request, written, total, percent, written * 1000 / elapsed);
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        body.writeTo(buffered);
        // Without the flush, bytes still held in the buffer would reach neither the counter nor
        // the request.
        buffered.flush();
    }
}
