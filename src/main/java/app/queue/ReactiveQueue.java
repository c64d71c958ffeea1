package app.queue;

import app.stream.Disposable;

/**
 * An indexed queue that is also Disposable; it declares no members.
 */
public interface ReactiveQueue<T> extends IndexedQueue<T>, Disposable {
}
