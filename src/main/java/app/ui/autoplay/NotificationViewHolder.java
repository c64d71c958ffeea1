/*
 * Turns a NotificationModel into one list row. bind first fills the fixed parts and the raw body.
 * bindUser then replaces the body with a sentence built from the actor and the content.
 * Profile-update content goes through bindFeedUser, which also names the feed owner. Other content
 * works out the actor's name and avatar, then picks a post-update sentence, a social sentence from
 * buildSocialText, or the onmedia_notify format. Every text builder and isSocialPost read the
 * notification field that bind sets.
 */
package app.ui.autoplay;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import app.message.AvatarLoader;
import app.message.ContactBusiness;
import app.message.FeedManager;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.helper.MoneyFormatter;
import app.helper.TimeUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

/**
 * Binds one notification row: background by read state, time, optional site, body text, action
 * icon, then the actor's name and avatar and the row's text built from them in place of the body.
 * Recycled across items, so each bind must set every view it touches.
 */
public class NotificationViewHolder extends ClickableViewHolder {
    private static final String TAG = "NotificationViewHolder";
    private final View layoutHolder;
    private final TextView contentText;
    private final TextView timeText;
    private final TextView siteText;
    private final TextView avatarText;
    private final RoundedImageView avatarImage;
    private final AppCompatImageView moreButton;
    private final AppCompatImageView typeIcon;

    private final Resources resources;
    /**
     * Read once, because every avatar call in this holder uses the same size.
     */
    private final int avatarSize;
    private final ContactBusiness contactBusiness;
    private final AvatarLoader avatarLoader;
    private final ApplicationController appController;
    /**
     * Only used for getDeltaTime, which TimeUtils.formatTime takes with the notification time.
     */
    private final FeedManager timeFormatter;

    /**
     * Item of the current bind; none of the builders or isSocialPost work before bind sets it.
     */
    private NotificationModel notification;

    public NotificationViewHolder(View view, ApplicationController controller) {
        super(view);
        this.appController = controller;

        resources = controller.getResources();
        contactBusiness = controller.getContactManager();
        avatarLoader = controller.getCallManager();
        timeFormatter = controller.getInviteManager();

        layoutHolder = view.findViewById(R.id.layout_holder_notification);
        avatarImage = view.findViewById(R.id.img_notify_avatar);
        avatarText = view.findViewById(R.id.tvw_notify_avatar);
        contentText = view.findViewById(R.id.tvw_notify_content);
        timeText = view.findViewById(R.id.tvw_notify_time);
        siteText = view.findViewById(R.id.tvw_notify_site);

        avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);

