/*
 * Shows a thread's saved chat messages in one of three row layouts: picture, link or file. The
 * layout is chosen for the whole list through setViewType rather than per item. The chosen type
 * drives onCreateViewHolder, each holder receives the shared WarehouseListener for clicks, and
 * binding hands the item and position straight to the holder.
 */
package app.warehouse;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.fragment.contact.warehouse.link.LinkHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.warehouse2.WarehouseItemViewHolder;

import app.util3.LogHelper;

import ui.files.FileViewHolder;

public class WarehouseAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, ChatMessage2> {

    private WarehouseListener listener;
    /**
     * Stays -1 until setViewType is called, which makes every row an EmptyViewHolder.
     */
    private int selectedType = -1;

    public WarehouseAdapter(Activity act, WarehouseListener listener) {
        super(act);
        this.listener = listener;
    }

    /**
     * Ignores position, so every row gets the same type: 1, 2 or 3, with any other selected value
     * mapped to -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (selectedType == 1) return 1;
        if (selectedType == 2) return 2;
        if (selectedType == 3) return 3;
        else return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        Object item = getItem(position);
        LogHelper.logDebug(logTag, "onBindViewHolder position:" + position + ", item: " + item);
        holder.bindItem(item, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new WarehouseItemViewHolder(inflater.inflate(R.layout.item_warehouse_picture, parent, false), listener);
            }

            case 2: {
                return new LinkHolder(inflater.inflate(R.layout.item_warehouse_link, parent, false), listener);
            }

            case 3: {
                return new FileViewHolder(inflater.inflate(R.layout.item_warehouse_file, parent, false), listener);
            }

            default:
                return new EmptyViewHolder(inflater, parent);
        }
    }

    /**
     * Only stores the type. Rows already created keep their holders until the adapter is notified
     * of a change.
     */
    public void setViewType(int viewType) {
        selectedType = viewType;
    }

}
