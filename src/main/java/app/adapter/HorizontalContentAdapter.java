/*
 * Shows home boxes as horizontal lists: each HomeItem's own type picks its row, box types 12, 15,
 * 18, 21, 24, 27 and 29 get a HorizontalContentHolder, and every other type falls through to the
 * base adapter's holders.
 */
package app.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.tab_home.holder.HorizontalContentHolder;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

import model.HomeItem;

public class HorizontalContentAdapter extends BaseTabHomeAdapter{
    public HorizontalContentAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike the base class, the forced view type is not consulted, so the type always comes
        // from the HomeItem itself and anything else gets -1.
        Object item = getItem(position);
        if(item instanceof HomeItem) {
            return ((HomeItem) item).getType();
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Object item = getItem(position);
        LogHelper.logDebug(logTag, "onBindViewHolder position:" + position + ", item: " + item);
        holder.bindItem(item, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // box types shown as a horizontal list of content
        switch (viewType) {
            case 12:
            case 18:
            case 15:
            case 21:
            case 27:
            case 29:
            case 24:
                // The holder receives the box's viewType and the inherited listener at creation,
                // so setListener must be called before rows are created for the holder to get a
                // non-null listener.
                return new HorizontalContentHolder(inflater.inflate(R.layout.holder_recycler_view, parent, false), activity, listener, viewType);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }
}
