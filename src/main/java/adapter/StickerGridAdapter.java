/*
 * Grid adapter for one sticker collection, built on EmoticonBaseAdapter. It uses the inherited
 * context, listener, count, imageView and itemLayout. The inherited count is kept equal to the
 * sticker list size both in the constructor and in setStickers. getView sizes and pads each cell,
 * loads the sticker image through ImageLoader, and sends clicks to the listener.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.image.ImageLoader;
import app.util3.LogHelper;

public class StickerGridAdapter extends EmoticonBaseAdapter  {
    private static final String tag = "StickerGridAdapter";

    private ArrayList<StickerItem> stickers;

    public StickerGridAdapter(Context context,
                              EmoticonClickListener listener,
                              ArrayList<StickerItem> stickers) {
        this.context = context;
        this.listener = listener;
        this.stickers = stickers;
        // stickers must be non-null, since its size sets the inherited count.
        this.setCount(stickers.size());
        LogHelper.logVerbose(tag, "setListStickerItem " + this.count);
    }

    /**
     * The count is updated together with the list, so the grid size follows the new stickers once
     * the grid refreshes.
     */
    public void setStickers(ArrayList<StickerItem> stickers) {
        this.stickers = stickers;
        this.setCount(stickers.size());
        LogHelper.logVerbose(tag, "setListStickerItem " + this.count);
    }

    @Override
    public View getView(int position, View creatingView, ViewGroup viewGroup) {
        // imageView and itemLayout are inherited fields, and they are used only after
        // createItemView runs for this position.
        View itemView = createItemView(position, creatingView, viewGroup);
        final StickerItem sticker = stickers.get(position);

        // Width and height both come from sticker_grid_height, so every cell is square, with equal
        // padding on all sides.
        imageView.getLayoutParams().height = this.context.getResources().getDimensionPixelSize(R.dimen.sticker_grid_height);
        imageView.getLayoutParams().width = this.context.getResources().getDimensionPixelSize(R.dimen.sticker_grid_height);
        int space =  this.context.getResources().getDimensionPixelSize(R.dimen.margin_more_content_5);
        imageView.setPadding(space, space, space, space);

        ImageLoader.getInstance(context).displaySticker(imageView, sticker.getCollectionId(), sticker.getStickerId());

        // A new listener is set on every getView, which replaces the one left on a recycled cell.
        // The final sticker is captured, so each click reports the sticker bound to that position.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStickerSelected(sticker);
            }
        });

        return itemView;
    }
}
