/*
 * An IndexedQueue that is also an RxJava Disposable, so it can be disposed.
 */
package app.queue;

import io.reactivex.disposables.Disposable;

public interface ReactiveQueue<T> extends IndexedQueue<T>, Disposable {
}
