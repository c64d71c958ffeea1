/*
 * Minimal queue contract: clear, offer, emptiness check, and poll that may throw.
 */
package app.queue;

public interface BaseQueue<T> {
    void clear();

    boolean offer(T item);

    T poll() throws Exception;

    boolean isEmpty();
}
