/*
 * Backs a list of sticker collections in the sticker store, showing each one's name, sticker
 * count, icon, a new label and one action button. Rows use the view-holder pattern through the
 * view tag. The setters can swap both the collection list and the list of new server ids. The
 * button's label and colors and its click action follow the same two flags, isDownloaded and
 * isUpdateCollection. Clicks reach StickerStoreFragment as download, update or delete requests.
 */
package adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.helper.DomainConfig;
import app.image.ImageLoader;
import app.sticker2.StickerStoreFragment;

import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

public class StickerCollectionAdapter extends BaseAdapter {
    private List<StickerCollection> collections;
    private ArrayList<Integer> serverIds;
    private final StickerStoreFragment listener;
    private final StickerActivity activity;
    private final Resources resources;
    private final LayoutInflater inflater;

    public StickerCollectionAdapter(StickerActivity activity, List<StickerCollection> collections, StickerStoreFragment listener, ArrayList<Integer> serverIds) {
        this.activity = activity;
        this.collections = collections;
        this.listener = listener;
        this.serverIds = serverIds;
        this.resources = activity.getResources();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The button has three states. Downloaded with an update pending shows update in purple;
     * downloaded without one shows delete in red; not downloaded shows free download in purple.
     * The click handler in getView follows the same cases, so the two must change together.
     */
    private void updateDownloadButton(StickerCollection collection, StickerViewHolder holder) {
        if(collection.isDownloaded()) {
            if(collection.isUpdateCollection()) {
                holder.downloadButton.setText(resources.getString(R.string.update));
                holder.downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_purple);
                holder.downloadButton.setTextColor(ContextCompat.getColor(activity,R.color.bg_mocha));
            } else {
                holder.downloadButton.setText(resources.getString(R.string.delete));
                holder.downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_red);
                holder.downloadButton.setTextColor(ContextCompat.getColor(activity,R.color.bg_button_red));
            }
        } else {
            holder.downloadButton.setBackgroundResource(R.drawable.selector_rec_w_border_purple);
            holder.downloadButton.setText(resources.getString(R.string.free_download));
            holder.downloadButton.setTextColor(ContextCompat.getColor(activity,R.color.bg_mocha));
        }
    }

    @Override
    public StickerCollection getItem(int position) {
        return collections.get(position);
    }

    public void setServerIds(ArrayList<Integer> serverIds) {
        // After this setter runs, serverIds is never null, because null becomes an empty list.
        // Neither setter notifies the adapter, so rows already shown keep their old data until it
        // is notified.
        this.serverIds = serverIds == null ? new ArrayList<>() : serverIds;
    }

    public void setCollections(List<StickerCollection> collections) {
        // Null is replaced with an empty list, so getCount returns 0 instead of dereferencing
        // null.
        if(collections == null) {
            this.collections = new ArrayList<>();
        } else {
            this.collections = collections;
        }
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StickerViewHolder holder;
        // A null convertView means a new row: its views are looked up once and kept in a
        // StickerViewHolder set as the tag. A recycled row reads that holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.holder_preview_sticker, null);
            holder = new StickerViewHolder();
            holder.nameText = convertView.findViewById(R.id.more_sticker_name);
            holder.amountText = convertView.findViewById(R.id.more_sticker_amount);
            holder.avatarImage = convertView.findViewById(R.id.more_sticker_avatar);
            holder.downloadButton = convertView.findViewById(R.id.more_sticker_download_button);
            holder.newLabel = convertView.findViewById(R.id.tvNew);
            convertView.setTag(holder);
        } else {
            holder = (StickerViewHolder) convertView.getTag();
        }
        final StickerCollection collection = getItem(position);
        holder.nameText.setText(collection.getCollectionName());
        String textNumberSticker;
        // Only counts above 1 take the plural text, so 0 and 1 use the singular. For example, 12
        // gives "12 " followed by stickers_text.
        if (collection.getNumberSticker() > 1) {
            textNumberSticker = collection.getNumberSticker() + " " + resources.getString(R.string.stickers_text);
        } else {
            textNumberSticker = collection.getNumberSticker() + " " + resources.getString(R.string.stickers_text_single);
        }
        holder.amountText.setText(textNumberSticker);
        // The new label shows only for collections whose server id is in serverIds and that are
        // not yet downloaded, so a download hides it on the next bind.
        if(serverIds.contains(collection.getServerId()) && !collection.isDownloaded()) {
            holder.newLabel.setVisibility(View.VISIBLE);
        } else {
            holder.newLabel.setVisibility(View.GONE);
        }
        updateDownloadButton(collection, holder);
        // The icon URL is the file domain with the collection's icon path appended directly; no
        // separator is added here.
        String url = DomainConfig.getInstance(activity).getFileDomainV1() + collection.getCollectionIconPath();
        ImageLoader.getInstance(this.activity).displayImageThumbnail(holder.avatarImage, url);
        // A new listener is set on each bind so that it captures this row's collection. An update
        // reuses downloadCollection with true, and a first download passes false.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(collection.isDownloaded()) {
                    if(collection.isUpdateCollection()) {
                        listener.downloadCollection(collection, true);
                    } else {
                        listener.confirmDelete(collection);
                    }
                } else {
                    listener.downloadCollection(collection, false);
                }
            }
        });
        return convertView;
    }

    public static class StickerViewHolder {
        public TextView nameText;
        public TextView amountText;
        public ImageView avatarImage;
        public Button downloadButton;
        public TextView newLabel;
    }

}
