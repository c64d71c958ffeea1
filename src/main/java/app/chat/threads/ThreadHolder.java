/*
 * Binds a TitledFeedItem into a chat-thread style row. bind sets the title, description and type
 * text and shows either a featured label or a relative post time. It marks new items with a bold
 * name and an "N" badge, then hands off to updateDividers for the section top and bottom views and
 * to loadThumbnail for the avatar image. View references are looked up once in the constructor,
 * and resources and the application controller come from the activity passed in. The new marker
 * and both divider views are set on every path, so a reused row drops the previous item's state.
 */
package app.chat.threads;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.chat.message.TitledFeedItem;
import app.helper.TimeUtils;
import app.image2.ImageLoader;

public class ThreadHolder extends ClickableViewHolder {
    private final BaseSlidingFragmentActivity activity;
    private final ApplicationController app;
    private final Resources resources;
    private final TextView typeView;
    private final TextView avatarText;
    private final TextView nameView;
    private final TextView lastTimeView;
    private final ImageView lastStatus;
    private final View avatarGroup;
    private final TextView unreadView;
    private final ImageView watchVideoIcon;
    private final ImageView songIcon;
    private final EllipsisTextView lastContentView;
    private final CircleImageView avatar;
    private final ImageView checkbox;
    private final View checkboxNewLayout;
    private final TextView titleView;
    private final ImageView settingIcon;
    private final ImageView pinIcon;
    private final View firstItemView;
    private final View lastItemView;

    public ThreadHolder(View itemView, BaseSlidingFragmentActivity activity) {
        super(itemView);

        this.activity = activity;
        app = (ApplicationController) activity.getApplication();
        resources = this.activity.getResources();

        avatar = itemView.findViewById(R.id.thread_avatar);
        avatarGroup = itemView.findViewById(R.id.rlAvatarGroup);
        // The group avatar container is hidden once here and nothing in bind shows it again, so
        // these rows use only the single avatar.
        avatarGroup.setVisibility(View.GONE);
        lastStatus = itemView.findViewById(R.id.thread_last_status);
        typeView = itemView.findViewById(R.id.thread_holder_type);
        avatarText = itemView.findViewById(R.id.contact_avatar_text);
        nameView = itemView.findViewById(R.id.thread_name);
        unreadView = itemView.findViewById(R.id.thread_number_unread);
        songIcon = itemView.findViewById(R.id.thread_song_ic);
        lastContentView = itemView.findViewById(R.id.thread_last_content);
        lastTimeView = itemView.findViewById(R.id.thread_last_time);
        checkbox = itemView.findViewById(R.id.holder_checkbox);
        checkboxNewLayout = itemView.findViewById(R.id.holder_checkbox_layout);
        watchVideoIcon = itemView.findViewById(R.id.thread_watch_video);
        pinIcon = itemView.findViewById(R.id.ivIconPin);
        firstItemView = itemView.findViewById(R.id.viewFirstItem);
        lastItemView = itemView.findViewById(R.id.viewLastItem);
        settingIcon = itemView.findViewById(R.id.ivSetting);
        titleView = itemView.findViewById(R.id.tvTitleMediaBox);
    }

    /**
     * Uses the item's header title when it is non-empty; null or "" falls back to the
     * title_media_box string.
     */
    private String resolveTitle(TitledFeedItem feedItem) {
        String headerTitle = feedItem.getTitleHeader();
        return TextUtils.isEmpty(headerTitle) ? resources.getString(R.string.title_media_box) : headerTitle;
    }

