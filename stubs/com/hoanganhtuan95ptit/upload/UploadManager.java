// Stand-in for UploadLayout (com.hoanganhtuan95ptit.upload): not the real library.
package com.hoanganhtuan95ptit.upload;

import java.util.HashMap;
import java.util.Map;

/** Keeps the upload tasks in progress, by path. */
public class UploadManager {
    private static UploadManager instance;
    private final Map<String, UploadTask> tasks = new HashMap<>();

    public static synchronized UploadManager getInstance() {
        if (instance == null) instance = new UploadManager();
        return instance;
    }

    public synchronized UploadTask addTask(String path, Object data) {
        UploadTask task = new UploadTask(path, data);
        tasks.put(path, task);
        return task;
    }

    public synchronized UploadTask getTask(String path) {
        return tasks.get(path);
    }

    public synchronized void removeTask(String path) {
        tasks.remove(path);
    }
}
