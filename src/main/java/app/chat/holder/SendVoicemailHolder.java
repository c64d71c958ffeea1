/*
 * Binds a sent voicemail row with a play or pause button, a length label and a two-layer progress
 * image. createView inflates the row and builds the progress bitmaps once per view. bind applies
 * the message's position styling, picks the button icon from the message's selected flag, resets
 * the progress when it is not selected, and shows the length taken from the message's file size.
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

import app.ui.MessagePositionHelper;
import app.helper.MessageHelper;
import app.helper.TimeFormatter;

public class SendVoicemailHolder extends BaseMessageRow {
    
    private ChatMessage2 message;

    private ImageView playButton;
    private TextView lengthView;
    private RevealView progressBar;

    public SendVoicemailHolder(Context context) {
        super();
        setContext(context);
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.holder_voicemail_send, parent, false);
        findViews(convertView);

        playButton = convertView.findViewById(R.id.voicemail_detail_button_play);
        lengthView = convertView.findViewById(R.id.voicemail_detail_length);
        progressBar = convertView.findViewById(R.id.image_progress);

        Resources res = getContext2().getResources();
        // The progress images are scaled to these dimensions, so the two layers line up at the
        // same size.
        int width = res.getDimensionPixelOffset(R.dimen.voice_progress_bar_width);
        int height = res.getDimensionPixelOffset(R.dimen.voice_progress_bar_height);
        Bitmap earFrontBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_voicemail_progress_mocha);
        // The decoded front image is scaled without filtering; the gray back image is passed with
        // the same width and height for the view to size.
        Bitmap bitmap = Bitmap.createScaledBitmap(earFrontBitmap, width, height, false);
        progressBar.setImageBitmap(bitmap);
        Bitmap earBehindBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_voicemail_progress_gray);
        progressBar.setSecondBitmap(earBehindBitmap, width, height);

        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        bindItem(data);

        lengthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));

        // Adjusts the item view for the message's position value before the voicemail controls are
        // set.
        MessagePositionHelper.bindPosition(message.getPosition(), getItemView());

        // A selected message shows the pause icon and keeps its progress; otherwise the play icon
        // is shown and progress is set back to 0.
        if (message.isSelected()){
            playButton.setImageResource(R.drawable.ic_voicemail_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_voicemail_play);
            progressBar.setPercentage(0);
        }

        // The file size field holds the voicemail length passed to the formatter, with false as
        // its first argument.
        lengthView.setText(TimeFormatter.formatDuration(false,(message.getFileSize())));
    }
}
