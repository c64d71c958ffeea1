/*
 * Streams a file as an OkHttp request body and reports the upload percentage to a ResponseCallback
 * on the main thread. writeTo, run by OkHttp while sending, copies the file to the sink and
 * updates the shared progress field. A main-looper Handler created in the constructor samples that
 * field and forwards it, with the task id and total, to ProgressCallback listeners. Polling stops
 * once progress reaches 100 or detach is called.
 */
package app.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import http.ProgressCallback;
import http.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final int taskId;
    private Handler progressHandler;
    private ResponseCallback listener;
    /**
     * Percentage from 0 to 100, written by writeTo and read by the handler on the main thread.
     */
    private int progress;
    private final int total;
    private String timestamp;

    public ProgressRequestBody(File file, ResponseCallback listener, int taskId, int total) {
        this.file = file;
        this.listener = listener;
        this.taskId = taskId;
        progress = 0;
        this.total = total;
        timestamp = String.valueOf(System.currentTimeMillis());
        // Without a listener no polling starts. onProgress is called only when the listener also
        // implements ProgressCallback.
        if (this.listener != null) {
            // Reports the upload progress every 800 ms until it reaches 100%
            progressHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            if (ProgressRequestBody.this.listener instanceof ProgressCallback) {
                                ((ProgressCallback) ProgressRequestBody.this.listener).onProgress(taskId, total, progress);
                            }
                            // Reaching 100 drops the handler, so nothing more is reported even if
                            // writeTo runs again.
                            if (progress >= 100) {
                                progressHandler.removeMessages(100);
                                progressHandler = null;
                            } else {
                                progressHandler.sendEmptyMessageDelayed(100, 800L);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            progressHandler.sendEmptyMessage(100);
        }
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    /**
     * Removes pending polls and the listener so no later callback reaches it; a second call
     * changes nothing further.
     */
    public void detach(){
        if (progressHandler != null) {
            progressHandler.removeMessages(100);
            progressHandler = null;
        }
        listener = null;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long totalSize = contentLength();
        long uploaded = 0;
        int read;
        byte[] buffer = new byte[2048];
        FileInputStream inputStream = new FileInputStream(file);
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Computed in long arithmetic and truncated. For a 5000-byte file, 2048 bytes
                // gives 40, 4096 gives 81 and the last chunk gives 100.
                progress = (int) (100 * uploaded / totalSize);
            }
        } finally {
            inputStream.close();
        }
    }
}
