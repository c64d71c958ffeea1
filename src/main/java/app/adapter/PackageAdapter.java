/*
 * Shows FeedDetail packages as cards with an image, name, description and price, and sends card
 * taps to the listener's onPackageSelected. The holder delegates three decisions to overridable
 * methods: bindAction sets the button's visibility and label, onActionClick handles a button tap,
 * and onPackageClick handles a card tap. By default the button is hidden and its tap falls back to
 * selecting the package, so subclasses can add a button with its own action without changing the
 * holder. setItems only swaps the list, so the caller must notify.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.feed.model.FeedDetail;
import app.helper.AvnoManager;

/**
 * AVNO package cards: image, name, description and price of each package as AvnoManager parses
 * them. A tap on a card goes to the selection listener.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
    protected final Context context;
    private ArrayList<FeedDetail> items;
    private final AvnoManager.PackageSelectionListener listener;

    public PackageAdapter(Context context, ArrayList<FeedDetail> items, AvnoManager.PackageSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only swaps the list; the caller notifies the adapter.
     */
    public void setItems(ArrayList<FeedDetail> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_avno_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Hides or labels the card's action button; cards of this adapter have none.
     */
    protected void bindAction(TextView tvAction, FeedDetail item) {
        // Called on every bind, so an override must set visibility in both cases, or a recycled
        // card keeps the previous package's button state.
        tvAction.setVisibility(View.GONE);
    }

    /**
     * Both the card tap and, by default, the button tap end here; a null listener ignores them.
     */
    protected void onPackageClick(FeedDetail item) {
        if (listener != null) {
            listener.onPackageSelected(item);
        }
    }

    /**
     * Defaults to the card's selection so that a subclass showing a button still does something
     * useful without overriding this.
     */
    protected void onActionClick(FeedDetail item) {
        onPackageClick(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivPackage;
        private final TextView tvTitlePackage;
        private final TextView tvContentPackage;
        private final TextView tvPrice;
        private final TextView tvAction;

        ViewHolder(View itemView) {
            super(itemView);
            ivPackage = itemView.findViewById(R.id.ivPackage);
            tvTitlePackage = itemView.findViewById(R.id.tvTitlePackage);
            tvContentPackage = itemView.findViewById(R.id.tvContentPackage);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvAction = itemView.findViewById(R.id.tvAction);
        }

        void bind(final FeedDetail item) {
            // AvnoManager keeps the package name in thumbUrl, the description in key and the price
            // in title.
            tvTitlePackage.setText(item.getThumbUrl());
            tvContentPackage.setText(item.getKey());
            tvPrice.setText(item.getTitle());
            // An empty price hides the price field entirely rather than leaving a blank gap;
            // visibility is set both ways for recycled cards.
            tvPrice.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
            // The launcher icon is shown while the image loads and also when it fails or the URL
            // is missing.
            Glide.with(context)
                    .load(item.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher))
                    .into(ivPackage);
            // Runs before the click handlers are attached, so the subclass decides the button's
            // state and the handler then serves whatever it shows.
            bindAction(tvAction, item);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick(item);
                }
            });
            // The whole card selects the package; taps on the button are handled by its own
            // listener above instead.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPackageClick(item);
                }
            });
        }
    }
}
