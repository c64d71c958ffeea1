/*
 * Lists NumberInfo rows in a RecyclerView, each with a main text, an optional second line and a
 * Glide-loaded image, and opens a deep link when a row is tapped. The adapter inflates
 * holder_app_view rows, and AppViewHolder.bind fills each one from the item's getPrice(),
 * getNumber(), getLabel() and getNote() values. The hosting activity is kept so that the click
 * handler can pass it to AppLauncher.openAppOrStore.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.threads.ClickableViewHolder;
import app.chat.threads.NumberInfo;
import app.helper.AppLauncher;
import com.bumptech.glide.Glide;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

public class AppViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NumberInfo> items = new ArrayList<>();
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private final BaseSlidingFragmentActivity activity;

    /**
     * The list is held by reference, not copied, so later changes to it show on the next bind. The
     * inflater is built from the application context, not the activity.
     */
    public AppViewAdapter(ArrayList<NumberInfo> items, BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        app = (ApplicationController) activity.getApplication();
        this.items = items;
        inflater = LayoutInflater.from(app);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<NumberInfo> items) {
        // Only the reference is swapped. RecyclerView is not notified, so the caller must request
        // a redraw before the new list appears.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        // The cast holds because onCreateViewHolder only returns AppViewHolder instances.
        appViewHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_app_view, parent, false);
        return new AppViewHolder(app, v);
    }

    private class AppViewHolder extends ClickableViewHolder {

        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView descView;
        private final LinearLayout rootView;
        private final Context context;

        private NumberInfo appItem;

        public AppViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            avatarView = itemView.findViewById(R.id.img_app_avatar);
            nameView = itemView.findViewById(R.id.tv_app_name);
            descView = itemView.findViewById(R.id.tv_app_desc);
            rootView = itemView.findViewById(R.id.root);
        }

        @Override
        public void bind(Object item) {
            // Kept in a field so that the click listener set below reads whichever item the holder
            // shows at click time.
            appItem = (NumberInfo) item;

            nameView.setText(appItem.getPrice());
            // A null or empty number hides the second line, so a recycled row never keeps the
            // previous item's text.
            if (TextUtils.isEmpty(appItem.getNumber())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(appItem.getNumber());
            }

            // load image with glide
            ApplicationController application = (ApplicationController) context.getApplicationContext();
            // With no label the Glide request on the view is cleared, so a recycled row drops the
            // previous image.
            if (TextUtils.isEmpty(appItem.getLabel())) {
                Glide.with(application).clear(avatarView);
            } else {
                Glide.with(application)
                        .load(appItem.getLabel())
                        .into(avatarView);
            }

            // launch app from deeplink
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String deepLink = appItem.getNote();
                    AppLauncher.openAppOrStore(activity, deepLink);
                }
            });
        }
    }
}
