/*
 * Binds one song row in a typing suggestion list. bind fills the name, singer and thumbnail from a
 * SearchQuery, or from a MediaModel for any other object. A row click then goes to the adapter
 * listener's onSongClick with the bound object. Both bind paths set empty singer text when the
 * singer is null, so a recycled row does not keep an earlier singer.
 */
package typing.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.SearchQuery;
import com.jalrolix.mocha35.R;

import app.chat.threads.ClickableViewHolder;

import app.helper.DomainConfig;

import app.chat3.TypingListAdapter.TypingAdapterListener;

public class TypingSongHolder extends ClickableViewHolder {

    private final ImageView thumbView;

    private final TextView nameView;
    private final TextView singerView;

    private final ApplicationController controller;
    private final TypingAdapterListener listener;

    public TypingSongHolder(ApplicationController app, View item, TypingAdapterListener listener) {
        super(item);
        this.controller = app;
        this.listener = listener;
        thumbView = item.findViewById(R.id.holder_typing_song_thumb);
        nameView = item.findViewById(R.id.holder_typing_song_name);
        singerView = item.findViewById(R.id.holder_typing_song_singer);
    }

    private void bindSearchQuery(final SearchQuery data) {
        nameView.setText(data.getFullName());
        if (data.getFullSinger() != null) {
            singerView.setText(data.getFullSinger());
        } else {
            singerView.setText("");
        }

        String keengImageHost = DomainConfig.getInstance(controller).getKeengImageHost();


        // The thumbnail URL is the image host followed by the result's image value. It is built
        // only when both are non-empty; otherwise loadImage receives null.
        String image = null;
        if (!TextUtils.isEmpty(data.getImage()) && !TextUtils.isEmpty(keengImageHost)) {
            image = keengImageHost + data.getImage();
        }

        controller.getCallManager().loadImage(thumbView, image);
    }

    private void bindMediaModel(final MediaModel data) {
        nameView.setText(data.getName());

        if (data.getSinger() != null) {
            singerView.setText(data.getSinger());
        } else {
            singerView.setText("");
        }
        controller.getCallManager().loadImage(thumbView, data.getImage());
    }

    @Override
    public void bind(final Object data) {
        // Anything that is not a SearchQuery is cast to MediaModel, so any other type throws
        // ClassCastException here.
        if (data instanceof SearchQuery)
            bindSearchQuery((SearchQuery) data);
        else
            bindMediaModel((MediaModel) data);

        // The click listener is replaced on every bind, so a recycled view reports the item it
        // currently shows.
        getItemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onSongClick(data);
            }
        });
    }
}