        moreButton = view.findViewById(R.id.button_more);
        typeIcon = view.findViewById(R.id.iv_type_noti);
    }

    /**
     * Bolds the name with MoneyFormatter.formatBold and appends the verb for the action type.
     * SHARE and POST share one string, and any other action type returns the bold name alone.
     */
    private String buildActionText(String displayName) {
        String cleanName = MoneyFormatter.formatBold(displayName);
        switch (notification.getActionType()) {
            case LIKE:
                return cleanName + " " + resources.getString(R.string.connections_cung_thich);
            case COMMENT:
                return cleanName + " " +
                        resources.getString(R.string.feed_comment_on);
            case SHARE:
                return cleanName + " " + resources.getString(R.string.connections_cung_chia_se);
            case POST:
                return cleanName + " " + resources.getString(R.string.connections_cung_chia_se);
        }
        return cleanName;
    }

    /**
     * Picks the phrase from the item type, then from the subtype for social items. profile_status
     * appends the content description and social_status appends the status text. profile_cover,
     * unknown types and unknown social subtypes all end with the post-content phrase. For example,
     * social with social_image gives the bold name plus the update-image phrase.
     */
    private String buildContentUpdateText(String displayName) {
        FeedContent feedModelOnMedia = notification.getContent();
        String contentType = feedModelOnMedia.getItemType();
        String subType = feedModelOnMedia.getItemSubType();
        String bold = MoneyFormatter.formatBold(displayName);
        if ("profile_album".equals(contentType)) {
            return bold + " " + resources.getString(R.string.om_notify_update_image);
        }
        if ("profile_avatar".equals(contentType)) {
            return bold + " " +
                    resources.getString(R.string.om_notify_update_avatar);
        }
        if ("profile_status".equals(contentType)) {
            return bold + " " +
                    resources.getString(R.string.om_notify_update_status) + " " + notification.getContent().getDescription();
        }
        if ("social".equals(contentType)) {
            if ("social_image".equals(subType)) {
                return bold + " " + resources.getString(R.string.om_notify_update_image);
            } else if ("social_link".equals(subType)) {
                return bold + " " +
                        resources.getString(R.string.om_notify_post_content);
            } else if ("social_status".equals(subType)) {
                return bold + " " +
                        resources.getString(R.string.om_notify_update_status) + " " + notification.getContent().getContentStatus();
            } else {
                return bold + " " + resources.getString(R.string.om_notify_post_content);
            }
        }
        return bold + " " +
                resources.getString(R.string.om_notify_post_content);
    }

    /**
     * An empty owner name selects the "your" string; otherwise the bolded name is formatted into
     * the friend string. Types other than these four return an empty string, so the caller's
     * sentence ends in a space.
     */
    private String buildProfileText(String contentType, String name) {
        if (contentType.equals("profile_album")) {
            if (TextUtils.isEmpty(name)) {
                return resources.getString(R.string.om_notify_your_photo);
            }
            String cleanName = MoneyFormatter.formatBold(name);
            return String.format(resources.getString(R.string.om_notify_friend_photo), cleanName);
        }
        if (contentType.equals("profile_status")) {
            if (TextUtils.isEmpty(name)) {
                return resources.getString(R.string.om_notify_your_status);
            }
            String cleanName = MoneyFormatter.formatBold(name);
            return String.format(resources.getString(R.string.om_notify_friend_status), cleanName);
        }
        if (contentType.equals("profile_avatar")) {
            if (TextUtils.isEmpty(name)) {
                return resources.getString(R.string.om_notify_your_avatar);
            }
            String cleanName = MoneyFormatter.formatBold(name);
            return String.format(resources.getString(R.string.om_notify_friend_avatar), cleanName);
        }
        if (contentType.equals("profile_cover")) {
            if (TextUtils.isEmpty(name)) {
                return resources.getString(R.string.om_notify_your_cover);
            }
            String cleanName = MoneyFormatter.formatBold(name);
            return String.format(resources.getString(R.string.om_notify_friend_cover), cleanName);
        }
        return "";
    }

    /**
     * Uses equals on the account number, so a null argument gives false.
     */
    private boolean isSelf(String phoneNumber) {
        return appController.getAccountManager().getPhoneNumber().equals(phoneNumber);
    }

    private void bindFeedUser(UserInfo userInfo, UserInfo userFeedInAction) {
        // name of the feed owner; empty when the feed is the current user's own
        String feedOwnerName = userFeedInAction.getName();
        String contactName;
        Contact contact = null;
        String phoneNumber = userFeedInAction.getMsisdn();
        // The viewer's own feed gets an empty owner name, which makes buildProfileText choose the
        // "your" strings.
        if (isSelf(userFeedInAction.getMsisdn())) {
            feedOwnerName = "";
        } else {
            contact = contactBusiness.getPhoneNumberByNumber(phoneNumber);
            if (contact != null) {
                feedOwnerName = contact.getContactName();
            }
        }
        String avatarUrl;
        String needShowContentUpdateInfo = null;
        String textBold = null;
        // The actor is looked up separately from the feed owner. A contact name wins, then the
        // server name, then the masked msisdn.
        Contact contact2 = contactBusiness.getPhoneNumberByNumber(userInfo.getMsisdn());
        if (contact2 != null) {
            contactName = contact2.getContactName();
            textBold = buildActionText(contact2.getContactName());
            textBold += " ";
            // Sentence is the action text, a space, then the profile text. For example: bold actor
            // plus the like verb, then the friend-photo string with the bold owner.
            textBold += buildProfileText(notification.getContent().getItemType(), feedOwnerName);
            avatarLoader.setAvatarFromContact(avatarImage, avatarText, contact2, avatarSize);
        } else {
            if (TextUtils.isEmpty(userInfo.getName())) {
                contactName = AppUtils.maskString(userInfo.getMsisdn());
            } else {
                contactName = userInfo.getName();
            }
            textBold = buildActionText(contactName);
            textBold += " ";
            textBold += buildProfileText(notification.getContent().getItemType(), feedOwnerName);
            // App users' avatar keys go through getAvatarUrl, except the value "0", which gives an
            // empty URL. For others the field itself is the URL.
            if (userInfo.isUserMocha()) {
                if ("0".equals(userInfo.getAvatar())) {
                    avatarUrl = "";
                } else {
                    avatarUrl = avatarLoader.getAvatarUrl(userInfo.getAvatar(), userInfo.getMsisdn(), avatarSize);
                }
            } else {
                avatarUrl = userInfo.getAvatar();
            }
            avatarLoader.setAvatarWithFallback(avatarImage, avatarText, avatarUrl, userInfo.getMsisdn(), contactName, avatarSize);
        }
        // For POST notifications of profile or social-post content, the actor-based update
        // sentence replaces the composed one, which is then unused.
        if (isSocialPost()) {
            // Falls back to the server name when the resolved name is empty.
            String infoNeedUpdate = TextUtils.isEmpty(contactName) ? userInfo.getName() : contactName;
            needShowContentUpdateInfo = buildContentUpdateText(infoNeedUpdate);
            contentText.setText(MoneyFormatter.formatText(needShowContentUpdateInfo));
        } else {
            contentText.setText(MoneyFormatter.formatText(textBold));
        }
    }

    /**
     * Binds nothing beyond the body set in bind when there is no user info or no content, since
     * the item type is read from the content.
     */
    private void bindUser() {
        UserInfo userInfo = notification.getUserInfo();
        if (userInfo != null && notification.getContent() != null) {
            if (isProfileUpdateType(notification.getContent().getItemType())) {
                UserInfo userFeedInAction = notification.getContent().getUserInfo();
                if (userFeedInAction != null) {
                    // Without the feed owner's msisdn nothing more is bound, so the body text from
                    // bind stays.
                    if (!TextUtils.isEmpty(userFeedInAction.getMsisdn())) {
                        bindFeedUser(userInfo, userFeedInAction);
                    } else {
                        LogHelper.logDebug(TAG, "TextUtils.isEmpty(phoneNumber)");
                    }
                } else {
                    LogHelper.logDebug(TAG, "userFeedInAction null");
                }
            } else {
                Contact contact;
                String phoneNumber;
                String displayName;
                String avatarUrl = "";
                String textBold = "";
                // Type 0 resolves by msisdn as bindFeedUser does. Other types use the UserInfo
                // name and a square image and hide the text avatar.
                if (userInfo.getUser_type() == 0) {
                    phoneNumber = userInfo.getMsisdn();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        contact = contactBusiness.getPhoneNumberByNumber(phoneNumber);
                        if (contact != null) {
                            LogHelper.logVerbose(TAG, "avatar: " + userInfo.getAvatar());
                            displayName = contact.getContactName();
                            textBold = buildActionText(displayName);
                            avatarLoader.setAvatarFromContact(avatarImage, avatarText, contact, avatarSize);
                        } else {
                            if (TextUtils.isEmpty(userInfo.getName())) {
                                displayName = AppUtils.maskString(phoneNumber);
                            } else {
                                displayName = userInfo.getName();
                            }
                            textBold = buildActionText(displayName);
                            if (userInfo.isUserMocha()) {
                                if ("0".equals(userInfo.getAvatar())) {
                                    avatarUrl = "";
                                } else {
                                    avatarUrl = avatarLoader.getAvatarUrl(userInfo.getAvatar(), userInfo.getMsisdn(), avatarSize);
                                }
                            } else {
                                avatarUrl = userInfo.getAvatar();
                            }
                            avatarLoader.setAvatarWithFallback(avatarImage, avatarText, avatarUrl, userInfo.getMsisdn(), displayName, avatarSize);
                        }
                    } else {
                        // With no msisdn the avatar gets an empty URL and empty name. The sentence
                        // is then built from an empty display name and an empty action text.
                        LogHelper.logDebug(TAG, "wtf ko tra ve msisdn");
                        avatarLoader.setAvatarWithFallback(avatarImage, avatarText, avatarUrl, userInfo.getMsisdn(), textBold, avatarSize);
                        displayName = "";
                    }
                } else {
                    displayName = userInfo.getName();
                    textBold = buildActionText(displayName);
                    String url = userInfo.getAvatar();
                    avatarText.setVisibility(View.GONE);
                    ImageLoader imageLoad = ImageLoader.getInstance(appController);
                    imageLoad.displayOnMediaImageSquare(avatarImage, url, avatarSize);
                    LogHelper.logVerbose(TAG, "url avatar off: " + url);
                }

                // Already checked for null at the top of bindUser, so the reads below are safe
                // from that case.
                FeedContent feedModelOnMedia = notification.getContent();
                if (isSocialPost()) {
                    // An empty display name falls back to the server name before the update
                    // sentence is built.
                    String infoNeedUpdate = TextUtils.isEmpty(displayName) ? userInfo.getName() : displayName;
                    textBold = buildContentUpdateText(infoNeedUpdate);
                } else {
                    LogHelper.logVerbose(TAG, "normal info");
                    // Social content that is not a listed post case, such as a like or comment on
                    // a social item, gets its wording from buildSocialText.
                    if ("social".equals(feedModelOnMedia.getItemType())) {
                        textBold = buildSocialText(textBold, feedModelOnMedia);
                    } else {
                        // Other content fills onmedia_notify with the action text and the item
                        // name, or an empty string when there is no name.
                        String content = !TextUtils.isEmpty(feedModelOnMedia.getItemName()) ? feedModelOnMedia.getItemName() : "";
                        textBold = String.format(resources.getString(R.string.onmedia_notify), textBold, content);
                        LogHelper.logVerbose(TAG, "content != feed social: " + textBold);
                    }
                }
                contentText.setText(MoneyFormatter.formatText(textBold));
            }
        } else {
            LogHelper.logDebug(TAG, "sao lai vao day dc @@ user null");
        }

    }

    @Override
    public void bind(Object item) {
        // Any item that is not a NotificationModel throws ClassCastException here.
        this.notification = (NotificationModel) item;
        // active 1 selects the seen background and any other value the unseen one. Both branches
        // set it, so recycled rows never keep an old background.
        if (notification.getActive() == 1) {
            layoutHolder.setBackgroundResource(R.drawable.bg_onmedia_notify_seen);
        } else {
            layoutHolder.setBackgroundResource(R.drawable.bg_onmedia_notify);
        }
        timeText.setText(TimeUtils.formatTime(appController, notification.getTime(), timeFormatter.getDeltaTime()));
        // The site line shows only when content exists and has a non-empty site.
        if (notification.getContent() != null && !TextUtils.isEmpty(notification.getContent().getSite())) {
            siteText.setText(notification.getContent().getSite());
            siteText.setVisibility(View.VISIBLE);
        } else {
            siteText.setVisibility(View.GONE);
        }

        // Raw body shown first. bindUser overwrites it whenever it builds a sentence and leaves it
        // when it returns early.
        contentText.setText(MoneyFormatter.formatText(notification.getBody()));
        // Only like and comment actions get an icon. INVISIBLE keeps its space so the row layout
        // does not shift.
        if (notification.getActionType() == FeedModelOnMedia.ActionLogApp.LIKE) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.ic_like_noti);
        } else if (notification.getActionType() == FeedModelOnMedia.ActionLogApp.COMMENT) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.ic_comment_noti);
        } else
            typeIcon.setVisibility(View.INVISIBLE);

        bindUser();
    }

    /**
     * Exactly four item types count as profile updates. contentType must be non-null, since equals
     * is called on it.
     */
    public boolean isProfileUpdateType(String contentType) {
        return contentType.equals("profile_album") || contentType.equals("profile_cover") || contentType.equals("profile_avatar") || contentType.equals("profile_status");
    }

    /**
     * True only for POST actions whose content is a profile update or a social status, link or
     * image. Content is read without a null check, so the content must be set, as bindUser ensures
     * before calling.
     */
    public boolean isSocialPost() {
        FeedModelOnMedia.ActionLogApp actionType = notification.getActionType();
        if (actionType == FeedModelOnMedia.ActionLogApp.POST) {
            String contentType = notification.getContent().getItemType();
            String subType = notification.getContent().getItemSubType();
            if (isProfileUpdateType(contentType)) {
                return true;
            }
            return "social".equals(contentType) && ("social_status".equals(subType) || "social_link".equals(subType) || "social_image".equals(subType));
        }
        return false;
    }

    /**
     * Names the feed owner unless it is the viewer, preferring the contact name over the server
     * name. The subtype then picks link, status or image wording. Link posts fill onmedia_notify
     * with boldPart and the item name; status and image posts use the "your" or "friend" phrase.
     * Other subtypes and missing owner info return an empty string as the row text.
     */
    private String buildSocialText(String boldPart, FeedContent feedModelOnMedia) {
        String subTypeContent = feedModelOnMedia.getItemSubType();
        UserInfo userInfo = feedModelOnMedia.getUserInfo();
        String contentText = "";
        if (userInfo != null) {
            String phoneNumber = userInfo.getMsisdn();
            String contactName = "";
            // Left empty for the viewer's own feed, which selects the "your" strings below.
            if (!isSelf(phoneNumber)) {
                Contact contact = contactBusiness.getPhoneNumberByNumber(phoneNumber);
                if (contact != null) {
                    contactName = contact.getContactName();
                } else {
                    contactName = userInfo.getName();
                }
            }
            if ("social_link".equals(subTypeContent)) {//link status
                String linkTitle = !TextUtils.isEmpty(feedModelOnMedia.getItemName()) ? feedModelOnMedia.getItemName() : "";

                contentText = String.format(resources.getString(R.string.onmedia_notify), boldPart, linkTitle);
            } else if ("social_status".equals(subTypeContent)) {//normal status
                if (TextUtils.isEmpty(contactName)) {
                    contentText = boldPart + " " + resources.getString(R.string.om_notify_your_status);
                } else {
                    contactName = MoneyFormatter.formatBold(contactName);
                    contentText = boldPart + " " + String.format(resources.getString(R.string.om_notify_friend_status), contactName);
                }
            } else if ("social_image".equals(subTypeContent)) {//image status
                if (TextUtils.isEmpty(contactName)) {
                    contentText = boldPart + " " + resources.getString(R.string.om_notify_your_photo);
                } else {
                    contactName = MoneyFormatter.formatBold(contactName);
                    contentText = boldPart + " " + String.format(resources.getString(R.string.om_notify_friend_photo), contactName);
                }
            }

        }
        return contentText;
    }

}
