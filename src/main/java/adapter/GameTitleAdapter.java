/*
 * Shows a list of game items as rows with an icon, title, description and a play control; tapping
 * play hands the item's link to DeepLinkHandler along with the hosting activity. The adapter holds
 * the list by reference and creates one holder per recycled row from holder_row_game_title. Each
 * holder keeps the item it last bound, so the play click reads the link of the row currently
 * shown.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.threads.ClickableViewHolder;
import app.helper.DeepLinkHandler;
import com.bumptech.glide.Glide;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.GameItem;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class GameTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list, but setItems may replace it with null, which getItemCount treats as
     * zero rows.
     */
    private ArrayList<GameItem> items = new ArrayList<>();
    private final BaseSlidingFragmentActivity activity;
    private final ApplicationController appController;

    public GameTitleAdapter(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        this.appController = (ApplicationController) activity.getApplication();
        // The inflater and the app controller both come from the activity's Application, so the
        // holders get the application as their context; only onPlayClick uses the activity itself.
        this.inflater = LayoutInflater.from(appController);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;

        return items.size();
    }

    /**
     * Only swaps the reference, with no copy and no notify call, so the RecyclerView shows the new
     * rows only after one of its notify methods runs.
     */
    public void setItems(ArrayList<GameItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameTitleHolder gameTitleHolder = (GameTitleHolder) holder;
        // The cast holds because onCreateViewHolder only creates GameTitleHolder instances.
        gameTitleHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_row_game_title, parent, false);
        return new GameTitleHolder(appController, view);
    }

    // view holder
    private class GameTitleHolder extends ClickableViewHolder {
        private final CircleImageView thumbImage;
        private final TextView titleView;
        private final TextView descView;
        private final TextView playView;
        private GameItem item;
        private final Context context;

        public GameTitleHolder(Context context, View view) {
            super(view);
            this.context = context;
            thumbImage = view.findViewById(R.id.img_game_thumb);
            titleView = view.findViewById(R.id.tvw_title_game);
            descView = view.findViewById(R.id.tvw_des_game);
            playView = view.findViewById(R.id.tvw_play_game);
        }

        @Override
        public void bind(Object item) {
            this.item = (GameItem) item;
            ApplicationController appController = (ApplicationController) context.getApplicationContext();
            appController.getResources().getDimension(R.dimen.size_image_intro_group);
            titleView.setText(this.item.getTitle());
            descView.setText(this.item.getDescription());
            // With no icon URL the default drawable is shown, and Glide's clear cancels any load
            // still pending on this recycled view so an earlier row's image cannot arrive later;
            // otherwise Glide loads the URL into the view.
            if (TextUtils.isEmpty(this.item.getIconUrl())) {
                thumbImage.setImageResource(R.drawable.ic_accumulate_default);
                Glide.with(ApplicationController.getInstance()).clear(thumbImage);
            } else {
                Glide.with(appController).load(this.item.getIconUrl()).into(thumbImage);
            }
            playView.setOnClickListener(this::onPlayClick);
            GameTitleAdapter.this.appController.getAvatarLoader().setOfficialThreadAvatar(thumbImage,
                    this.item.getIconUrl(), 0);
        }

        private void onPlayClick(View view) {
            String link =  item.getLink();
            DeepLinkHandler.getInstance().tryOpenLink(activity, link);
        }
    }
}
