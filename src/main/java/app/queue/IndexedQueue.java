package app.queue;

/**
 * Queue2 extended with capacityOf, which takes and returns an int.
 */
public interface IndexedQueue<T> extends Queue2<T> {
    int capacityOf(int value);
}
