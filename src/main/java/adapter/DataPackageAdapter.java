/*
 * Shows data package information in a RecyclerView with two row kinds, chosen by the item's class.
 * ListDataPackages objects use BoxDataPackagesHolder, DataPackageInfo objects use
 * DataPackageDetailHolder, and items of any other class get an EmptyViewHolder. The text stored by
 * setFooterText is handed only to a box row in the last position.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.holder.BoxDataPackagesHolder;
import com.jalrolix.mocha.holder.DataPackageDetailHolder;
import com.jalrolix.mocha35.R;
import data.packages.DataPackagesResponse;

import java.util.ArrayList;

public class DataPackageAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {

    private String footerText;

    public DataPackageAdapter(Activity activity, ArrayList<Object> items) {
        super(activity, items);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a package list box and 2 a single package. Any other object, including null,
        // gives -1, which onCreateViewHolder maps to an empty holder.
        Object object = getItem(position);
        if (object instanceof DataPackagesResponse.ListDataPackages) {
            return 1;
        } else if (object instanceof DataPackagesResponse.DataPackageInfo) {
            return 2;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof BoxDataPackagesHolder) {
            // With 5 items only position 4 receives footerText, and other box rows get an empty
            // string. Until setFooterText is called, the last row receives null.
            boolean isLastItem = position + 1 == getItemCount();
            String text = isLastItem ? footerText : "";
            ((BoxDataPackagesHolder) holder).bindData(getItem(position), position, text);
        } else if (holder instanceof DataPackageDetailHolder) {
            DataPackageDetailHolder dataPackageHolder = (DataPackageDetailHolder) holder;
            dataPackageHolder.bindItem(getItem(position), position);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View boxView = inflater.inflate(R.layout.holder_box_data_packages, parent, false);
                return new BoxDataPackagesHolder(boxView, activity);

            case 2:
                View packageView = inflater.inflate(R.layout.holder_data_package_detail, parent, false);
                return new DataPackageDetailHolder(packageView, activity);

            default:
                return new EmptyViewHolder(inflater, parent);
        }
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }
}
