/*
 * Receives an error as an int status and a message string, or success data as a string.
 */
package app.callbacks;

public interface ResponseListener {
    void onError(int status, String message);
    void onSuccess(String data);
}
