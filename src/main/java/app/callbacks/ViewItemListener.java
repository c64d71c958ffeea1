/*
 * Receives the clicked View with its data Object and integer position.
 */
package app.callbacks;

import android.view.View;

public interface ViewItemListener {
    void onViewClick(View view, Object data, int position);
}