    /**
     * Picks a fallback drawable by the item's type string. music, movie, news and video each have
     * their own icon. Any other value, including null since equals is called on the literal, gets
     * ic_mediabox_thumb. With no image URL that drawable is loaded straight into the avatar
     * through Glide. With a URL, ImageLoader gets the URL and the same drawable for both of its
     * resource arguments.
     */
    private void loadThumbnail(TitledFeedItem feedItem) {
        String type = feedItem.getType();
        String image = feedItem.getImgUrl();
        if ("music".equals(type)) {
            if (TextUtils.isEmpty(image)) {
                com.bumptech.glide.Glide.with(app).load(R.drawable.ic_func_music).into(avatar);
            } else {
                ImageLoader.load(image, R.drawable.ic_func_music, R.drawable.ic_func_music, avatar);
            }
        } else if ("movie".equals(type)) {
            if (TextUtils.isEmpty(image)) {
                com.bumptech.glide.Glide.with(app).load(R.drawable.ic_func_movie).into(avatar);
            } else {
                ImageLoader.load(image, R.drawable.ic_func_movie, R.drawable.ic_func_movie, avatar);
            }
        } else if ("news".equals(type)) {
            if (TextUtils.isEmpty(image)) {
                com.bumptech.glide.Glide.with(app).load(R.drawable.ic_func_news).into(avatar);
            } else {
                ImageLoader.load(image, R.drawable.ic_func_news, R.drawable.ic_func_news, avatar);
            }
        } else if ("video".equals(type)) {
            if (TextUtils.isEmpty(image)) {
                com.bumptech.glide.Glide.with(app).load(R.drawable.ic_func_video).into(avatar);
            } else {
                ImageLoader.load(image, R.drawable.ic_func_video, R.drawable.ic_func_video, avatar);
            }
        } else {
            if (TextUtils.isEmpty(image)) {
                com.bumptech.glide.Glide.with(app).load(R.drawable.ic_mediabox_thumb).into(avatar);
            } else {
                ImageLoader.load(image, R.drawable.ic_mediabox_thumb, R.drawable.ic_mediabox_thumb, avatar);
            }
        }
    }

    /**
     * Shows the section top view for the first item and the bottom view for the last, and writes
     * the section title only when the top view is shown. First and last together show both views
     * plus the title. First only shows the top view and title and hides the bottom. Last only
     * shows the bottom and hides the top. Neither hides both.
     */
    private void updateDividers(TitledFeedItem feedItem) {
        if (feedItem.isFirst() && feedItem.isLast()) {
            firstItemView.setVisibility(View.VISIBLE);
            lastItemView.setVisibility(View.VISIBLE);
            titleView.setText(resolveTitle(feedItem));
        } else if (feedItem.isFirst() || feedItem.isLast()) {
            if (feedItem.isFirst()) {
                firstItemView.setVisibility(View.VISIBLE);
                titleView.setText(resolveTitle(feedItem));
                lastItemView.setVisibility(View.GONE);
            } else if (feedItem.isLast()) {
                lastItemView.setVisibility(View.VISIBLE);
                firstItemView.setVisibility(View.GONE);
            }
        } else {
            lastItemView.setVisibility(View.GONE);
            firstItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(Object dataObject) {
        TitledFeedItem feedItem = (TitledFeedItem) dataObject;

        lastContentView.setText(feedItem.getDescription());
        nameView.setText(feedItem.getTitle());
        // Pinned items show the featured label in the time slot instead of a time. Others show the
        // post time relative to the clock at bind time, so the text changes only when the row is
        // rebound.
        if (feedItem.isPinned()) {
            lastTimeView.setText(activity.getString(R.string.featured));
        } else {
            lastTimeView.setText(TimeUtils.formatRelativeTime(feedItem.getTimePost(), System.currentTimeMillis(), resources));
        }
        typeView.setText(feedItem.getTitleType());
        typeView.setTextColor(ContextCompat.getColor(app, R.color.bg_mocha));

        updateDividers(feedItem);

        // New items get a bold name and an unread badge with the fixed text "N" instead of a
        // count. Both branches set the typeface and the badge visibility, so a reused row does not
        // keep the previous item's state.
        if (feedItem.isNew()) {
            nameView.setTypeface(null, Typeface.BOLD);
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText("N");
        } else {
            unreadView.setVisibility(View.GONE);
            nameView.setTypeface(null, Typeface.NORMAL);
        }

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });

        // The thumbnail step changes only the avatar view, so its order relative to the text
        // updates does not matter.
        loadThumbnail(feedItem);
    }
}
