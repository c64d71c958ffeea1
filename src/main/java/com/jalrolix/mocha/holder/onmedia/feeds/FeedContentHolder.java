/*
 * Binds one OnMedia feed item onto a fixed set of views: a title, a description and a background
 * image, a row of like, comment and share counters, a button area chosen by the item's subtype,
 * and a line naming the user the item concerns. bind stores the model in feedModel2 and then calls
 * bindCounters, bindDeeplinks and bindUserState, which all read that field, so it must be assigned
 * before they run. The constructor resolves every view once and computes the background size.
 * Clicks go to the listener from the base holder, and the handlers read feedModel2 when tapped,
 * not when bound.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.helper.MoneyFormatter;
import app.image.ImageLoader;
import app.message.ContactBusiness;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

/**
 * Views and sizes are fixed in the constructor; only feedModel2 changes from one bind call to the
 * next.
 */
public class FeedContentHolder extends OnMediaFeedHolder {

    private static final String TAG = "FeedContentHolder";

    private final Resources resources;

    private final TextView userStateText;

    private final ApplicationController controller;

    private final TextView commentCountView;

    private final TextView shareCountView;

    private final TextView likeCountView;

    private final TextView leftDeeplinkButton;

    private final View normalButtonLayout;

    private final TextView horoscopeDesc;

    private final View deeplinkLayout;

    /**
     * Read from an integer resource and used as the limit for MoneyFormatter.truncate on names in
     * bindActionText.
     */
    private final int maxNameLength;

    private final View likeLayout;

    private final int bgHeight;

    private final View userStateLayout;

    private final View luckyWheelLayout;

    private final ImageView likeIcon;

    private final View shareFbLayout;
    private final TextView userStateActionText;
    private final TextView rightDeeplinkButton;
    private final UserInfo2 accountInfo;
    private final ContactBusiness contactManager;
    /**
     * Number of the current account, compared in isMyMsisdn; when it matches the feed user,
     * ownName is shown instead of a contact lookup.
     */
    private final String ownMsisdn;
    private final String ownName;
    private final View commentLayout;
    private final TextView horoscopeTitle;
    private final AspectImageView backgroundImage;
    private final View shareLayout;
    private final View dividerView;
    private final View rootView;
    /**
     * Not final because the constructor clamps it after the first assignment; it is passed with
     * bgHeight to the image loader in bind.
     */
    private int bgWidth;

    /**
     * Set by bind and read by every helper and click handler; null until the first bind, which
     * bindCounters checks but the other helpers assume has already happened.
     */
    private FeedModelOnMedia feedModel2;

    public FeedContentHolder(View rootView, ApplicationController controller) {
        super(rootView, controller);
        this.rootView = rootView;
        this.controller = controller;
        resources = controller.getResources();

        contactManager = controller.getContactManager();
        accountInfo = controller.getAccountManager().getCurrentAccount();
        ownName = controller.getAccountManager().getName();
        ownMsisdn = accountInfo.getMsisdn();
        maxNameLength = resources.getInteger(R.integer.max_length_name_onmedia);

        // background width is capped at 720px, height keeps a 6.15:1 ratio
        bgWidth = Math.round(controller.getScreenShortSide());
        if (bgWidth > 720) {
            bgWidth = 720;
        }
        // Example: a short side of 1080 px is clamped to 720, giving round(720 / 6.15) =
        // round(117.07) = 117 px; a short side of 480 stays 480 and gives round(78.05) = 78 px.
        bgHeight = Math.round(bgWidth / 6.15f);

        // bindCounters tolerates likeIcon, likeLayout, shareLayout and commentLayout being null;
        // the other views are used without checks, so the inflated layout must contain them.
        shareFbLayout = rootView.findViewById(R.id.layout_share_fb);
        luckyWheelLayout = rootView.findViewById(R.id.layout_go_to_lucky_wheel);
        backgroundImage = rootView.findViewById(R.id.img_background_feed);
        horoscopeTitle = rootView.findViewById(R.id.title_horoscope);
        horoscopeDesc = rootView.findViewById(R.id.desc_horo);
        likeCountView = rootView.findViewById(R.id.tvw_number_like);
        likeIcon = rootView.findViewById(R.id.img_like_feed);
        commentCountView = rootView.findViewById(R.id.tvw_number_comment);
        shareCountView = rootView.findViewById(R.id.tvw_number_share);

        likeLayout = rootView.findViewById(R.id.layout_like);
        shareLayout = rootView.findViewById(R.id.layout_share);
        commentLayout = rootView.findViewById(R.id.layout_comment);

        normalButtonLayout = rootView.findViewById(R.id.layout_button_normal);
        deeplinkLayout = rootView.findViewById(R.id.layout_button_deeplink);
        leftDeeplinkButton = rootView.findViewById(R.id.btn_left_deeplink);
        rightDeeplinkButton = rootView.findViewById(R.id.btn_right_deeplink);

        userStateLayout = rootView.findViewById(R.id.layout_user_state);
        userStateText = rootView.findViewById(R.id.tvw_user_state);
        userStateActionText = rootView.findViewById(R.id.tvw_user_state_action);
        dividerView = rootView.findViewById(R.id.view_divider_om);
    }

