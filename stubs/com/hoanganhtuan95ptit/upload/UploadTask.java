// Stand-in for UploadLayout (com.hoanganhtuan95ptit.upload): not the real library.
package com.hoanganhtuan95ptit.upload;

/** The upload of one file, keyed by its path. */
public class UploadTask {
    public enum Status {
        PROGRESS, SUCCESS, ERROR
    }

    private final String path;
    private Object data;
    private Status status = Status.PROGRESS;

    public UploadTask(String path, Object data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public Object getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
