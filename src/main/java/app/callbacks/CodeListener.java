/*
 * Receives a tapped tag string and its position; the signature matches
 * ChatItemListener.onTagClick.
 */
package app.callbacks;

public interface CodeListener {
    void onTagClick(String tag, int position);
}
