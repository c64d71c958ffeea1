/*
 * Combines IndexedQueue with an RxJava Observer that receives observable events.
 */
package app.queue;

import io.reactivex.Observer;

public interface ListenableQueue<T> extends IndexedQueue<T>, Observer {

}
