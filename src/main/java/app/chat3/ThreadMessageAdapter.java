/*
 * Builds the rows of a message list for a search-result screen. Each message is mapped to a
 * numeric view type, and a row holder is created or reused for it. The holder is told how the row
 * relates to its neighbours: within 30 minutes, same sender, first unread. After binding, the
 * row's retry, reply and reaction views are hidden, and the row at highlightPosition gets a
 * selected background colour. The textConfig and showInfo settings adjust the text rows and time
 * display at bind time.
 */
package app.chat3;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha.ui.roundview.RoundRelativeLayout;
import com.jalrolix.mocha35.R;

import adapter.ThreadDetailAdapter;

import app.chat.holder.BaseMessageRow;
import app.chat.holder.CallHolder;
import app.chat.holder.CallReceivedHolder;
import app.chat.holder.DeepLinkReceivedHolder;
import app.chat.holder.ImageGroupReceivedHolder;
import app.chat.holder.ImageGroupSendHolder;
import app.chat.holder.ImageSendHolder;
import app.chat.holder.ReceivedImageHolder;
import app.chat.holder.SearchNotifyHolder;
import app.chat.holder.TextReceivedHolder;
import app.chat.holder.TextSendHolder;

import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.callbacks.MessageSelectListener;

import app.util3.LogHelper;

import constants.MessageEnums;
import constants.MessageEnums.MessageType;

public class ThreadMessageAdapter extends ThreadDetailAdapter {
    public static final String TAG = "ThreadMessageAdapter";

    private BaseSlidingFragmentActivity slidingActivity;
    /**
     * Index of the row drawn with the selected search-result colour. It is compared with the
     * position in every getView call.
     */
    private int highlightPosition;
    private MessageSelectListener selectListener;
    /** Text setting handed to the text rows; null keeps their default. */
    private Object textConfig;
    /** When set, every row shows its own time instead of sharing its 30-minute slot. */
    private boolean showInfo;

    public ThreadMessageAdapter(BaseSlidingFragmentActivity activity, int selectedMode,
                                CodeListener rowListener, ChatItemListener actionListener,
                                TagMocha.OnClickTag clickTag, int highlightPosition,
                                MessageSelectListener selectListener) {
        super(activity, selectedMode, rowListener, actionListener, clickTag, selectListener);
        this.highlightPosition = highlightPosition;
        this.slidingActivity = activity;
        this.selectListener = selectListener;

    }

    /**
     * True for every type except text, image, call, talk_stranger and update_app. getView uses
     * this to start a new sender group when a plain message follows a non-plain one.
     */
    public static boolean isPlainType(MessageType type) {
        return type != MessageType.text && type != MessageType.image && type != MessageType.call && type != MessageType.talk_stranger && type != MessageType.update_app;
    }

