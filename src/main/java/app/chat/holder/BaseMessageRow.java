package app.chat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha35.R;

import app.callbacks.ChatItemListener;
import app.helper.MessageHelper;
import app.helper.TimeUtils;
import app.image.ImageLoader;
import constants.MessageEnums;

/**
 * Base of every chat row. A row is made once per list view through inflateView, which calls the
 * row's createView; createView inflates the layout, looks up its own views, calls findViews for
 * the views all rows share, tags the view with the row and hands it to setItemView. bindMessage
 * keeps the message and calls the row's bind, which calls bindItem first to set the shared
 * views: the date separator, the sender name and avatar, the reply preview, the reactions, the
 * time, the retry button and the long click. Every shared view is optional: a layout without it is skipped.
 * The adapter sets the grouping flags (same time slot, sender changes, first unread) before
 * bindMessage.
 */
public abstract class BaseMessageRow {

    protected Context context;
    protected TagMocha.OnClickTag onClickTag;
    /** Row-specific padding flag; a row given true by its constructor uses the compact layout. */
    protected boolean hasExtraPadding;
    /** 1 dp and 10 dp in px, used for the bubble paddings. */
    protected int dpOne;
    protected int dpTen;
    /** Swipe distance in px that arms the reply action of a draggable row. */
    protected int spacingValue;
    /** Set once a swipe has crossed spacingValue, so the phone vibrates once per crossing. */
    protected boolean replyVibrated;
    protected boolean flagW;
    /** Set by rows whose taps go to their own children; the shared row clicks are then left off. */
    protected boolean clickDisabled;

    protected View receivedBorder;
    protected TextView countDownView;
    protected TextView smsNoticeView;

    private View itemView;
    private TextView separatorView;
    private TextView nameView;
    private ImageView avatarView;
    private TextView timeView;
    private View retryView;
    private View replyView;
    private View reactionView;
    private ImageView reactionIcon;
    private TextView reactionCount;
    private View checkboxView;

    private ChatMessage2 message;
    private ChatItemListener listener;
    private Object textConfig;
    private int threadType;
    private int position;
    private boolean selectMode;
    private boolean sameTimeAsPrevious;
    private boolean differentSenderFromPrevious = true;
    private boolean differentSenderFromNext = true;
    private boolean firstUnread;
    private boolean lastReceived;

