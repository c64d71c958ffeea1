/*
 * Receives the new integer index; as a single-method interface it can be given as a lambda.
 */
package app.callbacks;

public interface IndexListener {
    void onIndexChanged(int index);
}
