/*
 * Runs downloads one at a time on a single daemon background thread and reports their outcome on
 * the main thread. enqueue numbers each request, records it in pendingRequests and puts it on a
 * bounded FIFO queue, then wakes the thread. runLoop takes requests in arrival order and hands
 * each to one DownloadTask while holding its lock. ResponseDispatcher posts callbacks through a
 * main-looper Handler and removes finished requests from pendingRequests, so cancelForItem only
 * scans unfinished ones. The queue is FIFO, so request priority does not change the order.
 */
package app.transfer;

import android.os.Handler;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

import dd.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadQueue {
    private static final String TAG = "DownloadQueue";

    /**
     * Capacity 1000 with fair ordering of blocked threads; put blocks the caller once 1000
     * requests are waiting.
     */
    private final BlockingQueue<DownloadRequest> queue;

    /**
     * Requests enqueued and not yet completed or failed. It is guarded by its own monitor because
     * the caller's thread adds to it, the main thread removes from it and cancelForItem iterates
     * it.
     */
    private final Set<DownloadRequest> pendingRequests = new HashSet<DownloadRequest>();

    /**
     * Both loops stop once this is true; initThread resets it to false.
     */
    private boolean quit;

    private Thread downloadThread;

    private final ApplicationController app;

    private DownloadTask worker;
    private ResponseDispatcher dispatcher;
    /**
     * Starts at 0, so the first request gets sequence 1.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();

    public DownloadQueue(ApplicationController app) {
        this.app = app;
        queue = new ArrayBlockingQueue<DownloadRequest>(1000, true);
        initThread();
    }

    private int nextId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Returns the next request, or null only once quit is true. poll does not block; on an empty
     * queue the thread waits on the queue monitor. It rechecks emptiness under that lock first, so
     * a put and notifyAll from enqueue that land between poll and wait are not missed. Interrupts
     * are ignored and the loop polls again.
     */
    private DownloadRequest takeRequest() {
        DownloadRequest data = null;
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
            // The identity check stops this loop if downloadThread is ever replaced by another
            // thread.
            while (!quit && downloadThread != null && downloadThread == thread) {
                DownloadRequest request = takeRequest();
                if (request != null) {
                    // Holding the worker's lock serializes start calls with any other code that
                    // locks the same DownloadTask.
                    synchronized (worker) {
                        worker.start(request);
                    }
                }
            }
            Logger.i(TAG, "download thread is died");
            queue.clear();
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

    }

    public void enqueue(DownloadRequest request) {
        if (request == null) {
            return;
        }
        if (!quit) {
            try {
                request.setSequence(nextId());
                synchronized (pendingRequests) {
                    pendingRequests.add(request);
                }
                // put and notifyAll run under the monitor that takeRequest waits on, so the wakeup
                // always follows the insert.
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
     * Matches on ChatMessage2 position and flags every such request; DownloadTask stops it at its
     * next cancellation check and reports error 1008, which removes it from pendingRequests.
     */
    public void cancelForItem(ChatMessage2 message) {
        // Holding the set's lock keeps the dispatcher's removals on the main thread from changing
        // the set during iteration.
        synchronized (pendingRequests) {
            for (DownloadRequest request : pendingRequests) {
                Object tag = request.getTag();
                if (tag instanceof ChatMessage2 && ((ChatMessage2) tag).getPosition() == message.getPosition()) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * The dispatcher is built first because the DownloadTask is given it. The daemon flag lets the
     * process exit without stopping this thread.
     */
    protected void initThread() {
        quit = false;
        dispatcher = new ResponseDispatcher(new Handler(Looper.getMainLooper()));
        worker = new DownloadTask(app, dispatcher);
        downloadThread = new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runLoop(this);
            }
        };
        downloadThread.setName("Download queue");
        downloadThread.setDaemon(true);
        startThread();
    }

    /**
     * Starts the thread only if it is not running. A Thread that has already ended cannot be
     * started again; start would then throw IllegalThreadStateException.
     */
    public void startThread() {
        if (downloadThread.isAlive()) {
            Logger.i(TAG, "Return by writeThread existed");
            return;
        } else {
            downloadThread.start();
            return;
        }
    }

    /**
     * Moves every callback to the main thread by posting it to the Handler passed in, which
     * initThread binds to the main looper.
     */
    class ResponseDispatcher {
        private final Executor executor;

        public ResponseDispatcher(final Handler handler) {

            executor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }

        /**
         * The request leaves pendingRequests before its listener runs, so later cancels no longer
         * see it.
         */
        public void postComplete(final DownloadRequest request) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }
                    if (request.getCallback() != null) {
                        request.getCallback().onComplete(request);
                    }
                }
            });
        }

        public void postError(final DownloadRequest request, final int errorCod, final String errorMessage) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }
                    if (request.getCallback() != null) {
                        request.getCallback().onError(request, errorCod, errorMessage);
                    }
                }
            });
        }

        /**
         * Progress leaves pendingRequests unchanged, since the request is still running.
         */
        public void postProgress(final DownloadRequest request, final long downloadedBytes, final long totalSize, final int percentage) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (request.getCallback() != null) {
                        request.getCallback().onProgress(request, downloadedBytes, totalSize, percentage);
                    }
                }
            });
        }
    }
}
