/*
 * Binds a video row in the typing suggestion list from a MediaModel. The name becomes the
 * description text, the image is loaded as the thumbnail, and a row click passes the item to the
 * listener's onVideoClick.
 */
package typing.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha35.R;

import app.chat.threads.ClickableViewHolder;

import app.chat3.TypingListAdapter.TypingAdapterListener;

public class TypingVideoHolder extends ClickableViewHolder {

    private final ImageView thumbView;

    private final TextView descView;

    private final ApplicationController controller;

    private final TypingAdapterListener listener;
    private MediaModel item;

    public TypingVideoHolder(ApplicationController app, View itemView, TypingAdapterListener listener) {
        super(itemView);

        this.controller = app;
        this.listener = listener;

        thumbView = itemView.findViewById(R.id.holder_typing_video_thumb);
        descView = itemView.findViewById(R.id.holder_typing_video_desc);

    }

    @Override
    public void bind(Object data) {
        // data must be a MediaModel: any other type fails the cast, and null data makes the
        // getName call throw.
        this.item = (MediaModel) data;

        descView.setText(item.getName());
        controller.getCallManager().loadImage(thumbView, item.getImage());

        getItemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onVideoClick(item);
            }
        });
    }
}
