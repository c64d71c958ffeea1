/*
 * Adds a typed success call, with a label, to the completion and error callbacks.
 */
package app.viettel.game;

import org.json.JSONException;

public interface ApiCallback<T> extends CompletionListener {
    void onSuccess(String labelExtend, T result) throws JSONException;
}
