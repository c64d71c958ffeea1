/*
 * Brackets a load with onLoadStart and onLoadEnd.
 */
package app.callbacks;

public interface LoadStateListener {
    void onLoadStart();
    void onLoadEnd();
}
