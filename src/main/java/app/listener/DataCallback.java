/*
 * Reports either the data loaded for a province code or that there was none.
 */
package app.listener;

import java.util.ArrayList;

public interface DataCallback {
    void onDataLoaded(String provinceCode, ArrayList<Object> data);

    void onNoData();
}
