/*
 * Shows a Song row with its name and a thumbnail drawn by the call manager's avatar helper from
 * the song's avatar value. On every bind the singer line is cleared and the monopoly label is
 * hidden. This means a recycled row never keeps old values in those two views.
 */
package guestbook;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.threads.ClickableViewHolder;

import com.jalrolix.mocha35.R;

import com.jalrolix.mocha.app.ApplicationController;

import model.memory.Song;

public class SongViewHolder extends ClickableViewHolder {
    private final Context context;
    private final ApplicationController app;

    private final TextView titleText;
    private final TextView singerText;
    private final ImageView thumbnailImage;
    private final TextView monopolyText;

    private Song item;

    public SongViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();

        titleText = view.findViewById(R.id.title);
        // These three ids use the fully qualified R, which is the same class imported above.
        singerText = view.findViewById(com.jalrolix.mocha35.R.id.singer);
        thumbnailImage = view.findViewById(com.jalrolix.mocha35.R.id.image_thumnail);
        monopolyText = view.findViewById(com.jalrolix.mocha35.R.id.song_monopoly);
    }

    @Override
    public void bind(Object data) {
        // data must be a Song; another type throws ClassCastException.
        this.item = (Song) data;
        this.titleText.setText(item.getName());
        this.singerText.setText("");
        app.getCallManager().setAvatarWithContentOptions(thumbnailImage, item.getAvatar());
        monopolyText.setVisibility(View.GONE);
    }
}
