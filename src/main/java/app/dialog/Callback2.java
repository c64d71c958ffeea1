/*
 * Generic single-method callback that hands one result of type T to its receiver.
 */
package app.dialog;

public interface Callback2<T> {
    void onResult(T object);
}
