package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.callbacks.MessageSelectListener;
import constants.MessageEnums;
import app.util3.LogHelper;
import app.chat.holder.AdvertiseHolder;
import app.chat.holder.BankPlusHolder;
import app.chat.holder.BankPlusSendHolder;
import app.chat.holder.BaseMessageRow;
import app.chat.holder.CallGroupVideoHolder;
import app.chat.holder.CallHolder;
import app.chat.holder.CallReceivedHolder;
import app.chat.holder.DeepLinkReceivedHolder;
import app.chat.holder.FileFullReceivedHolder;
import app.chat.holder.FileReceivedHolder;
import app.chat.holder.FileSendHolder;
import app.chat.holder.GiftLixiReceivedHolder;
import app.chat.holder.GreetingStickerReceivedHolder;
import app.chat.holder.GroupCallReceivedHolder;
import app.chat.holder.ImageGroupReceivedHolder;
import app.chat.holder.ImageGroupSendHolder;
import app.chat.holder.ImageSendHolder;
import app.chat.holder.InviteMusicReceivedHolder;
import app.chat.holder.InviteMusicSendHolder;
import app.chat.holder.MessageBannerHolder;
import app.chat.holder.MusicSendHolder;
import app.chat.holder.MusicShareHolder;
import app.chat.holder.NotificationHolder;
import app.chat.holder.PollHolder;
import app.chat.holder.ReceivedImageHolder;
import app.chat.holder.ReceivedMusicInviteHolder;
import app.chat.holder.ReceivedRankHolder;
import app.chat.holder.SearchRankSendHolder;
import app.chat.holder.SendVoiceStickerHolder;
import app.chat.holder.SendVoicemailHolder;
import app.chat.holder.ShareContactHolder;
import app.chat.holder.ShareContactSendHolder;
import app.chat.holder.ShareLocationHolder;
import app.chat.holder.ShareLocationSendHolder;
import app.chat.holder.ShareVideoHolder;
import app.chat.holder.ShareVideoSendHolder;
import app.chat.holder.SuggestShareMusicHolder;
import app.chat.holder.SuggestVoiceStickerHolder;
import app.chat.holder.TextReceivedHolder;
import app.chat.holder.TextSendHolder;
import app.chat.holder.TransferMoneyReceivedHolder;
import app.chat.holder.TransferMoneySendHolder;
import app.chat.holder.VoiceStickerReceivedHolder;
import app.chat.holder.VoicemailHolder;
import app.chat.holder.WatchVideoHolder;
import app.chat.holder.WatchVideoSendHolder;

/**
 * ListView adapter for the message thread. It chooses a row holder for each message by type and
 * direction, and works out grouping by sender, by 30-minute time slot and by first unread message,
 * using the neighbouring rows.
 */
public class ThreadDetailAdapter extends BaseAdapter {
    private static final String logTag = "ThreadDetailAdapter";

    /**
     * The copy-on-write list lets other threads replace messages while the list is being drawn,
     * without throwing ConcurrentModificationException during iteration.
     */
    public  CopyOnWriteArrayList<ChatMessage2> messages;
    public  boolean selectionMode = false;
    public  ApplicationController app;
    public  LayoutInflater inflater;
    public  CodeListener contentListener;
    public  ChatItemListener actionListener;
    public  int threadType;
    public TagMocha.OnClickTag tagClickListener;
    public ThreadModel thread;

    private boolean hasUnread;
    private BaseSlidingFragmentActivity activity;
    private MessageSelectListener groupImageListener;
    /**
     * Index of the newest message from another user, or -1 for none. It is refreshed on every
     * notifyDataSetChanged.
     */
    private int highlightPosition = -1;

    public ThreadDetailAdapter(BaseSlidingFragmentActivity act, int threadType, CodeListener contentListener, ChatItemListener actionListener, TagMocha.OnClickTag mClickTag, MessageSelectListener groupImageListener) {
        this.threadType = threadType;
        inflater = LayoutInflater.from(act);
        app = (ApplicationController) act.getApplication();
        this.contentListener = contentListener;
        this.actionListener = actionListener;
        this.tagClickListener = mClickTag;
        activity = act;
        this.groupImageListener = groupImageListener;
    }

