/*
 * Renders a received watch-video message as a thumbnail with a title line and an info line.
 * createView inflates the layout and caches these views before the base row's findViews. bind
 * fills the base row and sets both text sizes. It then parses the message's media JSON with Gson
 * on every call and loads the thumbnail through the call manager.
 */
package app.chat.holder;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha35.R;

import app.helper.MessageHelper;
import app.helper.MoneyFormatter;

public class WatchVideoHolder extends BaseMessageRow {
	private final ApplicationController controller;
	private ChatMessage2 message;
	private ImageView thumbView;
	private TextView titleView, infoView;

	public WatchVideoHolder(ApplicationController controller) {
		setContext(controller);
		this.controller = controller;
	}

	@Override public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
		convertView = inflater.inflate(R.layout.holder_watch_video_received, parent, false);
		thumbView = convertView.findViewById(R.id.img_thumb_watch_video);
		titleView = convertView.findViewById(R.id.tvw_title_watch_video);
		infoView = convertView.findViewById(R.id.tvw_info_video);
		findViews(convertView);
		convertView.setTag(this);
		setItemView(convertView);
	}

	@Override public void bind(Object item) {
		message = (ChatMessage2) item;
		bindItem(item);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));

		MediaModel media = new Gson().fromJson(message.getMediaJson(), MediaModel.class);
		// A null parse result skips the thumbnail, so the view keeps whatever image it had, while
		// both text lines are still set.
		if (media != null) {
			controller.getCallManager().setAvatarWithContentOptions(thumbView, media.getImage());
		}
		infoView.setText(message.getShareText());
		// The title is the message's read-flag value formatted by MoneyFormatter.formatAmount.
		titleView.setText(MoneyFormatter.formatAmount(message.getReadFlag()));
	}
}