    /**
     * Inflates the row's layout and sets its views; convertView is the view the list offers
     * for reuse, which rows inflate over.
     */
    public abstract void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater);

    /**
     * Binds one message (a ChatMessage2) to the views made by createView.
     */
    public abstract void bind(Object data);

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        this.position = position;
        createView(parent, convertView, position, inflater);
    }

    public void bindMessage(Object data) {
        if (data instanceof ChatMessage2) {
            message = (ChatMessage2) data;
        }
        bind(data);
    }

    public void setContext(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        dpOne = Math.round(density);
        dpTen = Math.round(10 * density);
    }

    public Context getContext() {
        return context;
    }

    public Context getContext2() {
        return context;
    }

    /**
     * Looks up the views every row layout may hold. Rows call it from createView with the
     * inflated view.
     */
    protected void findViews(View view) {
        receivedBorder = view.findViewById(R.id.message_received_border_bgr);
        countDownView = view.findViewById(R.id.count_down_time);
        smsNoticeView = view.findViewById(R.id.tv_sms_out_to);
        separatorView = view.findViewById(R.id.tv_message_separator_date);
        nameView = view.findViewById(R.id.message_sender_name);
        avatarView = view.findViewById(R.id.message_row_receiver_avatar);
        timeView = view.findViewById(R.id.tv_message_time);
        retryView = view.findViewById(R.id.message_retry);
        replyView = view.findViewById(R.id.message_reply);
        reactionView = view.findViewById(R.id.layout_reaction_parent);
        reactionIcon = view.findViewById(R.id.img_reaction);
        reactionCount = view.findViewById(R.id.tv_reaction_count);
        checkboxView = view.findViewById(R.id.holder_checkbox);
    }

    protected void setItemView(View view) {
        itemView = view;
    }

    public View getItemView() {
        return itemView;
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * The bubble, or the whole row when the layout has no bubble.
     */
    protected View getBorderView() {
        return receivedBorder != null ? receivedBorder : itemView;
    }

    /**
     * Binds the views all rows share; rows call it first from bind.
     */
    protected void bindItem(Object data) {
        if (!(data instanceof ChatMessage2)) {
            return;
        }
        message = (ChatMessage2) data;
        bindThreadData(message);
        bindSeparator(message);
        setLongClick(message);
        bindTime(message);
    }

    /**
     * Sender name and avatar of received messages in a group: the name on the first message of
     * a run from one sender, the avatar on its last. The reply preview when the message quotes
     * another one.
     */
    protected void bindThreadData(ChatMessage2 message) {
        boolean received = message.getThreadType() == MessageEnums.MessageDirection.received;
        boolean group = threadType != 0;
        if (nameView != null) {
            String name = !TextUtils.isEmpty(message.getContactName()) ? message.getContactName() : message.getCaption();
            if (received && group && differentSenderFromPrevious && !TextUtils.isEmpty(name)) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
        if (avatarView != null) {
            if (received && group && differentSenderFromNext) {
                avatarView.setVisibility(View.VISIBLE);
                ((ApplicationController) context.getApplicationContext()).getCallManager().setAvatarFromUrl(avatarView, message.getContactAvatar());
            } else {
                avatarView.setVisibility(received && group ? View.INVISIBLE : View.GONE);
            }
        }
        if (replyView != null) {
            if (message.getContent() != null) {
                replyView.setVisibility(View.VISIBLE);
                MessageHelper.bindReplyPreview((ApplicationController) context.getApplicationContext(), replyView,
                        message.getContent(), getThread(), !received, listener, position);
            } else {
                replyView.setVisibility(View.GONE);
            }
        }
        bindReactions(message);
        if (checkboxView != null) {
            checkboxView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            checkboxView.setSelected(message.isSelected());
        }
    }

    /** Icons of the reactions by their ReactionType VALUE. */
    private static final int[] REACTION_ICONS = {R.drawable.ic_reaction_like, R.drawable.ic_reaction_love,
            R.drawable.ic_reaction_smile, R.drawable.ic_reaction_surprise, R.drawable.ic_reaction_sad,
            R.drawable.ic_reaction_huh};

    /** Under the bubble: the icon of the reaction given most and how many reactions there are. */
    private void bindReactions(ChatMessage2 message) {
        int total = 0;
        int top = 0;
        java.util.ArrayList<Integer> counts = message.getLikedUserIds();
        for (int i = 0; counts != null && i < counts.size() && i < REACTION_ICONS.length; i++) {
            total += counts.get(i);
            if (counts.get(i) > counts.get(top)) {
                top = i;
            }
        }
        if (reactionView != null) {
            reactionView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        }
        if (reactionIcon != null && total > 0) {
            reactionIcon.setImageResource(REACTION_ICONS[top]);
        }
        if (reactionCount != null) {
            reactionCount.setText(total > 0 ? String.valueOf(total) : "");
        }
    }

    /**
     * The date line above the first message of a time slot, and the unread mark above the
     * first unread message.
     */
    protected void bindSeparator(ChatMessage2 message) {
        if (separatorView == null) {
            return;
        }
        if (firstUnread) {
            separatorView.setVisibility(View.VISIBLE);
            separatorView.setText(R.string.new_message);
        } else if (!sameTimeAsPrevious) {
            separatorView.setVisibility(View.VISIBLE);
            separatorView.setText(TimeUtils.formatDate(context, message.getTimestamp()));
        } else {
            separatorView.setVisibility(View.GONE);
        }
    }

    /**
     * A long press on the bubble opens the message menu; in select mode a tap selects it.
     */
    protected void setLongClick(ChatMessage2 message) {
        View border = getBorderView();
        if (border == null || clickDisabled) {
            return;
        }
        border.setOnLongClickListener(v -> {
            if (listener != null && !selectMode) {
                listener.onLongPress(message, v);
                return true;
            }
            return false;
        });
        if (selectMode) {
            border.setOnClickListener(v -> {
                message.setSelected(!message.isSelected());
                if (checkboxView != null) {
                    checkboxView.setSelected(message.isSelected());
                }
                if (listener != null) {
                    listener.onSelect(message);
                }
            });
        } else {
            border.setOnClickListener(null);
        }
    }

    /**
     * The time under the last message of a run (or of the last received message), and the retry
     * button of a sent message that failed (status 2).
     */
    protected void bindTime(ChatMessage2 message) {
        if (timeView != null) {
            if (differentSenderFromNext || lastReceived) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(message.getFormattedTime());
            } else {
                timeView.setVisibility(View.GONE);
            }
        }
        if (retryView != null) {
            boolean failed = message.getThreadType() == MessageEnums.MessageDirection.send && message.getStatus() == 2;
            retryView.setVisibility(failed ? View.VISIBLE : View.GONE);
            retryView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRetry(message, position);
                }
            });
        }
    }

    /**
     * Loads the image of an image message at the given size: the local file while it is being
     * sent, the server copy otherwise.
     */
    protected void loadImage(ChatMessage2 message, ImageView imageView, int width, int height) {
        String path = !TextUtils.isEmpty(message.getFilePath()) ? message.getFilePath() : message.getMediaUrl();
        ImageLoader.getInstance(context).displayContentImageSized(imageView, path, width, height);
    }

    /**
     * The thread of the bound message.
     */
    public ThreadModel getThread() {
        if (message == null || context == null) {
            return null;
        }
        return ((ApplicationController) context.getApplicationContext()).getMessageManager().getThreadById(message.getGroupType());
    }

    public ChatMessage2 getMessage() {
        return message;
    }

    public void setListener(ChatItemListener listener) {
        this.listener = listener;
    }

    public ChatItemListener getListener() {
        return listener;
    }

    public void setOnClickTag(TagMocha.OnClickTag onClickTag) {
        this.onClickTag = onClickTag;
    }

    public void setTextConfig(Object textConfig) {
        this.textConfig = textConfig;
    }

    public Object getTextConfig() {
        return textConfig;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public int getThreadType() {
        return threadType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Rows can be picked (and show their sms note) only outside select mode.
     */
    public boolean isSelectable() {
        return !selectMode;
    }

    /**
     * Swipe-to-reply is offered in person (0) and group (1) chats outside select mode.
     */
    public boolean isReplyShown() {
        return !selectMode && (threadType == 0 || threadType == 1);
    }

    public void setSameTimeAsPrevious(boolean sameTimeAsPrevious) {
        this.sameTimeAsPrevious = sameTimeAsPrevious;
    }

    public void setDifferentSenderFromPrevious(boolean differentSenderFromPrevious) {
        this.differentSenderFromPrevious = differentSenderFromPrevious;
    }

    public void setDifferentSenderFromNext(boolean differentSenderFromNext) {
        this.differentSenderFromNext = differentSenderFromNext;
    }

    public void setFirstUnread(boolean firstUnread) {
        this.firstUnread = firstUnread;
    }

    public void setLastReceived(boolean lastReceived) {
        this.lastReceived = lastReceived;
    }

    /**
     * Whether this row may join the previous row's sender run; rows with their own header
     * (notifications, banners) override it.
     */
    public boolean canMergeWithPrevious() {
        return true;
    }
}
