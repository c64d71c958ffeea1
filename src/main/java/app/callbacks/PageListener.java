/*
 * Receives the selected page index; usable as a lambda.
 */
package app.callbacks;

public interface PageListener {
    void onPageSelected(int index);
}
