/*
 * Reports a tagged list of loaded objects, or signals that nothing was found.
 */
package chat.callback.extended;

import java.util.ArrayList;

public interface ResultCallback {
    void onDataReady(String tag, ArrayList<Object> objectArrayList);

    void onEmpty();
}
