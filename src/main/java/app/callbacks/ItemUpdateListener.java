/*
 * Receives an updated value as an Object together with its integer position.
 */
package app.callbacks;

public interface ItemUpdateListener {
    void onUpdate(Object value, int position);
}
