/*
 * Binds one social feed item into a reused list row: a user header with name, action phrase and
 * avatar, status text, like/comment/share counts, an optional deeplink block and an optional media
 * preview. A subclass first caches views with findViews, and with findMediaViews when its layout
 * has a media block. It then calls bindFeed for each item. bindFeed reads shared services from the
 * controller and stores the current model in fields. The private bind helpers work from those
 * fields, so they depend on bindFeed having set them. Click handlers report to the
 * FeedItemListener field, which most handlers read at click time, so a listener set after binding
 * still receives those clicks.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FeedActionAdapter;
import app.message.AvatarLoader;
import app.message.ContactBusiness;
import app.message.FeedManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.ui.TagTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.widget.CustomTypefaceSpan;
import com.jalrolix.mocha35.R;

import app.helper.FeedTypeChecker;
import app.helper.TimeUtils;

import app.image.ImageLoader;

import java.util.ArrayList;

import app.callbacks.FeedItemListener;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.chat.threads.ClickableViewHolder;

/**
 * Abstract holder whose fields keep the views found once and the values of the most recent
 * bindFeed call; because one instance is reused across items, each bind has to overwrite what the
 * previous item set on a view.
 */
public abstract class OnMediaFeedHolder extends ClickableViewHolder {
    private static final String TAG = "OnMediaFeedHolder";


    //-----------------start bottom action------------------------
    private AppCompatTextView likeCountText, commentCountText, shareCountText, timeText;
    private ImageView likeIcon, shareIcon, commentIcon;
    private View likeLayout, shareLayout, commentLayout, dividerView;
    private ImageView avatarImage;
    private TextView avatarText;
    private AppCompatTextView userNameText, userActionText;
    private ImageView moreOptionView;
    private View userInfoLayout, userStateLayout, deeplinkLayout, actionListView;
    private RelativeLayout userStatusLayout, userInfoRowLayout;
    private TagTextView statusView, commentStatusView;
    private AppCompatTextView vtfIcon, userStateText, userStateActionText, deeplinkDesc, deeplinkSubDesc;
    private ImageView dotIcon;
    private RoundTextView deeplinkButton;
    /**
     * When true, bindFeed hides the user-state row as its very last step, overriding whatever
     * visibility setLayoutStatus or bindUserAction chose during that bind.
     */
    private boolean hideUserState = false;
    private int maxNameLength;
    //----------------- end bottom action------------------------

    //-----------------start media content------------------------
    private View feedContentView;
    private AppCompatTextView mediaTitle, mediaSite;
    private ImageView mediaImage;
    //----------------- end media content------------------------

    private ContactBusiness contactManager;
    /**
     * Owner of the feed entry, taken from the model on each bind; when it is null, bindFeed hides
     * the whole user header and skips setLayoutStatus and bindMoreOption.
     */
    private UserInfo userInfo;
    private FeedItemListener listener;
    /**
     * Model of the item bound last; the click handlers that read this field instead of a captured
     * value act on whichever item was bound most recently.
     */
    protected FeedModelOnMedia feedModel;
    private UserInfo2 userSession;
    private String myName, myMsisdn;
    /**
     * User attached to the feed content, refreshed by setLayoutStatus; when present, the main
     * header shows this user, the time comes from the content stamp, and avatar and name clicks
     * try this user before userInfo.
     */
    private UserInfo userActionInfo;
    /**
     * Used only for its delta time, which is passed to TimeUtils.formatFeedTime along with each
     * timestamp.
     */
    private FeedManager timeFormatter;
    private final Resources resources;
    private final ApplicationController controller;
    private AvatarLoader avatarLoader;
    private final int avatarSmallSize;
    private final int thumbWidth;
    private final int thumbHeight;
    private final int songThumbSize;
    /**
     * Not final because it is clamped right after being computed in the constructor.
     */
    private int contentWidth;
    private final int contentHeight;
    /**
     * Tag click handler passed into tagged status and comment text; set it before bindFeed for it
     * to apply to that bind.
     */
    private TagMocha.OnClickTag onClickTag;
    private RecyclerView actionRecyclerView;
    private FeedActionAdapter actionAdapter;
    private AppCompatTextView totalActionText, userActionTimeText;


    /**
     * Resolves all pixel sizes once per holder from the application resources, so later binds do
     * no dimension lookups.
     */
    public OnMediaFeedHolder(View itemView, ApplicationController app) {
        super(itemView);
        controller = app;
        resources = app.getResources();
        avatarSmallSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        thumbWidth = resources.getDimensionPixelOffset(R.dimen.width_thumb_news);
        thumbHeight = resources.getDimensionPixelOffset(R.dimen.height_thumb_news);
        songThumbSize = resources.getDimensionPixelSize(R.dimen.size_thumb_song);
        contentWidth = app.getScreenShortSide() - resources.getDimensionPixelOffset(R.dimen.margin_more_content_20);
        //limit width to 800
        contentWidth = contentWidth > 800 ? 800 : contentWidth;
        // Keeps a 16:9 box: 800 gives round(450.0) = 450, and 600 gives round(337.5) = 338.
        contentHeight = Math.round(contentWidth * 9f / 16f);
    }


