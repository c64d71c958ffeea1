/*
 * Renders a received voice message row with a play/pause button, a duration label and a reveal
 * progress image. createView inflates the layout, lets the base row find its shared views and
 * prepares the two progress bitmaps once. bind then fills the base row, sizes and sets the
 * duration text, applies the message position and picks the button state from the selection flag.
 */
package app.chat.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.imageview.RevealView;
import com.jalrolix.mocha35.R;

import app.helper.MessageHelper;
import app.helper.TimeFormatter;
import app.ui.MessagePositionHelper;

public class VoicemailHolder extends BaseMessageRow {
    private ImageView playButton;
    private TextView lengthText;
    private RevealView progressView;
    private ChatMessage2 message;

    /**
     * hasExtraPadding is a base-row field; the one-argument constructor below does not assign it.
     */
    public VoicemailHolder(Context context, boolean hasExtraPadding) {
        this.hasExtraPadding = hasExtraPadding;
        setContext(context);
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.holder_voicemail_received, parent, false);
        findViews(convertView);
        playButton = convertView.findViewById(R.id.voicemail_detail_button_play);
        lengthText = convertView.findViewById(R.id.voicemail_detail_length);
        progressView = convertView.findViewById(R.id.image_progress);
        Bitmap bitmap, bitmapGray;
        Resources resources = getContext().getResources();
        // The colored progress bitmap is scaled to these dimension resources without filtering,
        // and the gray one is passed to setSecondBitmap with the same width and height.
        int width = resources.getDimensionPixelOffset(R.dimen.voice_progress_bar_width);
        int height = resources.getDimensionPixelOffset(R.dimen.voice_progress_bar_height);
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_voicemail_progress_mocha);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        progressView.setImageBitmap(bitmap);
        bitmapGray = BitmapFactory.decodeResource(resources, R.drawable.ic_voicemail_progress_gray);
        progressView.setSecondBitmap(bitmapGray, width, height);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object item) {
        message = (ChatMessage2) item;
        bindItem(item);
        lengthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        MessagePositionHelper.bindPosition(message.getPosition(), getItemView());
        // A selected message shows the pause icon and keeps its current progress; otherwise the
        // play icon returns and progress resets to 0, so a row bound again does not carry over
        // earlier progress.
        if (message.isSelected()) {
            playButton.setImageResource(R.drawable.ic_voicemail_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_voicemail_play);
            progressView.setPercentage(0);
        }
        // The duration text comes from the message's file-size field.
        lengthText.setText(TimeFormatter.formatDuration(false, message.getFileSize()));
    }

    public VoicemailHolder(Context context) {
        setContext(context);
    }
}
