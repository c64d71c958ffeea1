package app.queue;

/**
 * BaseQueue extended with capacityOf, which takes and returns an int.
 */
public interface IndexedQueue<T> extends BaseQueue<T> {
    int capacityOf(int value);
}