    /**
     * The mapping is: text 0 when sent, 1 when received; group_image 4 or 5; image 43 or 44; call
     * and talk_stranger 31 or 32; deep_link and update_app 28. Every other type, including
     * notifications, falls to 12. For example, a received image gives 44, and a sent shareLocation
     * gives 12.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage2 message = (ChatMessage2) this.getItem(position);
        MessageType messageType = message.getMessageType();
        MessageEnums.MessageDirection threadType = message.getThreadType();
        if (messageType == MessageType.text) {
            if (threadType == MessageEnums.MessageDirection.send) {
                return 0;
            }
            return 1;
        } else if (messageType == MessageType.file) {
            return 12;
        } else if (messageType == MessageType.image) {
            if (threadType == MessageEnums.MessageDirection.send) {
                return 43;
            }
            return 44;
        } else if (messageType == MessageType.group_image) {
            if (threadType == MessageEnums.MessageDirection.send) {
                return 4;
            }
            return 5;
        } else if (messageType == MessageType.voicemail) {
            return 12;
        } else if (messageType == MessageType.shareContact) {
            return 12;
        } else if (messageType == MessageType.shareVideo) {
            return 12;
        } else if (messageType == MessageType.voiceSticker) {
            return 12;
        } else if (messageType != MessageType.notification && messageType != MessageType.notification_fake_mo && messageType != MessageType.poll_action) {
            if (messageType == MessageType.inviteShareMusic) {
                return 12;
            } else if (messageType == MessageType.actionShareMusic) {
                return 12;
            } else if (messageType == MessageType.suggestShareMusic) {
                return 12;
            } else if (messageType == MessageType.greeting_voicesticker) {
                return 12;
            } else if (messageType == MessageType.shareLocation) {
                return 12;
            } else if (messageType == MessageType.restore) {
                return 12;
            } else if (messageType == MessageType.transferMoney) {
                return 12;
            } else if (messageType == MessageType.event_follow_room || messageType == MessageType.fake_mo || messageType == MessageType.poll_create) {
                return 12;
            } else if (messageType == MessageType.crbt_gift) {
                return 12;
            } else if (messageType == MessageType.deep_link) {
                return 28;
            } else if (messageType == MessageType.gift) {
                return 12;
            } else if (messageType == MessageType.image_link) {
                return 12;
            } else if (messageType == MessageType.advertise) {
                return 12;
            } else if (messageType != MessageType.call && messageType != MessageType.talk_stranger) {
                if (messageType == MessageType.watch_video) {
                    return 12;
                } else if (messageType == MessageType.bank_plus) {
                    return 12;
                } else if (messageType == MessageType.lixi) {
                    return 12;
                } else if (messageType == MessageType.message_banner) {
                    return 12;
                } else if (messageType == MessageType.pin_message) {
                    return 12;
                } else if (messageType == MessageType.suggest_voice_sticker) {
                    return 12;
                } else if (messageType == MessageType.update_app) {
                    return 28;
                } else {
                    return 12;
                }
            } else if (threadType == MessageEnums.MessageDirection.send) {
                return 31;
            } else {
                return 32;
            }
        } else {
            return 12;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long startTime = System.currentTimeMillis();
        int type = this.getItemViewType(position);
        // Reads the same list entry that getItemViewType just classified, so the type and the
        // entry match.
        ChatMessage2 entry = (ChatMessage2) this.messages.get(position);
        Object holder = null;
        // A new holder is built only when there is no view to recycle. Otherwise the holder is
        // taken from the recycled view's tag, which must be the holder class for this same type.
        if (convertView == null) {
            Object newHolder;
            if (type == 0) {
                newHolder = new TextSendHolder(this.app, this.contentListener);
            } else if (type == 1) {
                newHolder = new TextReceivedHolder(this.app, this.contentListener);
            } else if (type == 4) {
                newHolder = new ImageSendHolder(this.app, this.contentListener);
            } else if (type == 5) {
                newHolder = new ReceivedImageHolder(this.app, this.contentListener, this.thread);
            } else if (type == 44) {
                newHolder = new ImageGroupReceivedHolder(this.app, this.thread, this.selectListener);
            } else if (type == 31) {
                newHolder = new CallHolder(this.app, true);
            } else if (type == 32) {
                newHolder = new CallReceivedHolder(this.app);
                ((CallReceivedHolder) newHolder).setCallBackHidden(true);
            } else if (type == 28) {
                newHolder = new DeepLinkReceivedHolder(this.app, this.actionListener, this.contentListener);
                ((DeepLinkReceivedHolder) newHolder).setButtonsHidden(true);
            } else if (type == 43) {
                newHolder = new ImageGroupSendHolder(this.app, this.selectListener);
            } else if (type == 12) {
                newHolder = new SearchNotifyHolder(this.app, this.contentListener);
            } else {
                // The message is the type number itself. Every value getItemViewType returns has a
                // branch here, so this is reached only if the two methods fall out of step.
                throw new IllegalArgumentException("" + type);
            }

            BaseMessageRow createdHolder = (BaseMessageRow) newHolder;
            createdHolder.inflateView(parent, convertView, position, this.inflater);
            holder = createdHolder;
        } else {
            if (type != 0) {
                if (type != 1) {
                    if (type == 4) {
                        holder = (ImageSendHolder) convertView.getTag();
                    } else if (type == 5) {
                        holder = (ReceivedImageHolder) convertView.getTag();
                    } else if (type == 44) {
                        holder = (ImageGroupReceivedHolder) convertView.getTag();
                    } else if (type == 31) {
                        holder = (CallHolder) convertView.getTag();
                    } else if (type == 32) {
                        holder = (CallReceivedHolder) convertView.getTag();
                    } else if (type == 28) {
                        holder = (DeepLinkReceivedHolder) convertView.getTag();
                    } else if (type == 43) {
                        holder = (ImageGroupSendHolder) convertView.getTag();
                    } else {
                        if (type != 12) {
                            throw new IllegalArgumentException("" + type);
                        }

                        holder = (SearchNotifyHolder) convertView.getTag();
                    }
                } else {
                    holder = (TextReceivedHolder) convertView.getTag();
                }
            } else {
                holder = (TextSendHolder) convertView.getTag();
            }
        }

        // text rows also get the adapter's text setting
        if (type == 0 || type == 1) {
            ((BaseMessageRow) holder).setTextConfig(this.textConfig);
        }

        ((BaseMessageRow) holder).setThreadType(this.threadType);
        ((BaseMessageRow) holder).setListener(this.actionListener);
        ((BaseMessageRow) holder).setSelectMode(this.selectionMode);

        // Starts true, so a row is marked different from the next one unless the next message has
        // the same caption.
        boolean isSame = true;
        // The first row has nothing before it. It always shows its own time, starts a new sender
        // group, and counts as first unread exactly when its own isDownloaded flag is set.
        if (position <= 0) {
            ((BaseMessageRow) holder).setSameTimeAsPrevious(false);
            ((BaseMessageRow) holder).setDifferentSenderFromPrevious(true);
            ((BaseMessageRow) holder).setFirstUnread(entry.isDownloaded());
        } else {
            ChatMessage2 previousEntry = (ChatMessage2) this.messages.get(position - 1);
            // messages less than 30 minutes apart
            ((BaseMessageRow) holder).setSameTimeAsPrevious(entry.getTimestamp() - previousEntry.getTimestamp() > -1800000L && entry.getTimestamp() - previousEntry.getTimestamp() < 1800000L);
            // The checks run in order. A plain-to-non-plain change always starts a new group.
            // Otherwise, when the captions are equal and the holder allows merging, only an empty
            // caption falls back to comparing contact names. A non-empty matching caption merges.
            // Anything else starts a new group.
            if (isPlainType(previousEntry.getMessageType()) && !isPlainType(entry.getMessageType())) {
                ((BaseMessageRow) holder).setDifferentSenderFromPrevious(true);
            } else if (entry.getCaption().equals(previousEntry.getCaption()) && ((BaseMessageRow) holder).canMergeWithPrevious()) {
                // With an empty caption, the contact name decides the group. A null contact name
                // counts as the same sender.
                if (TextUtils.isEmpty(entry.getCaption())) {
                    ((BaseMessageRow) holder).setDifferentSenderFromPrevious(entry.getContactName() != null && !entry.getContactName().equals(previousEntry.getContactName()));
                } else {
                    ((BaseMessageRow) holder).setDifferentSenderFromPrevious(false);
                }
            } else {
                ((BaseMessageRow) holder).setDifferentSenderFromPrevious(true);
            }

            ((BaseMessageRow) holder).setFirstUnread(!previousEntry.isDownloaded() && entry.isDownloaded());
        }

        // The last row has no successor, so it is always marked as ending its group.
        if (position == this.messages.size() - 1) {
            ((BaseMessageRow) holder).setDifferentSenderFromNext(true);
        } else {
            // For example, captions "a" and "a" set isSame to false, so the row continues into the
            // next one. Captions "a" and "b" leave it true.
            if (entry.getCaption().equals(this.messages.get(position + 1).getCaption())) {
                isSame = false;
            }

            ((BaseMessageRow) holder).setDifferentSenderFromNext(isSame);
        }

        // This runs after the 30-minute check and before bindMessage, so it overrides that result
        // and the holder binds with its own time shown.
        if (showInfo) {
            ((BaseMessageRow) holder).setSameTimeAsPrevious(false);
        }
        ((BaseMessageRow) holder).bindMessage(entry);

        // Logs the milliseconds spent from the start of getView up to here.
        LogHelper.logDebug(TAG, "[perform] - threadDetailAdapter getView (type: " + type + ") take: " + (System.currentTimeMillis() - startTime));
        View view = ((BaseMessageRow) holder).getItemView();
        // All the lookups below tolerate layouts that lack these views. Each one is changed only
        // when findViewById finds it.
        if (view != null) {
            View retryParent = view.findViewById(R.id.message_retry);
            View replyParent = view.findViewById(R.id.message_reply);
            if (replyParent != null) {
                replyParent.setVisibility(View.GONE);
            }
            if (retryParent != null) {// khong hien retry
                retryParent.setVisibility(View.GONE);
            }
            View border = view.findViewById(R.id.message_received_border_bgr);
            if (border != null) {
                // Only these two round layout classes get the colour. A border view of any other
                // class keeps its own background.
                if (border instanceof RoundRelativeLayout) {
                    ((RoundRelativeLayout) border).setBackgroundRoundColor(app.getResources().getColor(position == highlightPosition ? R.color.bg_search_message_result_selected : R.color.bg_color_bubble_received));
                } else if (border instanceof RoundLinearLayout) {
                    ((RoundLinearLayout) border).setBackgroundRoundColor(app.getResources().getColor(position == highlightPosition ? R.color.bg_search_message_result_selected : R.color.bg_color_bubble_received));
                }
            }
            View reactionParent = view.findViewById(R.id.layout_reaction_parent);
            if (reactionParent != null) {// khong hien reaction
                reactionParent.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void setTextConfig(Object textConfig) {
        // Takes effect on text rows the next time getView binds them.
        this.textConfig = textConfig;
    }

    /** Shows or hides the time of every row; the caller redraws the list. */
    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    /** The thread whose messages are shown (kept as the adapter's thread model). */
    public void setThread(com.jalrolix.mocha.database.model.ThreadModel thread) {
        // Stores the thread through the parent adapter's setter, so the parent keeps it as its
        // thread model.
        setThreadModel(thread);
    }

    /**
     * No redraw is triggered here, so the old and new rows change colour only when the list
     * rebinds them.
     */
    public void setHighlightPosition(int position) {
        this.highlightPosition = position;
    }
}
