package app.queue;

import app.flow.Filter;

/**
 * A Filter whose items are checked one at a time through test.
 */
public interface Predicate<T> extends Filter<T> {
    boolean test(T item);
}
