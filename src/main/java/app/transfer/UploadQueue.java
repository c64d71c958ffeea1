/*
 * Runs uploads one at a time on a single daemon background thread and delivers their callbacks on
 * the main thread. enqueue numbers each request, records it in pendingRequests and puts it on a
 * bounded FIFO queue, then wakes the thread. runLoop takes requests in arrival order and passes
 * each to one Uploader while holding its lock; this matters because the Uploader keeps per-upload
 * state in fields. UploadDispatcher, which the Uploader is given, posts start, progress, success
 * and error callbacks through a main-looper Handler and drops finished requests from
 * pendingRequests.
 */
package app.transfer;

import android.os.Handler;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

import dd.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadQueue {
    private static final String TAG = "UploadQueue";

    /**
     * Capacity 1000 with fair ordering of blocked threads. put blocks once the queue is full, and
     * priority plays no part in the order.
     */
    private final BlockingQueue<UploadRequest> queue;

    /**
     * Unfinished uploads, guarded by their own monitor because the caller's thread, the main
     * thread and cancelForItem all touch the set. Requests use identity equality, so each request
     * object is held once.
     */
    private final Set<UploadRequest> pendingRequests = new HashSet<UploadRequest>();

    private boolean quit;

    private Thread uploadThread;

    private final ApplicationController app;

    private Uploader uploader;
    private UploadDispatcher dispatcher;
    private final AtomicInteger requestCounter = new AtomicInteger();

    public UploadQueue(ApplicationController app) {
        this.app = app;
        queue = new ArrayBlockingQueue<UploadRequest>(1000, true);
        initThread();
    }

    private int nextId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Returns the next request, or null only once quit is true. Emptiness is rechecked under the
     * queue monitor before waiting, so a put and notifyAll from enqueue cannot slip in unseen.
     * Interrupts are ignored and polling resumes.
     */
    private UploadRequest takeRequest() {
        UploadRequest data = null;
        while (!quit) {
            try {
                data = queue.poll();
                if (data != null) {
                    break;
                } else {
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            queue.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        return data;
    }

    private void runLoop(Thread thread) {

        try {
            // The identity check ends this loop if uploadThread is ever replaced by another
            // thread.
            while (!quit && uploadThread != null && uploadThread == thread) {
                UploadRequest request = takeRequest();
                if (request != null) {
                    // The Uploader keeps the current upload's file, names and boundary in fields,
                    // so calls into it must not overlap.
                    synchronized (uploader) {
                        uploader.upload(request);
                    }
                }
            }
            Logger.i(TAG, "upload thread is died");
            queue.clear();
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

    }

    public void enqueue(UploadRequest request) {
        if (request == null) {
            return;
        }
        if (!quit) {
            try {
                request.setSequence(nextId());
                synchronized (pendingRequests) {
                    pendingRequests.add(request);
                }
                // Inserting and notifying under the same monitor that takeRequest waits on
                // guarantees the waiting thread sees the new request.
                synchronized (queue) {
                    queue.put(request);
                    queue.notifyAll();
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Cancels only the first pending request whose ChatMessage2 tag has the same position, and
     * removes it from the set at once. The loop ends right after the removal, before the
     * iterator's next call, which would otherwise fail on the changed set. If the Uploader then
     * reaches a cancellation check, it still posts error 1008; that removal finds nothing.
     */
    public void cancelForItem(ChatMessage2 message){
        synchronized (pendingRequests){
            Iterator<UploadRequest> iterator = pendingRequests.iterator();
            boolean hasRemove = false;
            while (iterator.hasNext() && !hasRemove){
                UploadRequest request = iterator.next();
                Object tag = request.getTag();
                if(tag instanceof ChatMessage2 && ((ChatMessage2) tag).getPosition() == message.getPosition()){
                    request.cancel();
                    pendingRequests.remove(request);
                    hasRemove = true;
                }
            }
        }
    }

    /**
     * The dispatcher is created first because the Uploader needs it. The thread runs at background
     * priority and as a daemon.
     */
    protected void initThread() {
        quit = false;
        dispatcher = new UploadDispatcher(new Handler(Looper.getMainLooper()));
        uploader = new Uploader(app, dispatcher);
        uploadThread = new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runLoop(this);
            }
        };
        uploadThread.setName("Upload queue");
        uploadThread.setDaemon(true);
        startThread();
    }

    /**
     * Starts the thread only if it is not running. A Thread that has already ended would throw
     * IllegalThreadStateException on start.
     */
    public void startThread() {
        if (uploadThread.isAlive()) {
            Logger.i(TAG, "Return by writeThread existed");
            return;
        } else {
            uploadThread.start();
            return;
        }
    }

    /**
     * Every callback is posted to the given Handler, which initThread binds to the main looper, so
     * listeners always run on the main thread.
     */
    public class UploadDispatcher {
        private final Executor executor;

        public UploadDispatcher(final Handler handler) {

            executor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }

        /**
         * Start does not touch pendingRequests; the request stays pending until success or error.
         */
        public void postStart(final UploadRequest request) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (request.getListener() != null) {
                        request.getListener().onStart(request);
                    }
                }
            });
        }

        /**
         * The request is removed from pendingRequests before the listener runs, so a cancel issued
         * from the callback no longer finds it.
         */
        public void postSuccess(final UploadRequest request, final String results) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }
                    if (request.getListener() != null) {
                        request.getListener().onSuccess(request, results);
                    }
                }
            });
        }

        public void postError(final UploadRequest request, final int errorCode, final String errorMessage) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }
                    if (request.getListener() != null) {
                        request.getListener().onError(request, errorCode, errorMessage);
                    }
                }
            });
        }

        /**
         * Progress leaves pendingRequests unchanged because the upload is still in flight.
         */
        public void postProgress(final UploadRequest request, final long uploadedBytes, final long totalBytes, final int percentage, final long speedBPerS) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (request.getListener() != null) {
                        request.getListener().onProgress(request, uploadedBytes, totalBytes, percentage, speedBPerS);
                    }
                }
            });
        }
    }
}