    /**
     * Tìm vị trị của tin nhắn cuối cùng người khác gửi
     */
    private int findLastReceivedIndex() {
        // -1 means no row is highlighted, because getView compares each row position against this
        // value.
        if (messages == null || messages.isEmpty())
            return -1;

        // Any exception during the scan, such as a null caption or a missing account, is logged
        // and the method returns -1, so no row is highlighted.
        try {
            String mCurrentUser = app.getAccountManager().getCurrentUserId();
            // Lặp từ cuối lên đầu
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage2 message = messages.get(i);

                // Notification rows and rows whose caption equals the current user id are skipped.
                // The first remaining row, scanning from the end, is the newest message from
                // someone else.
                if (message.getMessageType() == MessageEnums.MessageType.notification
                        || message.getMessageType() == MessageEnums.MessageType.notification_fake_mo
                        || message.getCaption().equals(mCurrentUser)) {
                    // bỏ qua
                } else {
                    return i; // return tin nhắn đâu tiên được gặp trong vòng for
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(logTag, e.getMessage());
        }

        return -1;
    }

    /**
     * Xoá dấu hiệu chưa đọc
     */
    public void clearUnreadMarks() {
        // Nothing is reset unless getView has marked a first-unread row since this adapter was
        // created. hasUnread is only ever set to true, never back to false, so later calls repeat
        // the reset.
        if (!hasUnread)
            return;
        // Clearing the downloaded flag on every message removes the first-unread marker on the
        // next redraw, because getView uses that flag to find the first unread row.
        for (ChatMessage2 message : messages) {
            message.setDownloaded(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the message at this position by setting its reply flag, then redraws. The position
     * must be a valid index in messages.
     */
    public void selectItem(int position) {
        messages.get(position).setReply(true);
        notifyDataSetChanged();
    }

    public void deselectItem(int position) {
        messages.get(position).setReply(false);
        notifyDataSetChanged();
    }


    /**
     * Stores the list reference itself rather than a copy. Callers must call notifyDataSetChanged
     * afterwards so the highlight index and the rows are refreshed.
     */
    public void setMessages(CopyOnWriteArrayList<ChatMessage2> list) {
        messages = list;
    }

    /**
     * Takes effect on rows bound after the next redraw, because getView passes this flag to every
     * holder.
     */
    public void setSelectionMode(boolean multiSelectMode) {
        selectionMode = multiSelectMode;
    }

    public void setThreadModel(ThreadModel thread) {
        this.thread = thread;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty. getItem and getView assume the list is present whenever
        // the count is above zero.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable across inserts or removals.
        return position;
    }

    /**
     * Maps each message type and direction to a view-type number that getView switches on. Sent
     * and received variants usually get different numbers. Types with no special layout, and some
     * states such as an invite-share-music message with music state 0, fall back to 12, the
     * notification row.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage2 entry = (ChatMessage2) getItem(position);
        MessageEnums.MessageType type = entry.getMessageType();
        MessageEnums.MessageDirection direct = entry.getDirection();
        if (type == MessageEnums.MessageType.text) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 0;
            } else {
                return 1;
            }
        } else if (type == MessageEnums.MessageType.file) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 37;
            } else {
                return 38;
            }
        } else if (type == MessageEnums.MessageType.image) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 4;
            } else {
                return 5;
            }
        } else if (type == MessageEnums.MessageType.group_image) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 43;
            } else {
                return 44;
            }
        } else if (type == MessageEnums.MessageType.voicemail) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 2;
            } else {
                return 3;
            }
        } else if (type == MessageEnums.MessageType.shareContact) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 6;
            } else {
                return 7;
            }
        } else if (type == MessageEnums.MessageType.shareVideo) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 8;
            } else {
                return 9;
            }
        } else if (type == MessageEnums.MessageType.voiceSticker) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 10;
            } else {
                return 11;
            }
        } else if (type == MessageEnums.MessageType.notification || type == MessageEnums.MessageType.notification_fake_mo) {
            return 12;
        } else if (type == MessageEnums.MessageType.poll_action || type == MessageEnums.MessageType.poll_create) {
            // For poll rows this records, per key taken from getMediaUrl, the largest message
            // position seen so far in the thread's shared map. Because it runs inside
            // getItemViewType, the map changes whenever the list asks for a row type, not only
            // when data is bound.
            if (thread != null) {
                HashMap<String, Integer> memberPositions = thread.getMemberPositions();
                // A null thread skips the bookkeeping, and the row still gets the poll view
                // type.
                if (memberPositions.containsKey(entry.getMediaUrl())) {
                    // Only a larger position replaces the stored one. A key seen at positions 3
                    // and then 7 ends up as 7, and a later visit to position 3 leaves it at 7.
                    if (memberPositions.get(entry.getMediaUrl()) < entry.getPosition()) {
                        memberPositions.put(entry.getMediaUrl(), entry.getPosition());
                    }
                } else {
                    memberPositions.put(entry.getMediaUrl(), entry.getPosition());
                }
            }
            return 42;
        } else if (type == MessageEnums.MessageType.inviteShareMusic) {
            // An invite with music state 0 is shown as a notification row instead of an invite
            // bubble.
            if (entry.getMusicState() == 0) {
                return 12;
            }
            if (direct == MessageEnums.MessageDirection.send) {
                return 14;
            } else {
                return 15;
            }
        } else if (type == MessageEnums.MessageType.actionShareMusic) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 16;
            } else {
                return 17;
            }
        } else if (type == MessageEnums.MessageType.suggestShareMusic) {
            return 13;
        } else if (type == MessageEnums.MessageType.greeting_voicesticker) {
            return 20;
        } else if (type == MessageEnums.MessageType.shareLocation) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 19;
            } else {
                return 18;
            }
        } else if (type == MessageEnums.MessageType.restore) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 21;
            } else {
                return 22;
            }
        } else if (type == MessageEnums.MessageType.transferMoney) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 23;
            } else
                return 24;
        } else if (type == MessageEnums.MessageType.event_follow_room || type == MessageEnums.MessageType.fake_mo) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 26;
            } else {
                return 25;
            }
        } else if (type == MessageEnums.MessageType.crbt_gift) {
            return 27;
        } else if (type == MessageEnums.MessageType.deep_link || type == MessageEnums.MessageType.luckywheel_help) {
            return 28;
        } else if (type == MessageEnums.MessageType.gift) {
            // Gift messages reuse view type 11, the received voice-sticker layout, in both
            // directions.
            return 11;
        } else if (type == MessageEnums.MessageType.image_link) {
            return 29;
        } else if (type == MessageEnums.MessageType.advertise) {
            return 30;
        } else if (type == MessageEnums.MessageType.call || type == MessageEnums.MessageType.talk_stranger) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 31;
            } else {
                return 32;
            }
        } else if (type == MessageEnums.MessageType.watch_video) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 33;
            } else {
                return 34;
            }
        } else if (type == MessageEnums.MessageType.bank_plus) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 35;
            } else {
                return 36;
            }
        } else if (type == MessageEnums.MessageType.lixi) {
            // A sent lixi message is shown as a notification row, and only a received one gets its
            // own layout.
            if (direct == MessageEnums.MessageDirection.send) {
                return 12;
            } else {
                return 39;
            }
        } else if (type == MessageEnums.MessageType.message_banner) {
            return 40;
        } else if (type == MessageEnums.MessageType.pin_message) {
            return 12;
        } else if (type == MessageEnums.MessageType.suggest_voice_sticker) {
            return 41;
        } else if (type == MessageEnums.MessageType.update_app) {
            return 28;
        } else if (type == MessageEnums.MessageType.callgroup) {
            if (direct == MessageEnums.MessageDirection.send) {
                return 47;
            } else {
                return 48;
            }
        }

        // Any message type not listed above falls back to the notification row.
        return 12;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay greater than every value getItemViewType can return, because ListView
        // sizes its recycler from it; the highest value returned is 48, so the count is 49.
        return 49;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long start = System.currentTimeMillis();
        //lấy view style
        int type = getItemViewType(position);
        //tạo view holder
        BaseMessageRow holder;
        ChatMessage2 message = messages.get(position);
        switch (type) {
            case 0:
                // The tag of convertView carries the holder set by inflateView, so the isInstance
                // check stops a recycled view of another type from being cast to the wrong holder.
                if (convertView == null || !TextSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new TextSendHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextSendHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                break;
            case 1:
                if (convertView == null || !TextReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new TextReceivedHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextReceivedHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                break;
            case 2:
                if (convertView == null || !SendVoicemailHolder.class.isInstance(convertView.getTag())) {
                    holder = new SendVoicemailHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SendVoicemailHolder) convertView.getTag();
                }
                break;
            case 3:
                if (convertView == null || !VoicemailHolder.class.isInstance(convertView.getTag())) {
                    holder = new VoicemailHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoicemailHolder) convertView.getTag();
                }
                break;
            case 4:
                if (convertView == null || !ImageSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new ImageSendHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ImageSendHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                break;
            case 5:
                if (convertView == null || !ReceivedImageHolder.class.isInstance(convertView.getTag())) {
                    holder = new ReceivedImageHolder(app, contentListener, thread);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ReceivedImageHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                break;
            case 6:
                if (convertView == null || !ShareContactSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new ShareContactSendHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareContactSendHolder) convertView.getTag();
                }
                break;
            case 7:
                if (convertView == null || !ShareContactHolder.class.isInstance(convertView.getTag())) {
                    holder = new ShareContactHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareContactHolder) convertView.getTag();
                }
                break;
            case 8:
                if (convertView == null || !ShareVideoSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new ShareVideoSendHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareVideoSendHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                break;
            case 9:
                if (convertView == null || !ShareVideoHolder.class.isInstance(convertView.getTag())) {
                    holder = new ShareVideoHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareVideoHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                holder.setListener(actionListener);
                break;
            case 10:
                if (convertView == null || !SendVoiceStickerHolder.class.isInstance(convertView.getTag())) {
                    holder = new SendVoiceStickerHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SendVoiceStickerHolder) convertView.getTag();
                }
                break;
            case 11:
                if (convertView == null || !VoiceStickerReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new VoiceStickerReceivedHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (VoiceStickerReceivedHolder) convertView.getTag();
                }
                break;
            case 12:
                if (convertView == null || !NotificationHolder.class.isInstance(convertView.getTag())) {
                    holder = new NotificationHolder(app, contentListener, thread);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (NotificationHolder) convertView.getTag();
                }
                break;
            case 13:
                if (convertView == null || !ReceivedMusicInviteHolder.class.isInstance(convertView.getTag())) {
                    holder = new SuggestShareMusicHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SuggestShareMusicHolder) convertView.getTag();
                }
                break;
            case 14:
                if (convertView == null || !InviteMusicSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new InviteMusicSendHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (InviteMusicSendHolder) convertView.getTag();
                }
                break;
            case 15:
                if (convertView == null || !ReceivedMusicInviteHolder.class.isInstance(convertView.getTag())) {
                    holder = new ReceivedMusicInviteHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ReceivedMusicInviteHolder) convertView.getTag();
                }
                break;
            case 16:
                if (convertView == null || !MusicSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new MusicSendHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MusicSendHolder) convertView.getTag();
                }
                break;
            case 17:
                if (convertView == null || !MusicShareHolder.class.isInstance(convertView.getTag())) {
                    holder = new MusicShareHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MusicShareHolder) convertView.getTag();
                }
                break;
            case 18:
                if (convertView == null || !ShareLocationHolder.class.isInstance(convertView.getTag())) {
                    holder = new ShareLocationHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareLocationHolder) convertView.getTag();
                }
                break;
            case 19:
                if (convertView == null || !ShareLocationSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new ShareLocationSendHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ShareLocationSendHolder) convertView.getTag();
                }
                break;
            case 20:
                if (convertView == null || !GreetingStickerReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new GreetingStickerReceivedHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (GreetingStickerReceivedHolder) convertView.getTag();
                }
                break;
            // Restore messages use the text layouts but, unlike view types 0 and 1, get no tag
            // click listener.
            case 21:
                if (convertView == null || !TextSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new TextSendHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextSendHolder) convertView.getTag();
                }
                break;
            case 22:
                if (convertView == null || !TextReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new TextReceivedHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TextReceivedHolder) convertView.getTag();
                }
                break;
            case 23:
                if (convertView == null || !TransferMoneySendHolder.class.isInstance(convertView.getTag())) {
                    holder = new TransferMoneySendHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TransferMoneySendHolder) convertView.getTag();
                }
                break;
            case 24:
                if (convertView == null || !TransferMoneyReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new TransferMoneyReceivedHolder(app, contentListener, false);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (TransferMoneyReceivedHolder) convertView.getTag();
                }
                break;
            case 25:
                if (convertView == null || !ReceivedRankHolder.class.isInstance(convertView.getTag())) {
                    holder = new ReceivedRankHolder(app, actionListener, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ReceivedRankHolder) convertView.getTag();
                }
                break;
            case 26:
                if (convertView == null || !SearchRankSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new SearchRankSendHolder(app, actionListener, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SearchRankSendHolder) convertView.getTag();
                }
                break;
            case 27:
                if (convertView == null || !InviteMusicReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new InviteMusicReceivedHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (InviteMusicReceivedHolder) convertView.getTag();
                }
                break;
            case 28:
                if (convertView == null || !DeepLinkReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new DeepLinkReceivedHolder(app, actionListener, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (DeepLinkReceivedHolder) convertView.getTag();
                }
                break;
            case 29:
                if (convertView == null || !FileFullReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new FileFullReceivedHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileFullReceivedHolder) convertView.getTag();
                }
                break;
            case 30:
                if (convertView == null || !AdvertiseHolder.class.isInstance(convertView.getTag())) {
                    holder = new AdvertiseHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (AdvertiseHolder) convertView.getTag();
                }
                break;
            case 31:
                if (convertView == null || !CallHolder.class.isInstance(convertView.getTag())) {
                    holder = new CallHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CallHolder) convertView.getTag();
                }
                break;
            case 32:
                if (convertView == null || !CallReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new CallReceivedHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CallReceivedHolder) convertView.getTag();
                }
                break;
            case 33:
                if (convertView == null || !WatchVideoSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new WatchVideoSendHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (WatchVideoSendHolder) convertView.getTag();
                }
                break;
            case 34:
                if (convertView == null || !WatchVideoHolder.class.isInstance(convertView.getTag())) {
                    holder = new WatchVideoHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (WatchVideoHolder) convertView.getTag();
                }
                break;
            case 35:
                if (convertView == null || !BankPlusSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new BankPlusSendHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (BankPlusSendHolder) convertView.getTag();
                }
                break;
            case 36:
                if (convertView == null || !BankPlusHolder.class.isInstance(convertView.getTag())) {
                    holder = new BankPlusHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (BankPlusHolder) convertView.getTag();
                }
                break;
            case 37:
                if (convertView == null || !FileSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new FileSendHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileSendHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                break;
            case 38:
                if (convertView == null || !FileReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new FileReceivedHolder(app, contentListener, thread);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (FileReceivedHolder) convertView.getTag();
                }
                holder.setOnClickTag(tagClickListener);
                break;
            case 39:
                if (convertView == null) {
                    holder = new GiftLixiReceivedHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (GiftLixiReceivedHolder) convertView.getTag();
                }
                break;
            case 40:
                if (convertView == null) {
                    holder = new MessageBannerHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (MessageBannerHolder) convertView.getTag();
                }
                break;
            case 41:
                if (convertView == null) {
                    holder = new SuggestVoiceStickerHolder(app, actionListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (SuggestVoiceStickerHolder) convertView.getTag();
                }
                break;
            case 42:
                if (convertView == null || !PollHolder.class.isInstance(convertView.getTag())) {
                    holder = new PollHolder(app, contentListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (PollHolder) convertView.getTag();
                }
                break;
            case 43:
                if (convertView == null || !ImageGroupSendHolder.class.isInstance(convertView.getTag())) {
                    holder = new ImageGroupSendHolder(app, groupImageListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ImageGroupSendHolder) convertView.getTag();
                }
                break;
            case 44:
                if (convertView == null || !ImageGroupReceivedHolder.class.isInstance(convertView.getTag())) {
                    holder = new ImageGroupReceivedHolder(app, thread, groupImageListener);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (ImageGroupReceivedHolder) convertView.getTag();
                }
                break;
            case 47:
                if (convertView == null) {
                    holder = new CallGroupVideoHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (CallGroupVideoHolder) convertView.getTag();
                }
                break;
            case 48:
                if (convertView == null) {
                    holder = new GroupCallReceivedHolder(app);
                    holder.inflateView(parent, convertView, position, inflater);
                } else {
                    holder = (GroupCallReceivedHolder) convertView.getTag();
                }
                break;
            default:
                // Reached only if getItemViewType returns a number that has no case here.
                throw new IllegalArgumentException("" + type);
        }
        //bind data
        holder.setThreadType(threadType);
        holder.setListener(actionListener);
        holder.setSelectMode(selectionMode);
        // The first row has no predecessor, so it always opens a new sender group and a new time
        // slot. It is the first unread row exactly when its own flag is set.
        if (position <= 0) {
            holder.setSameTimeAsPrevious(false);
            holder.setDifferentSenderFromPrevious(true);
            if (message.isDownloaded()) {
                hasUnread = true;
                holder.setFirstUnread(true);
            } else {
                holder.setFirstUnread(false);
            }
        } else {
            //tin nhắn trước đó

            ChatMessage2 previousMessage = messages.get(position - 1);

            // Messages within 30 minutes of the previous one, in either direction, count as the
            // same time slot: 30 * 60 * 1000 = 1,800,000 ms. The lower bound also accepts a
            // message that is older than the one before it, up to 30 minutes earlier.
            if (message.getTimestamp() - previousMessage.getTimestamp() > -30 * 60 * 1000L
                    && message.getTimestamp() - previousMessage.getTimestamp() < 30 * 60 * 1000) {
                holder.setSameTimeAsPrevious(true);
            } else {
                holder.setSameTimeAsPrevious(false);
            }
            // A user message that follows a system-type message always starts a new sender group,
            // even when the captions match.
            if (MessageEnums.MessageType.isSystemType(previousMessage.getMessageType()) &&
                    !MessageEnums.MessageType.isSystemType(message.getMessageType())) {
                holder.setDifferentSenderFromPrevious(true);
            } else if (message.getCaption().equals(previousMessage.getCaption()) && holder.canMergeWithPrevious()) {
                // When the caption is empty, the contact name decides instead. A null name merges,
                // and a non-null name merges only if it equals the previous message's name.
                if (TextUtils.isEmpty(message.getCaption())) {
                    if (message.getContactName() == null) {
                        holder.setDifferentSenderFromPrevious(false);
                    } else {
                        holder.setDifferentSenderFromPrevious(!message.getContactName().equals(previousMessage.getContactName()));
                    }
                } else {
                    holder.setDifferentSenderFromPrevious(false);
                }

            } else {
                holder.setDifferentSenderFromPrevious(true);
            }
            // A row is marked as the first unread one when its downloaded flag is set and the row
            // before it has the flag clear. This also sets hasUnread, which clearUnreadMarks later
            // checks.
            if (!previousMessage.isDownloaded() && message.isDownloaded()) {
                holder.setFirstUnread(true);
                hasUnread = true;
            } else {
                holder.setFirstUnread(false);
            }
        }
        //tın nhắn tiếp theo
        if (position == messages.size() - 1) {//Là tin nhắn cuối cùng
            holder.setDifferentSenderFromNext(true);
        } else {
            ChatMessage2 nextMessage = messages.get(position + 1);
            holder.setDifferentSenderFromNext(!message.getCaption().equals(nextMessage.getCaption()));
        }

        // Only the row matching the index cached in notifyDataSetChanged gets the last-received
        // mark.
        holder.setLastReceived(position == highlightPosition);
        //bind message
        holder.bindMessage(message);
        //position
        holder.setPosition(position);
        // Times each getView call in milliseconds for the debug log, tagged with the view type.
        long duration = System.currentTimeMillis() - start;
        LogHelper.logDebug(logTag, "[perform] - threadDetailAdapter getView (type: " + type + ") take: " + duration);
        return holder.getConvertView();
    }

    @Override
    public void notifyDataSetChanged() {
        LogHelper.logDebug(logTag, "notifyDataSetChanged");
        // The highlighted row is recomputed here, before the base class tells the list to redraw,
        // so every getView pass sees the index of the newest message from another user; an
        // override that skips this call leaves the highlight on a stale row.
        highlightPosition = findLastReceivedIndex();
        super.notifyDataSetChanged();
    }
}
