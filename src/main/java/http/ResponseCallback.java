/*
 * Receives a request's outcome; onError and onComplete are optional, onSuccess is required.
 */
package http;

public abstract class ResponseCallback {
    public abstract void onSuccess(String body) throws Exception;

    public void onError(String error) {
    }

    public void onComplete() {
    }
}
