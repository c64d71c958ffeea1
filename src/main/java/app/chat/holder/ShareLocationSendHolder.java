/*
 * Renders an outgoing shared-location message as text with a map thumbnail; createView caches the
 * two views and bind fills them for each message.
 */
package app.chat.holder;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import app.callbacks.ChatItemListener;
import app.helper.MessageHelper;
import app.image.ImageLoader;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.imageview.SelectableRoundedImageView;
import com.jalrolix.mocha35.R;

public class ShareLocationSendHolder extends BaseMessageRow {
    private SelectableRoundedImageView thumbnail;
    private TextView contentText;
    private ChatMessage2 contact;

    public ShareLocationSendHolder(ApplicationController applicationController, ChatItemListener listener) {
        setContext(applicationController);
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_share_location_send, parent, false);
        findViews(view);

        contentText = view.findViewById(R.id.message_text_content);
        thumbnail = view.findViewById(R.id.message_share_location_thumbnail);
        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        contact = (ChatMessage2) data;
        bindItem(data);

        // The MessageHelper size is applied as pixels, hence COMPLEX_UNIT_PX.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        contentText.setText(contact.getText());

        // The loader receives only the view, so the thumbnail does not vary with the bound
        // message.
        ImageLoader.getInstance(context).displayMapThumbnail(thumbnail);
    }
}