    /**
     * Profile items pick the action label from the item type, other items from the feed's action
     * type. An empty label hides the action text view; the name itself is always set. Names are
     * cut to maxNameLength for likes, comments and profile updates, while shares and posts only
     * pass through cleanText.
     */
    private void bindActionText(String text, TextView actionText, TextView userActionText, boolean isProfile) {
        final String stateAction;
        // For example, a profile item of type profile_avatar gets the update-avatar string and a
        // truncated name, while an unrecognised profile type leaves the label empty and the name
        // unchanged.
        if (isProfile) {
            FeedContent feedContent = feedModel2.getFeedContent();
            // The item type must be non-null here because equals is called on it.
            if (feedContent.getItemType().equals("profile_album")) {
                stateAction = resources.getString(R.string.onmedia_update_album);
                text = MoneyFormatter.truncate(text, maxNameLength);
            } else if (feedContent.getItemType().equals("profile_avatar")) {
                stateAction = resources.getString(R.string.onmedia_update_avatar);
                text = MoneyFormatter.truncate(text, maxNameLength);
            } else if (feedContent.getItemType().equals("profile_cover")) {
                stateAction = resources.getString(R.string.onmedia_update_cover);
                text = MoneyFormatter.truncate(text, maxNameLength);
            } else if (feedContent.getItemType().equals("profile_status")) {
                stateAction = resources.getString(R.string.onmedia_update_status);
                text = MoneyFormatter.truncate(text, maxNameLength);
            } else {
                stateAction = "";
            }
        } else {
            // The only caller, bindUserState, always passes false for isProfile, so within this
            // class only this switch runs.
            switch (feedModel2.getActionType()) {
                case LIKE:
                    text = MoneyFormatter.truncate(text, maxNameLength);
                    stateAction = resources.getString(R.string.connections_cung_thich);
                    break;
                case COMMENT:
                    text = MoneyFormatter.truncate(text, maxNameLength);
                    stateAction = resources.getString(R.string.connections_feed_comment);
                    break;
                // A share gets a label only when isProfileAction(feedModel2) returns true;
                // otherwise only the name shows.
                case SHARE:
                    text = MoneyFormatter.cleanText(text);
                    if (isProfileAction(feedModel2)) {
                        stateAction = resources.getString(R.string.connections_cung_chia_se);
                    } else {
                        stateAction = "";
                    }
                    break;
                case POST:
                    text = MoneyFormatter.cleanText(text);
                    stateAction = "";
                    break;
                default:
                    stateAction = "";
                    break;
            }
        }

        // The label view is shown or hidden on every call, so a reused holder never keeps a label
        // from the previous item.
        actionText.setText(MoneyFormatter.toDisplayText(text));
        if (!TextUtils.isEmpty(stateAction)) {
            userActionText.setVisibility(View.VISIBLE);
            userActionText.setText(stateAction);
        } else {
            userActionText.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only for the deeplink subtype; for other subtypes bind has already hidden
     * deeplinkLayout and it stays hidden. A button is shown only when both its label and its
     * target are non-empty, and if neither side qualifies the whole layout is hidden. Example:
     * with the left label and link set and the right link empty, the layout is visible with only
     * the left button.
     */
    private void bindDeeplinks() {
        if (!feedModel2.getFeedContent().getItemSubType().equals("deeplink")) return;
        String leftText = feedModel2.getFeedContent().getLeftLabel();
        String rightText = feedModel2.getFeedContent().getRightLabel();
        final String leftDeeplink = feedModel2.getFeedContent().getLeftDeeplink();
        final String rightDeeplink = feedModel2.getFeedContent().getRightDeeplink();

        // Made visible first, then hidden again below when neither button can be shown.
        deeplinkLayout.setVisibility(View.VISIBLE);

        if ((TextUtils.isEmpty(leftText) || TextUtils.isEmpty(leftDeeplink)) && (TextUtils.isEmpty(rightText) || TextUtils.isEmpty(rightDeeplink))) {
            deeplinkLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(leftDeeplink)) {
                leftDeeplinkButton.setVisibility(View.VISIBLE);
                leftDeeplinkButton.setText(leftText);
                leftDeeplinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target string is captured at bind time, while the model is read from
                        // feedModel2 at click time.
                        getListener().onClickDeeplink(feedModel2, leftDeeplink);
                    }
                });
            } else {
                leftDeeplinkButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rightText) && !TextUtils.isEmpty(rightDeeplink)) {
                deeplinkLayout.setVisibility(View.VISIBLE);
                rightDeeplinkButton.setVisibility(View.VISIBLE);
                rightDeeplinkButton.setText(rightText);
                rightDeeplinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListener().onClickDeeplink(feedModel2, rightDeeplink);
                    }
                });
            } else {
                rightDeeplinkButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no model or content this does nothing, so the views keep whatever the previous bind
     * showed.
     */
    private void bindCounters() {
        if (feedModel2 != null && feedModel2.getFeedContent() != null) {
            final String countLike = AppUtils.formatCompactNumber(feedModel2.getFeedContent().getCountLike());
            final String countComment = AppUtils.formatCompactNumber(feedModel2.getFeedContent().getCountComment());
            final String countShare = AppUtils.formatCompactNumber(feedModel2.getFeedContent().getCountShare());
            likeCountView.setText(countLike);
            commentCountView.setText(countComment);
            shareCountView.setText(countShare);

            if (likeIcon != null) {
                // Only the value 1 shows the active heart; any other value, including 0, shows the
                // normal one.
                if (feedModel2.getIsLike() == 1) {
                    likeIcon.setImageResource(R.drawable.ic_v5_heart_active);
                } else {
                    likeIcon.setImageResource(R.drawable.ic_v5_heart_normal);
                }
                // The like handler is attached only inside the likeIcon check, so a layout without
                // the icon gets no like click even if likeLayout exists.
                if (likeLayout != null) {
                    likeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each counter handler checks the listener at click time, so a tap
                            // with no listener is ignored.
                            if (getListener() != null) {
                                getListener().onClickLike(feedModel2);
                            }
                        }
                    });
                }
            }

            if (shareLayout != null) {
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener() != null) {
                            getListener().onClickShare(feedModel2);
                        }
                    }
                });
            }

            if (commentLayout != null) {
                commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener() != null) {
                            getListener().onClickComment(feedModel2);
                        }
                    }
                });
            }
        }
    }

    /**
     * The user line is shown only for a user of type 0 with a non-empty number. The name comes
     * from ownName when the number is the owner's, otherwise from the matching phone contact,
     * otherwise from the user's feed name, or from AppUtils.maskString of the number when that
     * name is empty.
     */
    private void bindUserState() {
        UserInfo userInfo = feedModel2.getUserInfo();
        if (userInfo != null && userInfo.getUser_type() == 0 && !TextUtils.isEmpty(userInfo.getMsisdn())) {
            userStateLayout.setVisibility(View.VISIBLE);
            if (isMyMsisdn(userInfo.getMsisdn())) {
                bindActionText(ownName, userStateText, userStateActionText, false);
            } else {
                Contact contact = contactManager.getPhoneNumberByNumber(userInfo.getMsisdn());
                if (contact != null) {
                    bindActionText(contact.getName(), userStateText, userStateActionText, false);
                } else {
                    String friendName = TextUtils.isEmpty(userInfo.getName()) ? AppUtils.maskString(userInfo.getMsisdn()) : userInfo.getName();
                    bindActionText(friendName, userStateText, userStateActionText, false);
                }
            }
        } else {
            userStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Exact string comparison, so the same number written differently, for example with or without
     * a country prefix, does not match.
     */
    private boolean isMyMsisdn(String msisdn) {
        LogHelper.logVerbose(TAG, "msisdn: " + msisdn);
        return ownMsisdn.equals(msisdn);
    }

    /**
     * The object must be a FeedModelOnMedia, or the cast throws ClassCastException; its content is
     * read here without null checks, so it must be present.
     */
    @Override
    public void bind(Object object) {
        feedModel2 = (FeedModelOnMedia) object;

        horoscopeTitle.setText(feedModel2.getFeedContent().getItemName());
        horoscopeDesc.setText(feedModel2.getFeedContent().getDescription());
        dividerView.setVisibility(View.VISIBLE);

        ImageLoader.getInstance(controller).displayOnMediaImageSized(backgroundImage, feedModel2.getFeedContent().getBackgroundUrl(), bgWidth, bgHeight);

        // The subtype picks the button area: horoscope shows shareFbLayout, luckywheel shows
        // luckyWheelLayout, and deeplink leaves the rest to bindDeeplinks; any other subtype hides
        // both button layouts and is only logged.
        if (feedModel2.getFeedContent().getItemSubType().equals("horoscope")) {
            normalButtonLayout.setVisibility(View.VISIBLE);
            deeplinkLayout.setVisibility(View.GONE);
            shareFbLayout.setVisibility(View.VISIBLE);
            luckyWheelLayout.setVisibility(View.GONE);
        } else if (feedModel2.getFeedContent().getItemSubType().equals("luckywheel")) {
            normalButtonLayout.setVisibility(View.VISIBLE);
            deeplinkLayout.setVisibility(View.GONE);
            shareFbLayout.setVisibility(View.GONE);
            luckyWheelLayout.setVisibility(View.VISIBLE);
        } else if (feedModel2.getFeedContent().getItemSubType().equals("deeplink")) {
            normalButtonLayout.setVisibility(View.GONE);
            deeplinkLayout.setVisibility(View.VISIBLE);
        } else {
            LogHelper.logVerbose(TAG, "subtype \"" + feedModel2.getFeedContent().getItemSubType() + "\" not define");
            normalButtonLayout.setVisibility(View.GONE);
            deeplinkLayout.setVisibility(View.GONE);
        }

        // These run after the layouts above are set, so bindDeeplinks can hide deeplinkLayout
        // again when no deeplink button is usable.
        bindCounters();
        bindDeeplinks();
        bindUserState();

        // Both buttons make the same onClickFeedAction call with the root view, so the call itself
        // does not say which of the two was tapped.
        shareFbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onClickFeedAction(rootView, feedModel2);
                }
            }
        });

        luckyWheelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onClickFeedAction(rootView, feedModel2);
                }
            }
        });
    }
}
