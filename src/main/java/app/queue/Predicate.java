/*
 * Narrows RxJava's Predicate so that test throws no checked exception.
 */
package app.queue;

public interface Predicate<T> extends io.reactivex.functions.Predicate<T> {
    boolean test(T item);
}