    //+= start bottom action
    //++ bind profile
    protected boolean isProfileAction(FeedModelOnMedia feed) {
        // True only for the four profile item types, matched exactly and case-sensitively; it
        // needs non-null content and a non-null item type. Its result picks both the share wording
        // and whether the description is used as status text.
        String itemType = feed.getFeedContent().getItemType();
        return (itemType.equals("profile_album") || itemType.equals("profile_cover")
                || itemType.equals("profile_avatar") || itemType.equals("profile_status"));
    }

    /**
     * Does nothing when data or its content is null, so the views keep what they showed before.
     * Counts go through formatCompactNumber. The heart is active only when getIsLike() returns
     * exactly 1, and any other value shows the normal heart.
     */
    protected void bindActionCounts(final FeedModelOnMedia data) {

        if (data != null && data.getFeedContent() != null) {
            if (likeCountText != null) {
                likeCountText.setText(AppUtils.formatCompactNumber(data.getFeedContent().getCountLike()));
            }
            if (commentCountText != null) {
                commentCountText.setText(AppUtils.formatCompactNumber(data.getFeedContent().getCountComment()));
            }
            if (shareCountText != null) {
                shareCountText.setText(AppUtils.formatCompactNumber(data.getFeedContent().getCountShare()));
            }
            if (likeIcon != null) {
                if (data.getIsLike() == 1) {
                    likeIcon.setImageResource(R.drawable.ic_v5_heart_active);
                } else {
                    likeIcon.setImageResource(R.drawable.ic_v5_heart_normal);
                }
                // The like handler is attached only inside the likeIcon check, so a layout without
                // the icon gets no like click even if it has the like layout.
                if (likeLayout != null) {
                    // Each handler captures data, so a click reports the model bound when the
                    // handler was set, while the listener itself is read at click time.
                    likeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onClickLike(data);
                            }
                        }
                    });
                }
            }
            if (shareLayout != null) {
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClickShare(data);
                        }
                    }
                });
            }
            if (commentLayout != null) {
                commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClickComment(data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Per-item entry point: it casts data to FeedModelOnMedia and needs a current account, because
     * myMsisdn comes from that session and isMyMsisdn relies on it. Services and the own name and
     * number are read again from the controller on every bind. findViews must run first, and
     * findMediaViews too if the media block should be filled.
     */
    public void bindFeed(Object data) {
        feedModel = (FeedModelOnMedia) data;
        userInfo = feedModel.getUserInfo();
        contactManager = controller.getContactManager();
        avatarLoader = controller.getAvatarLoader();
        timeFormatter = controller.getFeedManager();
        userSession = controller.getAccountManager().getCurrentAccount();
        myName = controller.getAccountManager().getName();
        myMsisdn = userSession.getMsisdn();
        maxNameLength = resources.getInteger(R.integer.max_length_name_onmedia);

        // Empty defaults let the type checks below run when content is null; the checks call
        // equals on the literal, so a null type from the content simply matches nothing.
        String itemType = "";
        String subItemType = "";
        if (feedModel.getFeedContent() != null) {
            itemType = feedModel.getFeedContent().getItemType();
            subItemType = feedModel.getFeedContent().getItemSubType();
        }

        if (userInfo != null) {
            if (userInfoLayout != null) {
                userInfoLayout.setVisibility(View.VISIBLE);
            }
            // setLayoutStatus must run before setClickListeners, which checks the user-state row's
            // visibility, so that check sees this item's state.
            setLayoutStatus();
            bindMoreOption();
        } else {
            if (userInfoLayout != null) {
                userInfoLayout.setVisibility(View.GONE);
            }
        }
        bindActionCounts(feedModel);
        bindDeeplink(feedModel);
        setClickListeners();
        if (statusView != null) {
            // A small text size is set first; the status branch below replaces it with a larger
            // size, so this line must stay before that branch.
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mocha_text_size_level_2_5));
            statusView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongClickStatus(feedModel);
                    }
                    return false;
                }
            });
        }
        // Songs, video, audio, news and social links go to bindMediaContent. Profile statuses and
        // social statuses hide the media block, show the divider and enlarge the status text. Any
        // other item type changes neither the media block nor the divider here.
        if ((FeedTypeChecker.isSongFeed(feedModel)) ||
                ("video".equals(itemType)) ||
                ("audio".equals(itemType)) ||
                ("news".equals(itemType)) ||
                ("social".equals(itemType) && "social_link".equals(subItemType))) {
            bindMediaContent();
        } else if ("profile_status".equals(itemType)
                || ("social".equals(itemType) && "social_status".equals(subItemType))) {
            if (feedContentView != null) {
                feedContentView.setVisibility(View.GONE);
            }
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            if (statusView != null) {
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mocha_text_size_level_5));
            }
        }

        if (moreOptionView != null) {
            // The more-option handler passes the feedModel field, read at click time, and is set
            // even when the button ends up hidden.
            moreOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickMoreOption(feedModel);
                    }
                }
            });
        }
        // Runs last so that it wins over the visibility set earlier in this bind.
        if (hideUserState && userStateLayout != null) {
            userStateLayout.setVisibility(View.GONE);
        }
    }

    protected void setMoreOptionVisible(boolean isVisible) {
        if (moreOptionView != null) moreOptionView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs only when userInfo is non-null. It compares the owner's number with the account
     * manager's number; other owners get a flag that is true only when the item is none of song,
     * restricted, news, video, audio, image or social link. That flag is handed to
     * setMoreOptionVisible.
     */
    private void bindMoreOption() {
        if (feedModel.getUserInfo().getMsisdn().equals(controller.getAccountManager().getMyMsisdn())) {
            setMoreOptionVisible(false);
        } else {
            String itemType = feedModel.getFeedContent().getItemType();
            String subItemType = feedModel.getFeedContent().getItemSubType();
            setMoreOptionVisible(!FeedTypeChecker.isSongFeed(feedModel) &&
                    !(FeedTypeChecker.isRestrictedFeed(feedModel)) &&
                    (!"news".equals(itemType)) &&
                    (!"video".equals(itemType)) &&
                    (!"audio".equals(itemType)) &&
                    (!"image".equals(itemType)) &&
                    !("social".equals(itemType) && "social_link".equals(subItemType)));
        }
    }

    /**
     * Looks up every header, count and deeplink view, and any id missing from the layout leaves
     * its field null. The null-checked steps in bindFeed then skip it, but the header helpers do
     * not check. A new FeedActionAdapter is created on every call and attached to a horizontal,
     * non-reversed list when that list view exists.
     */
    public void findViews(View view) {
        likeCountText = view.findViewById(R.id.tvw_number_like);
        likeIcon = view.findViewById(R.id.img_like_feed);
        shareIcon = view.findViewById(R.id.img_share_feed);
        commentIcon = view.findViewById(R.id.img_comment_feed);
        commentCountText = view.findViewById(R.id.tvw_number_comment);
        shareCountText = view.findViewById(R.id.tvw_number_share);
        dividerView = view.findViewById(R.id.view_divider_om);
        likeLayout = view.findViewById(R.id.layout_like);
        shareLayout = view.findViewById(R.id.layout_share);
        commentLayout = view.findViewById(R.id.layout_comment);
        avatarImage = view.findViewById(R.id.img_onmedia_avatar);
        avatarText = view.findViewById(R.id.tvw_onmedia_avatar);
        userNameText = view.findViewById(R.id.tvw_onmedia_user);
        userActionText = view.findViewById(R.id.tvw_onmedia_user_action);
        timeText = view.findViewById(R.id.tvw_onmedia_time);
        statusView = view.findViewById(R.id.tvw_status);
        commentStatusView = view.findViewById(R.id.tvw_comment_feed);
        moreOptionView = view.findViewById(R.id.img_more_option);
        userInfoLayout = view.findViewById(R.id.view_feed_user_info);
        userStatusLayout = view.findViewById(R.id.layout_user_status);
        userInfoRowLayout = view.findViewById(R.id.layout_user_info);
        vtfIcon = view.findViewById(R.id.tvw_onmedia_vtf);
        dotIcon = view.findViewById(R.id.tvw_onmedia_dot);
        userStateLayout = view.findViewById(R.id.layout_user_state);
        userStateText = view.findViewById(R.id.tvw_user_state);
        userStateActionText = view.findViewById(R.id.tvw_user_state_action);
        deeplinkLayout = view.findViewById(R.id.layout_ref_deeplink_onmedia);
        deeplinkDesc = view.findViewById(R.id.tvw_des_deeplink);
        deeplinkSubDesc = view.findViewById(R.id.tvw_sub_des_deeplink);
        deeplinkButton = view.findViewById(R.id.tvw_deeplink_onmedia);
        actionListView = view.findViewById(R.id.view_list_action);
        actionRecyclerView = view.findViewById(R.id.recyclerview_list_action);
        totalActionText = view.findViewById(R.id.tvw_total_action);
        userActionTimeText = view.findViewById(R.id.tvw_onmedia_time_user_action);

        actionAdapter = new FeedActionAdapter(controller);
        if (actionRecyclerView != null) {
            actionRecyclerView.setLayoutManager(new LinearLayoutManager(controller, RecyclerView.HORIZONTAL, false));
            actionRecyclerView.setAdapter(actionAdapter);
        }
    }

    /**
     * Builds the name line with the action phrase appended to the name in tvName. When isUpdate is
     * false, the phrase follows the action type: share has wording only for profile items, and
     * post only for social video publishing. When it is true, the phrase follows the item type,
     * and a channel follow also needs the FOLLOW action. Any unmatched case leaves the phrase
     * empty, so only the name is shown.
     */
    private void bindActionText(String userName, TextView tvName, TextView tvAction, boolean isUpdate) {
        String action = "";
        if (!isUpdate) {
            switch (feedModel.getActionType()) {
                case LIKE:
                    action = resources.getString(R.string.connections_cung_thich);
                    break;
                case COMMENT:
                    action = resources.getString(R.string.connections_feed_comment);
                    break;
                case SHARE:
                    if (isProfileAction(feedModel)) {
                        action = resources.getString(R.string.connections_cung_chia_se);
                    }
                    break;
                case POST:
                    if ("social".equals(feedModel.getFeedContent().getItemType())
                            && "social_publish_video".equals(feedModel.getFeedContent().getItemSubType())) {
                        action = resources.getString(R.string.onmedia_publish_video);
                    }
            }
        } else {
            FeedContent feedContent = feedModel.getFeedContent();
            if (feedContent.getItemType().equals("profile_album")) {
                action = resources.getString(R.string.onmedia_update_album);
            } else if (feedContent.getItemType().equals("profile_avatar")) {
                action = resources.getString(R.string.onmedia_update_avatar);
            } else if (feedContent.getItemType().equals("profile_cover")) {
                action = resources.getString(R.string.onmedia_update_cover);
            } else if (feedContent.getItemType().equals("profile_status")) {
                action = resources.getString(R.string.onmedia_update_status);
            } else if ("social".equals(feedModel.getFeedContent().getItemType())
                    && "social_publish_video".equals(feedModel.getFeedContent().getItemSubType())) {
                action = resources.getString(R.string.onmedia_publish_video);
            } else if ((FeedTypeChecker.isChannelContent(feedContent) && FeedModelOnMedia.ActionLogApp.FOLLOW.equals(feedModel.getActionType()))) {
                action = resources.getString(R.string.onmedia_follow_channel);
            }
        }

        // tvAction is hidden on every call; the phrase is always merged into tvName instead.
        tvAction.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(action)) {
            Typeface typefaceMedium = ResourcesCompat.getFont(controller, R.font.font_text_medium);
            Typeface typefaceRegular = ResourcesCompat.getFont(controller, R.font.font_text_regular);

            // Example: a name of length 4 and a phrase of length 5 give a 10-character text, with
            // the medium font on 0 to 4 and the regular font on 5 to 10. The space at index 4
            // keeps the view's default font.
            SpannableStringBuilder spNumber = new SpannableStringBuilder(userName + " " + action);
            // EXCLUSIVE_INCLUSIVE means text inserted at the end of a span takes on that span's
            // typeface, while text inserted at its start does not.
            spNumber.setSpan(new CustomTypefaceSpan("", typefaceMedium), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spNumber.setSpan(new CustomTypefaceSpan("", typefaceRegular), userName.length() + 1, userName.length() + 1 + action.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvName.setText(spNumber);
        } else {
            Typeface typefaceMedium = ResourcesCompat.getFont(controller, R.font.font_text_medium);

            SpannableStringBuilder spNumber = new SpannableStringBuilder(userName);
            spNumber.setSpan(new CustomTypefaceSpan("", typefaceMedium), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvName.setText(spNumber);
        }
    }


    //++ link profile

    private void setClickListeners() {

        if (avatarImage != null) {
            // Avatar and name-row clicks use the content's user when it has a number, otherwise
            // the feed owner; if neither has a number, the click does nothing.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (null != userActionInfo && !TextUtils.isEmpty(userActionInfo.getMsisdn())) {
                            listener.onUserOpen(userActionInfo);
                        }else if (null !=userInfo && !TextUtils.isEmpty(userInfo.getMsisdn())){
                            listener.onUserOpen(userInfo);
                        }
                    }
                }
            });
        }
        if (userInfoRowLayout != null) {
            userInfoRowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (null != userActionInfo && !TextUtils.isEmpty(userActionInfo.getMsisdn())) {
                            listener.onUserOpen(userActionInfo);
                        }else if (null !=userInfo && !TextUtils.isEmpty(userInfo.getMsisdn())){
                            listener.onUserOpen(userInfo);
                        }
                    }
                }
            });
        }
        // The handler is attached only if the row is already visible, which is why bindFeed calls
        // this after setLayoutStatus; this row always opens the feed owner, never the content's
        // user.
        if (userStateLayout != null && userStateLayout.getVisibility() == View.VISIBLE) {
            userStateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && userInfo != null) {
                        listener.onUserOpen(userInfo);
                    }
                }
            });
        }
    }

    //++bindcontent
    private void bindMediaContent() {
        String itemType = feedModel.getFeedContent().getItemType();
        // Video items return at once, so none of the media views is changed or given a handler for
        // them.
        if ("video".equals(itemType)) return;
        if (feedContentView != null) {
            feedContentView.setVisibility(View.VISIBLE);
            feedContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickMediaItem(feedModel);
                    }
                }
            });
        }

        FeedContent feedContent = feedModel.getFeedContent();

        String imgUrl = feedContent.getImageUrl();
        String itemType1 = feedContent.getItemType();
        String subItemType = feedContent.getItemSubType();
        String title = feedContent.getItemName();
        String siteUrl = feedContent.getSite();
        if (mediaImage != null) {
            // With no image URL, news and social links remove the image and keep the title to one
            // line; other types leave the image view visible without loading anything and allow
            // two lines.
            if (TextUtils.isEmpty(imgUrl)) {
                if (itemType1.equals("news") || (itemType1.equals("social") && subItemType.equals("social_link"))) {
                    if (mediaTitle != null) {
                        mediaTitle.setMaxLines(1);
                    }
                    mediaImage.setVisibility(View.GONE);
                } else {
                    if (mediaTitle != null) {
                        mediaTitle.setMaxLines(2);
                    }
                    mediaImage.setVisibility(View.VISIBLE);
                }
            } else {
                // With a URL, the title is set to two lines first; only the news and social-link
                // branch below replaces that with a resource value, so another type never keeps a
                // value from an earlier item.
                mediaImage.setVisibility(View.VISIBLE);
                if (mediaTitle != null) {
                    mediaTitle.setMaxLines(2);
                }
                // Songs load as a disc of songThumbSize on both sides; news and social links load
                // at thumbWidth by thumbHeight; any other type loads without a target size.
                if (FeedTypeChecker.isSongFeed(feedModel)) {
                    ImageLoader.getInstance(controller).displaySongDisc(mediaImage, imgUrl, songThumbSize, songThumbSize);
                } else if ("video".equals(itemType1)) {
                    ImageLoader.getInstance(controller).displayContentImageSized(mediaImage, imgUrl, contentWidth, contentHeight);
                } else if (itemType1.equals("news") || itemType1.equals("social") && subItemType.equals("social_link")) {
                    int line = resources.getInteger(R.integer.max_line_title_onmedia);
                    if (mediaTitle != null) {
                        mediaTitle.setMaxLines(line);
                    }
                    ImageLoader.getInstance(controller).displayContentImageSized(mediaImage, feedContent.getImageUrl(), thumbWidth, thumbHeight);
                } else {
                    LogHelper.logVerbose(TAG, "type moi: " + itemType1);
                    ImageLoader.getInstance(controller).displayContentImage(mediaImage, imgUrl);
                }
            }

            mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickMediaItem(feedModel);
                    }
                }
            });
        }
        // An empty or null title falls back to the site text, so a link without a name still shows
        // its site.
        if (TextUtils.isEmpty(title)) {
            title = siteUrl;
        }
        // Block, image, title and site all open the same item through onClickMediaItem, using the
        // feedModel field read at click time.
        if (mediaTitle != null) {
            mediaTitle.setText(title);
            mediaTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickMediaItem(feedModel);
                    }
                }
            });
        }
        if (mediaSite != null) {
            mediaSite.setText(siteUrl);
            mediaSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickMediaItem(feedModel);
                    }
                }
            });
        }
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Caches the media block's views. If it is not called before bindFeed, these fields stay null
     * and every null-checked media step is skipped.
     */
    public void findMediaViews(View view) {
        mediaImage = view.findViewById(R.id.img_media_item);
        mediaTitle = view.findViewById(R.id.tvw_media_item_title);
        mediaSite = view.findViewById(R.id.tvw_site);
        feedContentView = view.findViewById(R.id.feed_content);
    }

    //++ for deeplink

    private void bindDeeplink(FeedModelOnMedia feedModel){
        // Hides the block for restricted or song feeds, or when the description, left label or
        // left deeplink is empty. Otherwise, an Android package name decides the mode: an
        // installed package hides the block, a missing one shows a store button. With no package
        // name, the button opens the deeplink.
        if (deeplinkLayout != null) {
            if (FeedTypeChecker.isRestrictedFeed(feedModel) ||
                    FeedTypeChecker.isSongFeed(feedModel)) {
                deeplinkLayout.setVisibility(View.GONE);
            } else {
                FeedContent feedContent = feedModel.getFeedContent();
                if (feedContent == null ||
                        TextUtils.isEmpty(feedContent.getDescDeeplink()) ||
                        TextUtils.isEmpty(feedContent.getLeftLabel()) ||
                        TextUtils.isEmpty(feedContent.getLeftDeeplink())) { // rules : Khong co description deeplink => khong hien thi block deeplink
                    deeplinkLayout.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(feedContent.getPackageAndroid())) { // package de hien thi deeplink
                        // Clearing the left deeplink changes the shared content model, so any
                        // later bind of this same content hides the block at the empty-deeplink
                        // check without checking the package again.
                        if (AppUtils.isPackageInstalled(controller, feedContent.getPackageAndroid())) {
                            deeplinkLayout.setVisibility(View.GONE);
                            feedContent.setLeftDeeplink("");
                        } else {
                            // false switches the button to the store case for the package.
                            bindDeeplinkButton(feedContent, false);
                        }
                    } else {
                        // true makes the button open the left deeplink.
                        bindDeeplinkButton(feedContent, true);
                    }
                }
            }
        }
    }

    /**
     * Plain string equality with the number read in bindFeed, with no normalization; a number
     * written in another format counts as someone else.
     */
    private boolean isMyMsisdn(String number) {
        return myMsisdn.equals(number);
    }

    /**
     * Shows the block and hides the sub-description when it is empty. It expects the description,
     * sub-description and button views to exist. The flag fixes what the button does: true opens
     * the left deeplink, false opens the store page for the package. The listener is fetched and
     * feedModel is read at click time, while feedContent is the captured argument.
     */
    private void bindDeeplinkButton(FeedContent feedContent, boolean isShowDeeplinkLayout) {
        deeplinkLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(feedContent.getSubDescDeeplink())) {
            deeplinkSubDesc.setVisibility(View.GONE);
        } else {
            deeplinkSubDesc.setVisibility(View.VISIBLE);
            deeplinkSubDesc.setText(feedContent.getSubDescDeeplink());
        }
        deeplinkDesc.setText(feedContent.getDescDeeplink());
        deeplinkButton.setText(feedContent.getLeftLabel());
        deeplinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowDeeplinkLayout) { // default case
                    getListener().onClickDeeplink(feedModel, feedContent.getLeftDeeplink());
                } else { // case show market (app not installed)
                    getListener().onClickOpenMarket(feedModel, feedContent.getPackageAndroid());
                }
            }
        });
    }

    /**
     * Picks between two header modes using the content's user. With one, the state row is shown
     * and bindUserAction fills both rows. Without one, the state row is hidden and the main row
     * shows the owner with action-type wording. The comment line is hidden first so that only
     * bindUserAction can show it again; content, commentStatusView and userStateLayout must exist.
     */
    private void setLayoutStatus() {
        LogHelper.logVerbose(TAG, "setLayoutStatus: " + feedModel.getFeedContent().getUrl());
        userActionInfo = feedModel.getFeedContent().getUserInfo();
        commentStatusView.setVisibility(View.GONE);
        if (userActionInfo != null) {
            userStateLayout.setVisibility(View.VISIBLE);
            LogHelper.logVerbose(TAG, "setLayoutStatus: mUserFeedAction != null" + feedModel.getFeedContent().getUrl());
            bindUserAction();
        } else {
            userStateLayout.setVisibility(View.GONE);
            LogHelper.logVerbose(TAG, "setLayoutStatus: mUserFeedAction null" + feedModel.getFeedContent().getUrl());
            bindUserInfoLayout(userInfo, false);
        }
    }

    /**
     * For comment, like and share actions, the state row shows the owner's name with the action
     * phrase. The name is chosen in this order: own name, contact name, server name, then masked
     * number. An owner with an empty number gets only a debug log. Any other action hides the
     * state row. In every case the main row then shows the content's user with update wording.
     */
    private void bindUserAction() {
        if (userInfo != null) {
            if (feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.COMMENT ||
                    feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.LIKE ||
                    feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.SHARE) {
                String numberFromServer = userInfo.getMsisdn();
                if (!TextUtils.isEmpty(numberFromServer)) {
                    if (isMyMsisdn(numberFromServer)) {
                        bindActionText(myName, userStateText, userStateActionText, false);
                    } else {
                        Contact contact = contactManager.getPhoneNumberByNumber(numberFromServer);
                        if (contact != null)
                            bindActionText(contact.getName(), userStateText, userStateActionText, false);
                        else
                            bindActionText(TextUtils.isEmpty(userInfo.getName()) ? AppUtils.maskString(numberFromServer) : userInfo.getName(), userStateText, userStateActionText, false);
                    }
                } else {
                    LogHelper.logDebug(TAG, "sao lai vao day dc @@ phoneNumber null");
                }
                if (feedModel.getActionType() == FeedModelOnMedia.ActionLogApp.COMMENT) {
                    // The comment line shows only for COMMENT actions with a non-empty status,
                    // using the feed's tag list when it has entries and plain emoticon text
                    // otherwise.
                    String comment = feedModel.getUserStatus();
                    if (TextUtils.isEmpty(comment)) {
                        commentStatusView.setVisibility(View.GONE);
                    } else {
                        commentStatusView.setVisibility(View.VISIBLE);
                        if (feedModel.getListTag() != null && !feedModel.getListTag().isEmpty()) {
                            commentStatusView.setEmoticonWithTag(controller, comment,
                                    comment.hashCode(), comment, feedModel.getListTag(), onClickTag);
                        } else {
                            commentStatusView.setEmoticon(controller, comment, comment.hashCode(), comment);
                        }
                    }
                } else {
                    commentStatusView.setVisibility(View.GONE);
                }
            } else {
                userStateLayout.setVisibility(View.GONE);
            }
        }
        bindUserInfoLayout(userActionInfo, true);
    }

    /**
     * A null user hides the header. user_type 0 takes the personal path, and any other value takes
     * the list path, which shows the users who acted plus a total. Status text and time are then
     * filled for both paths. The views used here must exist in the layout.
     */
    private void bindUserInfoLayout(UserInfo user, boolean isUpdate) {
        if (user != null) {
            userInfoLayout.setVisibility(View.VISIBLE);
            // Personal path: the action list and both badges are hidden and the name's drawables
            // are cleared before the name and avatar are chosen, so nothing remains from an item
            // with another type.
            if (user.getUser_type() == 0) {
                actionListView.setVisibility(View.GONE);
                userStatusLayout.setVisibility(View.VISIBLE);
                vtfIcon.setVisibility(View.GONE);
                dotIcon.setVisibility(View.GONE);
                userNameText.setCompoundDrawables(null, null, null, null);
                String numberFromServer = user.getMsisdn();
                String name;
                if (!TextUtils.isEmpty(numberFromServer)) {
                    // Own number uses the account name and avatar; a contact uses the contact's
                    // name and avatar; anyone else uses the server name or a masked number, with a
                    // loaded avatar.
                    if (isMyMsisdn(numberFromServer)) { // mine

                        bindActionText(myName, userNameText, userActionText, isUpdate);
                        avatarLoader.setMyAvatar(avatarImage, avatarText, avatarText, userSession, null);
                    } else {
                        Contact contact = contactManager.getPhoneNumberByNumber(numberFromServer);
                        if (contact != null) { // co trong danh ba
                            bindActionText(contact.getName(), userNameText, userActionText, isUpdate);
                            avatarLoader.setAvatarFromContact(avatarImage, avatarText, contact, avatarSmallSize);
                        } else {
                            name = TextUtils.isEmpty(user.getName()) ? AppUtils.maskString(numberFromServer) : user.getName();
                            bindActionText(name, userNameText, userActionText, isUpdate);
                            // For app users an avatar of "0" becomes an empty string, and any
                            // other value is turned into a URL by the avatar loader at the small
                            // size; for other users the stored avatar string is used as is.
                            String avatar = user.isUserMocha() ? "0".equals(user.getAvatar()) ? "" : avatarLoader.getAvatarUrl(user.getAvatar(), user.getMsisdn(), avatarSmallSize) : user.getAvatar();
                            avatarLoader.setAvatarWithFallback(avatarImage, avatarText, avatar, user.getMsisdn(), name, avatarSmallSize);
                        }
                    }
                } else {
                    LogHelper.logDebug(TAG, "sao lai vao day dc @@ phoneNumber null");
                }
            } else {
                LogHelper.logVerbose(TAG, "userInfo.getUser_type(): " + user.getUser_type());
                // The adapter receives the listener at bind time, so a listener set after this
                // bind does not reach the action list until the next bind.
                ArrayList<UserInfo> listUser = feedModel.getFeedContent().getListUserAction();
                if (listUser != null && !listUser.isEmpty()) {
                    actionListView.setVisibility(View.VISIBLE);
                    actionAdapter.setListUser(listUser);
                    actionAdapter.setListener(getListener());
                    actionAdapter.notifyDataSetChanged();
                    int totalAction = feedModel.getFeedContent().getTotalAction();
                    // 3 formats the plural string with 3, 1 formats the singular string, and 0 or
                    // less hides the total.
                    if (totalAction > 0) {
                        totalActionText.setVisibility(View.VISIBLE);
                        String totalActionStr = totalAction > 1 ? String.format(resources.getString(R.string.title_peoples_interested), totalAction) :
                                String.format(resources.getString(R.string.title_people_interested), totalAction);
                        totalActionText.setText(totalActionStr);
                    } else {
                        totalActionText.setVisibility(View.GONE);
                    }
                } else {
                    actionListView.setVisibility(View.GONE);
                }
                bindUserInfo(user, isUpdate);
            }

            // The status text comes from the description for profile items, from the content
            // status and content tags for social items, and from the feed's user status and feed
            // tags otherwise; an empty source hides the status view.
            if (isProfileAction(feedModel)) {
                String des = feedModel.getFeedContent().getDescription();
                if (!TextUtils.isEmpty(des)) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setEmoticon(controller, des, des.hashCode(), des);
                } else {
                    statusView.setVisibility(View.GONE);
                }
            } else if (feedModel.getFeedContent().getItemType().equals("social")) {
                String status = feedModel.getFeedContent().getContentStatus();
                LogHelper.logVerbose(TAG, "status type:" + status);
                if (!TextUtils.isEmpty(status)) {
                    statusView.setVisibility(View.VISIBLE);
                    if (feedModel.getFeedContent().getContentListTag() != null && !feedModel.getFeedContent().getContentListTag().isEmpty()) {
                        statusView.setEmoticonWithTag(controller, status, status.hashCode(), status,
                                feedModel.getFeedContent().getContentListTag(), onClickTag);
                    } else {
                        statusView.setEmoticon(controller, status, status.hashCode(), status);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            } else {
                LogHelper.logVerbose(TAG, "setNormalLayoutUserInfo: " + feedModel.getFeedContent().getUrl() + " usersts: " + feedModel.getUserStatus());
                if (!TextUtils.isEmpty(feedModel.getUserStatus())) {
                    statusView.setVisibility(View.VISIBLE);
                    String status = feedModel.getUserStatus();
                    if (feedModel.getListTag() != null && !feedModel.getListTag().isEmpty()) {
                        statusView.setEmoticonWithTag(controller, status, status.hashCode(), status, feedModel.getListTag(), onClickTag);
                    } else {
                        statusView.setEmoticon(controller, status, status.hashCode(), status);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }

            // When the content has its own user, the content stamp is used, otherwise the feed's
            // timestamp; both time views get the same formatted text.
            long timeStame = userActionInfo != null ? feedModel.getFeedContent().getStamp() : feedModel.getTimeStamp();
            timeText.setText(TimeUtils.formatFeedTime(controller, timeStame, timeFormatter.getDeltaTime()));
            userActionTimeText.setText(TimeUtils.formatFeedTime(controller, timeStame, timeFormatter.getDeltaTime()));
        } else {
            userInfoLayout.setVisibility(View.GONE);
            LogHelper.logDebug(TAG, "sao lai vao day dc @@ user null: " + feedModel.getFeedContent().getUrl());
        }
    }

    /**
     * Used for non-personal user types. Type 3 shows the vtf icon and dot, type 4 puts a checkbox
     * drawable at the end of the name, and other types clear both. The name is the server name
     * with no contact lookup, and the letter avatar is hidden in favor of the square image.
     */
    private void bindUserInfo(UserInfo userInfo, boolean isUpdate) {
        userStatusLayout.setVisibility(View.VISIBLE);
        if (userInfo.getUser_type() == 3) {
            vtfIcon.setVisibility(View.VISIBLE);
            dotIcon.setVisibility(View.VISIBLE);
            userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (userInfo.getUser_type() == 4) {
            userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkbox_selected, 0);
            vtfIcon.setVisibility(View.GONE);
            dotIcon.setVisibility(View.GONE);
        } else {
            vtfIcon.setVisibility(View.GONE);
            dotIcon.setVisibility(View.GONE);
            userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        bindActionText(userInfo.getName(), userNameText, userActionText, isUpdate);
        avatarText.setVisibility(View.GONE);
        ImageLoader.getInstance(controller).displayOnMediaImageSquare(avatarImage, userInfo.getAvatar(), avatarSmallSize);
    }

    /**
     * Read at click time by most handlers in this class, and handed to the action adapter during
     * the bind.
     */
    public FeedItemListener getListener() {
        return listener;
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    public ApplicationController getController() {
        return controller;
    }

    /**
     * Takes effect at the end of the next bindFeed call, not on the row already shown.
     */
    public void setHideUserState(boolean hideUserState) {
        this.hideUserState = hideUserState;
    }

    /**
     * Used only when status or comment text has tags; the handler in place during a bind is the
     * one passed for that bind.
     */
    public void setOnClickTag(TagMocha.OnClickTag onClickTag) {
        this.onClickTag = onClickTag;
    }
}
