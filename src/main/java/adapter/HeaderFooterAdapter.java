package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The header/footer wrapper used by the lists: an {@link ExtraViewAdapter} whose addHeader and
 * addFooter append one more extra view.
 */
public class HeaderFooterAdapter extends ExtraViewAdapter {

    @SuppressWarnings("rawtypes")
    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    public void addHeader(View view) {
        addHeaderView(view);
    }

    public void addFooter(View view) {
        addFooterView(view);
    }
}
