/*
 * Recycler adapter that shows each image of a feed as a share-to-social row; every non-null item
 * uses the same holder, and a null item falls back to an empty row.
 */
package share;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.module.share.holder.ShareImageOnSocialHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

public class ShareImageAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, FeedContent.ImageContent> {
    public ShareImageAdapter(Activity activity) {
        super(activity);
    }

    @Override public int getItemViewType(int position) {
        FeedContent.ImageContent item = getItem(position);
        // A null item yields -1, which onCreateViewHolder maps to EmptyViewHolder; every other
        // item is type 1.
        if (item == null) {
            return -1;
        }
        return 1;
    }

    /**
     * Only ShareImageOnSocialHolder rows are bound, so empty rows stay blank.
     */
    @Override public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof ShareImageOnSocialHolder) {
            holder.bindItem(getItem(position), position);
        }
    }

    @NonNull @Override public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ShareImageOnSocialHolder(
                    inflater.inflate(R.layout.holder_share_image_on_social, parent, false), activity);
        }
        return new EmptyViewHolder(inflater, parent);
    }
}
