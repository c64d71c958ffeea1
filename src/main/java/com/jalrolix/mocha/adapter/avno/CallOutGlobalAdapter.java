/*
 * Shows a list of FeedDetail packages in a RecyclerView using two row kinds, chosen per item by
 * its count value. Both rows show a title, a Glide-loaded image and HTML content whose links open
 * through DeepLinkHandler. The full row also fills up to two action buttons, first from the item's
 * deeplinks and then from its package deeplinks. Button clicks go to the DeepLinkListener passed
 * in at construction. The package list is shared by the count, type and bind methods and can be
 * swapped through setPackages.
 */
package com.jalrolix.mocha.adapter.avno;

import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.threads.ClickableViewHolder;
import app.feed.model.FeedDetail;
import app.feed.model.MediaItem;
import app.feed.model.VideoEntry;
import app.helper.AvnoManager;
import app.helper.DeepLinkHandler;

public class CallOutGlobalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ApplicationController applicationController;
    private final BaseSlidingFragmentActivity activity;
    /**
     * Not final because setPackages replaces it; a null list gives a count of zero.
     */
    private ArrayList<FeedDetail> packages;
    private final AvnoManager.DeepLinkListener listener;
    private final Resources resources;

    public CallOutGlobalAdapter(BaseSlidingFragmentActivity activity, ArrayList<FeedDetail> packages, AvnoManager.DeepLinkListener listener) {
        this.activity = activity;
        this.applicationController = (ApplicationController) activity.getApplication();
        this.packages = packages;
        this.resources = applicationController.getResources();
        this.listener = listener;
    }

    /**
     * Swaps a URLSpan for a ClickableSpan over the same range with the same flags, so a tap sends
     * the URL to DeepLinkHandler with the activity instead of URLSpan's default view intent.
     * Start, end and flags are read before removeSpan, because a removed span no longer reports a
     * position.
     */
    private void replaceUrlSpan(SpannableStringBuilder ssb, final URLSpan span) {
        int spanStart = ssb.getSpanStart(span);
        int spanEnd = ssb.getSpanEnd(span);
        int spanFlags = ssb.getSpanFlags(span);
        ClickableSpan clickablePatchedSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = span.getURL();
                DeepLinkHandler.getInstance().tryOpenLink(activity, url);
            }
        };
        ssb.setSpan(clickablePatchedSpan, spanStart, spanEnd, spanFlags);
        ssb.removeSpan(span);
    }

    /**
     * Parses the HTML, then replaces every URLSpan across the full text. The links respond to taps
     * only because both holders give this TextView a LinkMovementMethod.
     */
    private void setHtmlText(TextView textView, String content) {
        CharSequence sequence = Html.fromHtml(content);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        textView.setText(strBuilder);
    }

    @Override
    public int getItemCount() {
        // Returns zero for both a null list and an empty one, so the other callbacks, which read
        // the list directly, are only reached when it has items.
        return packages != null && !packages.isEmpty() ? packages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A count of -1 selects type 0, the short ViewMoreHolder row; any other count, such as 0
        // or 5, selects type 1, the full ViewHolder row with buttons.
        return packages.get(position).getCount() == -1 ? 0 : 1;
    }

    /**
     * Only the reference changes; rows refresh only after one of the adapter's notify methods is
     * called.
     */
    public void setPackages(ArrayList<FeedDetail> packages) {
        this.packages = packages;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast matches onCreateViewHolder, which builds a ViewHolder for type 1 and a
        // ViewMoreHolder for everything else.
        if (getItemViewType(position) == 1) {
            ((ViewHolder) holder).bind(packages.get(position));
        } else {
            ((ViewMoreHolder) holder).bind(packages.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ClickableViewHolder viewHolder;
        if (viewType == 1) {
            // The parent is passed for layout parameters, but attachToRoot is false because
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(applicationController).inflate(R.layout.holder_avno_package_international, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = new ViewMoreHolder(LayoutInflater.from(applicationController).inflate(R.layout.holder_avno_more, parent, false));
        }
        return viewHolder;
    }

    public class ViewHolder extends ClickableViewHolder {

        @BindView(R.id.tvTitlePackage)
        TextView tvTitlePackage;

        @BindView(R.id.ivPackage)
        ImageView ivPackage;

        @BindView(R.id.tvContentPackage)
        TextView tvContentPackage;

        @BindView(R.id.tvAction)
        RoundTextView tvDeeplinkFirst;

        @BindView(R.id.tvDeeplink)
        RoundTextView tvDeeplinkSecond;

        @BindView(R.id.tvIsActive)
        TextView tvIsActive;
        @BindView(R.id.rlDeeplink)
        RelativeLayout rlDeeplinkSecond;
        @BindView(R.id.rlAction)
        RelativeLayout rlDeeplinkFirst;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tvContentPackage.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Maps a button state to a look: 1 draws a white button with a 1-pixel bg_mocha outline
         * and bg_mocha text, 2 draws a gray disabled button with no outline, and any other value
         * draws a filled bg_mocha button with white text. The pressed color is bg_mocha_focus in
         * every case. Because state 2 disables the view, its click listener does not fire.
         */
        private void styleButton(RoundTextView btnDeeplink, int type) {
            switch (type) {
                case 1: // Outlined
                    btnDeeplink.setBackgroundColorAndPress(
                            ContextCompat.getColor(applicationController, R.color.white),
                            ContextCompat.getColor(applicationController, R.color.bg_mocha_focus)
                    );
                    btnDeeplink.setStroke(ContextCompat.getColor(applicationController, R.color.bg_mocha), 1);
                    btnDeeplink.setTextColor(ContextCompat.getColor(applicationController, R.color.bg_mocha));
                    btnDeeplink.setEnabled(true);
                    break;
                case 2: // Disabled
                    btnDeeplink.setBackgroundColorAndPress(
                            ContextCompat.getColor(applicationController, R.color.gray_light),
                            ContextCompat.getColor(applicationController, R.color.bg_mocha_focus)
                    );
                    btnDeeplink.setStroke(ContextCompat.getColor(applicationController, R.color.gray_light), 0);
                    btnDeeplink.setTextColor(ContextCompat.getColor(applicationController, R.color.color_text_singer));
                    btnDeeplink.setEnabled(false);
                    break;
                default: // Filled
                    btnDeeplink.setBackgroundColorAndPress(
                            ContextCompat.getColor(applicationController, R.color.bg_mocha),
                            ContextCompat.getColor(applicationController, R.color.bg_mocha_focus)
                    );
                    btnDeeplink.setStroke(ContextCompat.getColor(applicationController, R.color.bg_mocha), 0);
                    btnDeeplink.setTextColor(ContextCompat.getColor(applicationController, R.color.white));
                    btnDeeplink.setEnabled(true);
                    break;
            }
        }

        /**
         * Shows the slot container and gives the button its label, click action and style. The
         * listener is set on every bind, so a recycled row never keeps the action of an item it
         * showed before.
         */
        private void bindDeeplink(View rlDeeplink, RoundTextView tvDeeplink, VideoEntry videoEntry){

            rlDeeplink.setVisibility(View.VISIBLE);

            // Text Button
            tvDeeplink.setText(videoEntry.getLabel());
            tvDeeplink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null, in which case the button only changes look when
                    // pressed.
                    if (listener != null) {
                        listener.onDeepLink(videoEntry);
                    }
                }
            });

            styleButton(tvDeeplink, videoEntry.getState());
        }

        /**
         * Same as bindDeeplink, but for a package entry; a click is reported through onFakeMo with
         * the MediaItem.
         */
        private void bindPackageDeeplink(View rlDeeplink, RoundTextView tvDeeplink, MediaItem mediaItem){

            rlDeeplink.setVisibility(View.VISIBLE);

            // Text Button
            tvDeeplink.setText(mediaItem.getLabel());
            tvDeeplink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFakeMo(mediaItem);
                    }
                }
            });

            styleButton(tvDeeplink, mediaItem.getState());
        }

        /**
         * Fills the two button slots in order: up to two deeplinks first, then package deeplinks
         * for any slot still free. With one deeplink and two package entries, the first slot gets
         * the deeplink, count becomes 1, the second slot gets the first package entry, and the
         * other package entry is dropped. With no deeplinks and two package entries, count starts
         * at 2 and both package entries are shown. Entries beyond the second are never shown.
         */
        private void bindDeeplinks(FeedDetail feedItem){

            // Both slots are hidden first so a recycled row does not show buttons left over from
            // an earlier item; each bind call makes its own slot visible again.
            rlDeeplinkFirst.setVisibility(View.GONE);
            rlDeeplinkSecond.setVisibility(View.GONE);

            int count = 0; // Button slots still free
            if (feedItem.getDeeplinks() != null && !feedItem.getDeeplinks().isEmpty()){
                VideoEntry videoEntry = feedItem.getDeeplinks().get(0);
                bindDeeplink(rlDeeplinkFirst, tvDeeplinkFirst, videoEntry);
                if (feedItem.getDeeplinks().size() > 1) {
                    videoEntry = feedItem.getDeeplinks().get(1);
                    bindDeeplink(rlDeeplinkSecond, tvDeeplinkSecond, videoEntry);
                } else {
                    count += 1;
                }
            } else {
                count += 2;
            }

            if (count > 0) {
                if (feedItem.getPackageDeeplinks() != null && !feedItem.getPackageDeeplinks().isEmpty()) {
                    MediaItem mediaItem = feedItem.getPackageDeeplinks().get(0);

                    if (count == 2) {
                        bindPackageDeeplink(rlDeeplinkFirst, tvDeeplinkFirst, mediaItem);
                        count -= 1;
                    } else if (count == 1){
                        bindPackageDeeplink(rlDeeplinkSecond, tvDeeplinkSecond, mediaItem);
                        count -= 1;
                    }

                    // Reached only when there were no deeplinks: the first package entry has taken
                    // the first slot, so the second slot can take the next package entry.
                    if (count > 0 && feedItem.getPackageDeeplinks().size() > 1){
                        mediaItem = feedItem.getPackageDeeplinks().get(1);
                        bindPackageDeeplink(rlDeeplinkSecond, tvDeeplinkSecond, mediaItem);
                    }
                }
            }

            // The active label shows only for status 1 and is hidden for any other value,
            // including on recycled rows.
            if (feedItem.getStatus() == 1) {
                tvIsActive.setVisibility(View.VISIBLE);
            } else {
                tvIsActive.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(Object item) {
            FeedDetail itemCallOut = (FeedDetail) item;
            // The title text is taken from getThumbUrl, while the image comes from getImageUrl.
            tvTitlePackage.setText(itemCallOut.getThumbUrl());

            // The launcher icon is shown while the image loads and also if loading fails.
            Glide.with(applicationController)
                    .load(itemCallOut.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher))
                    .into(ivPackage);

            // Use the HTML-formatted version
            setHtmlText(tvContentPackage, itemCallOut.getContent());

            bindDeeplinks(itemCallOut);

        }
    }

    /**
     * Short row for items whose count is -1: it shows the same title, image and HTML content as
     * the full row but has no buttons or active label.
     */
    public class ViewMoreHolder extends ClickableViewHolder {
        @BindView(R.id.tvTitlePackage)
        TextView tvTitlePackage;

        @BindView(R.id.ivPackage)
        ImageView ivPackage;

        @BindView(R.id.tvContentPackage)
        TextView tvContentPackage;

        public ViewMoreHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Needed so the clickable spans that setHtmlText places in the content can receive
            // taps.
            tvContentPackage.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void bind(Object item) {
            FeedDetail itemCallOut = (FeedDetail) item;
            tvTitlePackage.setText(itemCallOut.getThumbUrl());

            Glide.with(applicationController)
                    .load(itemCallOut.getImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher))
                    .into(ivPackage);

            // Use the HTML-formatted version
            setHtmlText(tvContentPackage, itemCallOut.getContent());

        }

    }
}
