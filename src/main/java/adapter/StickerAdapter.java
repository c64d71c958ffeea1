/*
 * Supplies grid cells for a sticker collection, relying on the inherited context, listener, count
 * and item views from EmoticonBaseAdapter. Each cell forces a fixed square size and padding on the
 * image, loads the sticker by collection id and item id, and reports a tap through
 * onStickerSelected.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.image.ImageLoader;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;

import java.util.List;

public class StickerAdapter extends EmoticonBaseAdapter {
    private static final String TAG = "StickerAdapter";
	private List<StickerItem> stickers;

	public StickerAdapter(Context context, EmoticonClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The list must not be null, because its size is read at once to set the inherited count.
	 */
	public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
        setCount(stickers.size());
		LogHelper.logVerbose(TAG, "setListStickerItem " + count);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = createItemView(position, convertView, parent);
        // fix kick thuoc tinh chieu cao, chieu rong cua sticker
        imageView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.sticker_grid_height);
        // Width reuses the height dimension, so every sticker cell is square.
        imageView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.sticker_grid_height);
        // fix kick thuoc tinh kho dem
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_more_content_5);
        imageView.setPadding(padding, padding, padding, padding);
        final StickerItem sticker = stickers.get(position);
        ImageLoader.getInstance(context).displaySticker(imageView, sticker.getCollectionId(), sticker.getItemId());
        // The click handler captures this position's sticker, so a recycled cell reports the
        // sticker it now shows.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStickerSelected(sticker);
            }
        });
        return convertView;
    }
}
