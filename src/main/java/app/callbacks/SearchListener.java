/*
 * Receives the search query string; usable as a lambda.
 */
package app.callbacks;

public interface SearchListener {
    void onSearch(String query);
}
