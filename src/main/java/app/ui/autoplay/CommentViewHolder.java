/*
 * Binds one FeedAction comment or reply into a row. bind casts the item and hands it to
 * bindAction, which works out the author's display name and avatar, fills the text with emoticons
 * and tags, and sets which action controls are visible. It then attaches click and long-click
 * handlers that capture that action. Those handlers forward to the FeedActionListener from
 * setListener, along with the position from setPosition. Both fields and the showingDetail flag
 * from setShowingDetail are read when a click happens. The viewer's own name and msisdn are read
 * once in the constructor and compared with each author's msisdn.
 */
package app.ui.autoplay;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.chat.threads.ClickableViewHolder;
import app.callbacks.FeedActionListener;
import app.image.ImageLoader;
import app.message.AvatarLoader;
import app.message.ContactBusiness;
import app.message.FeedManager;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.helper.TimeUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.TagTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class CommentViewHolder extends ClickableViewHolder {
    private static final String TAG = "CommentViewHolder";

    private final TextView nameText;
    private final TextView timeText;
    private final ImageView avatarImage;
    private final View avatarLayout;
    private final TextView avatarText;
    private final TagTextView contentText;
    private final Space replySpace;
    private final View likeLayout;
    private final View commentLayout;
    private final AppCompatImageView likeIcon;
    private final AppCompatImageView commentIcon;
    private final TextView likeCountText;
    private final TextView commentCountText;
    private final TextView replyText;
    private final RoundTextView replyCountText;
    private final AppCompatImageView moreButton;

    /**
     * Signed-in account, read once at construction. Its name and msisdn below are compared with
     * each comment author so the viewer's own comments use the account's name and avatar.
     */
    private final UserInfo2 currentUser;
    private final String currentUserNameValue;
    private final String currentUserMsisdnValue;

    private final Resources resources;
    private final ContactBusiness contactBusiness;
    /**
     * Only used for getDeltaTime, which TimeUtils.formatTime takes together with each comment
     * timestamp.
     */
    private final FeedManager timeProvider;
    private final AvatarLoader avatarLoader;
    private final ApplicationController appController;

    /**
     * Receives the actions forwarded by the click handlers; set through setListener.
     */
    private FeedActionListener listener;
    /**
     * Adapter position reported back with toggle and select callbacks. bind never updates it, so
     * setPosition must be called for each rebind.
     */
    private int position;
    /**
     * True when the row is shown on a detail screen. It hides the reply counter and more button,
     * shows controls on replies, and changes what avatar, name, space and content taps do.
     */
    private boolean showingDetail;
    /**
     * Scratch state written by every bindAction for the author: contact lookup result, display
     * name and msisdn.
     */
    private com.jalrolix.mocha.database.model.Contact contact;
    private TagMocha.OnClickTag tagListener;
    private String currentUserName;
    private String currentUserMsisdn;

    public CommentViewHolder(View view, ApplicationController controller) {
        super(view);
        appController = controller;

        resources = controller.getResources();
        avatarLoader = controller.getCallManager();
        contactBusiness = controller.getContactManager();
        timeProvider = controller.getInviteManager();
        currentUser = controller.getAccountManager().getAccount();
        currentUserNameValue = currentUser.getName();
        currentUserMsisdnValue = currentUser.getMsisdn();

        nameText = view.findViewById(R.id.tvw_comment_name);
        timeText = view.findViewById(R.id.tvw_comment_time);
        avatarImage = view.findViewById(R.id.img_comment_user);
        avatarLayout = view.findViewById(R.id.layout_avatar_comment);
        avatarText = view.findViewById(R.id.tvw_comment_avatar);
        contentText = view.findViewById(R.id.tvw_comment_content);
        contentText.setMaxLines(10);
        replySpace = view.findViewById(R.id.space_reply);
        likeLayout = view.findViewById(R.id.layout_like_cmt);
        commentLayout = view.findViewById(R.id.layout_comment_cmt);
        likeIcon = view.findViewById(R.id.img_like_cmt);
        commentIcon = view.findViewById(R.id.img_comment_cmt);
        likeCountText = view.findViewById(R.id.tvw_number_like_cmt);
        commentCountText = view.findViewById(R.id.tvw_number_comment_cmt);
        replyText = view.findViewById(R.id.tvw_reply);
        replyCountText = view.findViewById(R.id.tvw_number_reply);
        moreButton = view.findViewById(R.id.ivMore);
    }

    /**
     * A tap on the like count reports a share through onActionShare, not a like toggle.
     */
    private void onLikeCountClick(FeedAction action, View view) {
        if (listener != null)
            listener.onActionShare(action);
    }

    /**
     * The comment count and reply count pass false as the last argument of onActionToggled, while
     * the reply text and comment icon pass true.
     */
    private void onCommentCountClick(FeedAction action, View view) {
        if (listener != null) {
            listener.onActionToggled(action, position, false);
        }
    }

    private void onReplyClick(FeedAction action, View view) {
        if (listener != null) {
            listener.onActionToggled(action, position, true);
        }
    }

    private void onCommentIconClick(FeedAction action, View view) {
        if (listener != null) {
            listener.onActionToggled(action, position, true);
        }
    }

    private void onReplyCountClick(FeedAction action, View view) {
        if (listener != null) {
            listener.onActionToggled(action, position, false);
        }
    }

    /**
     * A reply shown outside the detail view opens its thread via onActionToggled with false. A
     * top-level comment, or any comment in the detail view, opens the author's profile through
     * onUserClick.
     */
    private void onAvatarClick(FeedAction action, UserInfo actionUserInfo, View view) {
        if (action.isReplyCmt() && !showingDetail) {
            listener.onActionToggled(action, position, false);
        } else {
            listener.onUserClick(actionUserInfo);
        }
    }

    /**
     * Same choice as onAvatarClick, for taps on the author name.
     */
    private void onNameClick(FeedAction action, UserInfo actionUserInfo, View view) {
        if (action.isReplyCmt() && !showingDetail) {
            listener.onActionToggled(action, position, false);
        } else {
            listener.onUserClick(actionUserInfo);
        }
    }

    /**
     * Long presses on avatar, content, name and time open the detail action only for top-level
     * comments. They return true even for replies, which consumes the long press so no click
     * follows it.
     */
    private boolean onAvatarLongClick(FeedAction action, View view) {
        if (!action.isReplyCmt() && listener != null)
            listener.onActionDetail(action);
        return true;
    }

    private boolean onContentLongClick(FeedAction action, View view) {
        if (!action.isReplyCmt() && listener != null)
            listener.onActionDetail(action);
        return true;
    }

    private boolean onNameLongClick(FeedAction action, View view) {
        if (!action.isReplyCmt() && listener != null)
            listener.onActionDetail(action);
        return true;
    }

    private boolean onTimeLongClick(FeedAction action, View view) {
        if (!action.isReplyCmt() && listener != null)
            listener.onActionDetail(action);
        return true;
    }

    /**
     * Opens the same detail action as a long press, again only for top-level comments.
     */
    private void onMoreClick(FeedAction action, View view) {
        if (!action.isReplyCmt() && listener != null)
            listener.onActionDetail(action);
    }

    /**
     * Flips isLike between 0 and 1 and moves numberLike by one on the bound FeedAction before
     * notifying. For example, isLike 0 with 4 likes becomes isLike 1 with 5. The icon and count
     * are not redrawn here, only at the next bind. Nothing changes when no listener is set.
     */
    private void onLikeClick(FeedAction action, View view) {
        if (listener != null) {
            if (action.getIsLike() == 0) {
                action.setIsLike(1);
                action.setNumberLike(action.getNumberLike() + 1);
            } else {
                action.setIsLike(0);
                action.setNumberLike(action.getNumberLike() - 1);
            }

            listener.onActionSelected(action, position);
        }
    }


    /**
     * Handlers read this field at click time, so the latest value counts even for handlers
     * attached earlier.
     */
    public void setPosition(int positionToRemember) {
        this.position = positionToRemember;
    }

    /**
     * Used by the tag-aware text binding, so it takes effect from the next bind.
     */
    public void setTagListener(TagMocha.OnClickTag tagListener) {
        this.tagListener = tagListener;
    }

    @Override
    public void bind(Object item) {
        // Any item that is not a FeedAction throws ClassCastException here.
        FeedAction feedAction = (FeedAction) item;
        LogHelper.logVerbose(TAG, "comment; " + feedAction.toString());
        bindAction(feedAction);
    }

    private void bindAction(final FeedAction feedAction) {
        UserInfo userInfo = feedAction.getUserInfo();
        // Returning early leaves every view, and its listeners, as the previous item bound them.
        if (userInfo == null)
            return;

        int size = (int) resources.getDimension(R.dimen.avatar_small_size);

        currentUserMsisdn = userInfo.getMsisdn();
        // Type 0 resolves the name by msisdn: the viewer's own account first, then a phone
        // contact, then the UserInfo name or a masked msisdn. Other types take the UserInfo name
        // and load a square image through ImageLoader.
        if (userInfo.getUser_type() == 0) {
            // Clears any icon a recycled row got from a type 4 author.
            nameText.setCompoundDrawables(null, null, null, null);
            if (currentUserMsisdn.equals(currentUserMsisdnValue)) {
                currentUserName = currentUserNameValue;
                avatarLoader.setMyAvatar(avatarImage, avatarText, avatarText, currentUser, null);
            } else {
                contact = contactBusiness.getPhoneNumberByNumber(currentUserMsisdn);
                if (contact != null) {
                    currentUserName = contact.getContactName();
                    avatarLoader.setAvatarFromContact(avatarImage, avatarText, contact, size);
                } else {
                    if (TextUtils.isEmpty(userInfo.getName())) {
                        currentUserName = AppUtils.maskString(currentUserMsisdn);
                    } else {
                        currentUserName = userInfo.getName();
                    }
                    // For app users the avatar field goes through getAvatarUrl, except the value
                    // "0", which gives an empty URL. For other users the field itself is the URL.
                    String avatarUrl = userInfo.isUserMocha() ? ("0".equals(userInfo.getAvatar()) ? "" : avatarLoader.getAvatarUrl(userInfo.getAvatar(), userInfo.getMsisdn(), size)) : userInfo.getAvatar();
                    avatarLoader.setAvatarWithFallback(avatarImage, avatarText, avatarUrl, userInfo.getMsisdn(), currentUserName, size);
                }
            }
        } else {
            currentUserName = userInfo.getName();
            // Other types show only the image, so the text avatar is hidden.
            avatarText.setVisibility(View.GONE);
            ImageLoader imageLoad = ImageLoader.getInstance(appController);
            imageLoad.displayOnMediaImageSquare(avatarImage, userInfo.getAvatar(), size);
            // Type 4 gets a trailing checkbox icon after the name. The else branch clears it so a
            // recycled row keeps no stale icon.
            if (userInfo.getUser_type() == 4) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkbox_selected, 0);
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        nameText.setText(currentUserName);

        String commentContent = feedAction.getComment();
        // An empty comment shows the share label in place of text.
        if (TextUtils.isEmpty(commentContent)) {
            String shareTxt = resources.getString(R.string.connections_share_uppercase);
            contentText.setText(shareTxt);
        } else {
            // The tag-aware binding is used only when the action carries at least one tag, so
            // tagListener matters only then.
            if (feedAction.getListTag() != null && !feedAction.getListTag().isEmpty()) {
                contentText.setEmoticonWithTag(appController, commentContent, commentContent.hashCode(), commentContent,
                        feedAction.getListTag(), tagListener);
            } else {
                contentText.setEmoticon(appController, commentContent, commentContent.hashCode(), commentContent);
            }
        }

        if (!feedAction.isReplyCmt()) {
            replySpace.setVisibility(View.GONE);
            // The replies label appears only outside the detail view and when numberCmt exceeds 1.
            // A value of 2 picks the one-reply string; 5, for example, formats the more-replies
            // string with 4.
            if (feedAction.getNumberCmt() > 1 && !showingDetail) {
                replyCountText.setVisibility(View.VISIBLE);

                String viewRep;

                if (feedAction.getNumberCmt() == 2) {
                    viewRep = resources.getString(R.string.view_one_reply);
                } else {
                    viewRep = String.format(resources.getString(R.string.view_more_reply), feedAction.getNumberCmt() - 1);
                }
                replyCountText.setText(viewRep);

            } else {
                replyCountText.setVisibility(View.GONE);
            }

            // A non-empty local comment id marks a comment still being posted. It shows the
            // posting label in place of the time and hides the like, comment, reply and more
            // controls.
            if (TextUtils.isEmpty(feedAction.getIdCmtLocal())) {
                timeText.setText(TimeUtils.formatTime(appController, feedAction.getTimeStamp(), timeProvider.getDeltaTime()));
                likeLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
                replyText.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
            } else {
                timeText.setText(resources.getString(R.string.om_posting_cmt));
                replyText.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }

        } else {
            replySpace.setVisibility(View.VISIBLE);
            replyCountText.setVisibility(View.GONE);

            // Replies always get a formatted time first; the posting branch below overwrites it
            // when a local id is set.
            timeText.setText(TimeUtils.formatTime(appController, feedAction.getTimeStamp(), timeProvider.getDeltaTime()));

            if (TextUtils.isEmpty(feedAction.getIdCmtLocal())) {
                // Posted replies show their action controls only in the detail view.
                if (showingDetail) {
                    likeLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                    replyText.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    likeLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    replyText.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                }
            } else {
                timeText.setText(resources.getString(R.string.om_posting_cmt));
                replyText.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }

        // Runs after both branches, so the more button stays hidden in the detail view whatever
        // they set.
        if (showingDetail) {
            moreButton.setVisibility(View.GONE);
        }

        // Drawn from the current isLike, so a rebind after onLikeClick shows the new state.
        if (feedAction.getIsLike() == 1) {
            likeIcon.setImageResource(R.drawable.ic_v5_like_active);
        } else {
            likeIcon.setImageResource(R.drawable.ic_v5_like);
        }

        if (feedAction.getNumberLike() > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(String.valueOf(feedAction.getNumberLike()));
        } else {
            // INVISIBLE keeps the count's space in the layout when there are no likes.
            likeCountText.setVisibility(View.INVISIBLE);
        }

        if (feedAction.getNumberCmt() > 0) {
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(String.valueOf(feedAction.getNumberCmt()));
        } else {
            commentCountText.setVisibility(View.INVISIBLE);
        }

        // This last assignment decides the comment layout: GONE for every reply and VISIBLE for
        // every top-level comment, including one still being posted.
        if (feedAction.isReplyCmt()) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind so each lambda captures the current FeedAction
        // and UserInfo. A recycled row therefore never acts on its previous item.
        replySpace.setOnClickListener(view -> onSpaceClick(feedAction, view));
        contentText.setOnClickListener(view -> onContentClick(feedAction, view));
        avatarLayout.setOnClickListener(view -> onAvatarClick(feedAction, userInfo, view));
        nameText.setOnClickListener(view -> onNameClick(feedAction, userInfo, view));
        avatarLayout.setOnLongClickListener(view -> onAvatarLongClick(feedAction, view));
        contentText.setOnLongClickListener(view -> onContentLongClick(feedAction, view));
        nameText.setOnLongClickListener(view -> onNameLongClick(feedAction, view));
        timeText.setOnLongClickListener(view -> onTimeLongClick(feedAction, view));
        moreButton.setOnClickListener(view -> onMoreClick(feedAction, view));
        likeIcon.setOnClickListener(view -> onLikeClick(feedAction, view));
        likeCountText.setOnClickListener(view -> onLikeCountClick(feedAction, view));
        commentCountText.setOnClickListener(view -> onCommentCountClick(feedAction, view));
        replyText.setOnClickListener(view -> onReplyClick(feedAction, view));
        commentIcon.setOnClickListener(view -> onCommentIconClick(feedAction, view));
        replyCountText.setOnClickListener(view -> onReplyCountClick(feedAction, view));
    }

    /**
     * The reply indent space is visible only for replies. A tap on it opens the thread unless the
     * detail view is showing.
     */
    private void onSpaceClick(FeedAction action, View view) {
        if (!showingDetail) {
            listener.onActionToggled(action, position, false);
        }
    }

    /**
     * Content taps act only for replies outside the detail view; other taps do nothing.
     */
    private void onContentClick(FeedAction action, View view) {
        if (!showingDetail && action.isReplyCmt()) {
            listener.onActionToggled(action, position, false);
        }
    }

    public void setListener(FeedActionListener listener) {
        this.listener = listener;
    }

    /**
     * Read both when binding and when clicking, so the row should be rebound after this changes
     * for its visibility to match.
     */
    public void setShowingDetail(boolean showingDetail) {
        this.showingDetail = showingDetail;
    }
}
