/*
 * Base for adapters of emoticon codes. It shares the count, the item lookup and row inflation,
 * while subclasses build each cell on top of createItemView and report picks through
 * EmoticonClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;
import app.util3.LogHelper;

public abstract class EmoticonBaseAdapter extends BaseAdapter {
	private static final String TAG = "EmoticonBaseAdapter";
	Context context;
	ImageView imageView;
	View itemLayout;
	EmoticonClickListener listener;
	protected String[] emoticons;
	/**
	 * Kept apart from emoticons.length. setCount can make it larger or smaller, but getItem
	 * indexes the array directly, so positions must stay below the array length.
	 */
	int count;

	/**
	 * Leaves emoticons null and count at 0 until something sets them.
	 */
	public EmoticonBaseAdapter() {

	}

	public EmoticonBaseAdapter(String[] emoticons) {
		this.emoticons = emoticons;
		count = emoticons.length;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		LogHelper.logVerbose(TAG, "count = " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		return emoticons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates the emoticon item layout when needed and looks up its views.
	 */
	protected View createItemView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// context is never assigned in this class, so it must be set before the first call
			// that comes without a convertView.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.emoticons_item, null);
		}
		// imageView and itemLayout are overwritten on every call, so they always hold the views of
		// the row handled last.
		imageView = rowView.findViewById(R.id.item);
		itemLayout = rowView.findViewById(R.id.layout_emo_item);
		return rowView;
	}

	public interface EmoticonClickListener {
		public void onEmoticonSelected(String emoticonCode, String emoticonImgName, int type);

        void onStickerSelected(StickerItem item);
    }
}
