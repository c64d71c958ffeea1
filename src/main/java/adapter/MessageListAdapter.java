/*
 * Feeds a ListView of chat messages, where each ChatMessage2 takes one of many row layouts.
 * getItemViewType maps the message type to a numeric view type. getView creates a BaseMessageRow
 * subclass for that type, or recycles one. It then sets grouping flags by comparing the message
 * with the one before and after it, and binds the message. The messages list is shared by
 * reference: addMessage appends without duplicates and refreshes, while setMessages only swaps the
 * list. callbacks is given to some holders at creation and set as the listener on every row each
 * time.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

import java.util.ArrayList;

import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.chat.holder.BaseMessageRow;
import app.chat.holder.BankPlusHolder;
import app.chat.holder.CallReceivedHolder;
import app.chat.holder.DeepLinkReceivedHolder;
import app.chat.holder.FileFullReceivedHolder;
import app.chat.holder.FileReceivedHolder;
import app.chat.holder.GreetingStickerReceivedHolder;
import app.chat.holder.InviteMusicReceivedHolder;
import app.chat.holder.MusicShareHolder;
import app.chat.holder.NotificationHolder;
import app.chat.holder.ReceivedImageHolder;
import app.chat.holder.ReceivedMusicInviteHolder;
import app.chat.holder.ReceivedRankHolder;
import app.chat.holder.ShareContactHolder;
import app.chat.holder.ShareLocationHolder;
import app.chat.holder.TextReceivedHolder;
import app.chat.holder.TransferMoneyReceivedHolder;
import app.chat.holder.ShareVideoHolder;
import app.chat.holder.VoiceStickerReceivedHolder;
import app.chat.holder.VoicemailHolder;
import app.util3.LogHelper;
import constants.MessageEnums.MessageType;

public class MessageListAdapter extends BaseAdapter {

    private static final String tag = "MessageListAdapter";

    private final ApplicationController app;
    private final LayoutInflater inflater;
    private final ChatItemListener callbacks;
    private ArrayList<ChatMessage2> messages;
    private CodeListener actionHandler;

    public MessageListAdapter(ApplicationController app, ArrayList<ChatMessage2> messages, ChatItemListener callbacks) {
        this.app = app;
        this.messages = messages;
        this.callbacks = callbacks;
        inflater = LayoutInflater.from(app);
    }

    /**
     * Scans the whole list and compares getPosition values, so it costs one pass per call. If a
     * message with position 7 is already present, a second one with position 7 is only logged, and
     * the list and view stay unchanged.
     */
    public void addMessage(ChatMessage2 currentReengMessage) {
        LogHelper.logVerbose(tag, "So phan tu " + messages.size());
        boolean has = false;
        for (ChatMessage2 message : messages) {
            if (message.getPosition() == currentReengMessage.getPosition()) {
                has = true;
                break;
            }
        }
        if (!has) {
            // Appends at the end of the shared list and asks the ListView to redraw only when
            // something was actually added.
            messages.add(currentReengMessage);
            notifyDataSetChanged();
        } else {
            LogHelper.logDebug(tag, "currentReengMessage has in message");
        }
    }

    @Override
    public ChatMessage2 getItem(int position) {
        return messages.get(position);
    }

    public void setMessages(ArrayList<ChatMessage2> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie from 0 up to this count minus
        // one. The highest value returned here is 38, which is below 49.
        return 49;
    }

    @Override
    public int getItemViewType(int position) {
        // Several message types share one view type, so they reuse the same holder class. For
        // example, text and watch_video both give 1, and voiceSticker and gift both give 11.
        ChatMessage2 message = getItem(position);
        MessageType type = message.getMessageType();
        if (type == MessageType.text) {
            return 1;
        } else if (type == MessageType.voicemail) { //receive voicemail
            return 3;
        } else if (type == MessageType.file) {
            return 38;
        } else if (type == MessageType.image) {
            return 5;
        } else if (type == MessageType.shareContact) {
            return 7;
        } else if (type == MessageType.shareVideo) {
            return 9;
        } else if (type == MessageType.voiceSticker) {
            return 11;
        } else if (type == MessageType.inviteShareMusic) {
            // A music invite with sortOrder 0 is drawn as a notification row (12); any other
            // sortOrder uses the music invite holder (15).
            if (message.getSortOrder() == 0) {
                return 12;
            } else {
                return 15;
            }
        } else if (type == MessageType.actionShareMusic) {
            return 17;
        } else if (type == MessageType.notification || type == MessageType.notification_fake_mo || type == MessageType.poll_action) {
            return 12;
        } else if (type == MessageType.voiceSticker) {
            return 11;
        } else if (type == MessageType.greeting_voicesticker) {
            return 20;
        } else if (type == MessageType.shareLocation) {
            return 18;
        } else if (type == MessageType.transferMoney) {
            return 24;
        } else if (type == MessageType.event_follow_room || type == MessageType.fake_mo || type == MessageType.poll_create) {
            return 25;
        } else if (type == MessageType.restore) {
            return 22;
        } else if (type == MessageType.crbt_gift) {
            return 27;
        } else if (type == MessageType.deep_link || type == MessageType.luckywheel_help) {
            return 28;
        } else if (type == MessageType.gift) {
            return 11;
        } else if (type == MessageType.image_link) {
            return 29;
        } else if (type == MessageType.call || type == MessageType.talk_stranger) {
            return 32;
        } else if (type == MessageType.watch_video) {
            return 1;
        } else if (type == MessageType.bank_plus) {
            return 36;
        }
        // Any message type not matched above falls back to the notification row.
        return 12;
    }

    @Override
    public View getView(int position, View reuseableView, ViewGroup parent) {
        View view = reuseableView;
        ChatMessage2 item = getItem(position);
        BaseMessageRow row;
        int holderType = getItemViewType(position);
        // ListView recycles views by view type, so a non-null view here came from a row of the
        // same type. That is why each case casts its tag to the same holder class it would create.
        switch (holderType) {
            case 1:
                if (view == null) {
                    // A new row inflates its own view with inflateView; a recycled view gives back
                    // its row through getTag.
                    row = new TextReceivedHolder(app, actionHandler, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (TextReceivedHolder) view.getTag();
                }
                break;
            case 3:
                // voicemail
                if (view == null) {
                    row = new VoicemailHolder(app, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (VoicemailHolder) view.getTag();
                }
                break;
            case 5:
                // image
                if (view == null) {
                    row = new ReceivedImageHolder(app, actionHandler, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (ReceivedImageHolder) view.getTag();
                }
                break;
            case 7:
                // share contact
                if (view == null) {
                    row = new ShareContactHolder(app, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (ShareContactHolder) view.getTag();
                }
                break;
            case 9:
                // share video
                if (view == null) {
                    row = new ShareVideoHolder(app, actionHandler, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (ShareVideoHolder) view.getTag();
                }
                break;
            case 11:
                if (view == null) {
                    row = new VoiceStickerReceivedHolder(app, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (VoiceStickerReceivedHolder) view.getTag();
                }
                break;
            case 12:
                //notification
                if (view == null) {
                    row = new NotificationHolder(app, actionHandler, null);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (NotificationHolder) view.getTag();
                }
                break;
            case 15:
                //music invite message
                if (view == null) {
                    row = new ReceivedMusicInviteHolder(app, callbacks, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (ReceivedMusicInviteHolder) view.getTag();
                }
                break;
            case 17:
                //share music
                if (view == null) {
                    row = new MusicShareHolder(app, callbacks, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (MusicShareHolder) view.getTag();
                }
                break;
            case 18:
                //share location
                if (view == null) {
                    row = new ShareLocationHolder(app, callbacks, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (ShareLocationHolder) view.getTag();
                }
                break;
            case 20:
                if (view == null) {
                    row = new GreetingStickerReceivedHolder(app, callbacks, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (GreetingStickerReceivedHolder) view.getTag();
                }
                break;
            case 22:
                //restore
                if (view == null) {
                    // Restore messages use TextReceivedHolder without the boolean argument, under
                    // their own view type 22. Because of that, ListView never passes a type-1 text
                    // view into this case or the reverse.
                    row = new TextReceivedHolder(app, actionHandler);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (TextReceivedHolder) view.getTag();
                }
                break;
            case 24:
                if (view == null) {
                    row = new TransferMoneyReceivedHolder(app, actionHandler, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (TransferMoneyReceivedHolder) view.getTag();
                }
                break;
            case 25:
                //event_follow_room, fake_mo
                if (view == null) {
                    row = new ReceivedRankHolder(app, callbacks, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (ReceivedRankHolder) view.getTag();
                }
                break;
            case 27:
                if (view == null) {
                    row = new InviteMusicReceivedHolder(app, callbacks, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (InviteMusicReceivedHolder) view.getTag();
                }
                break;
            case 28:
                if (view == null) {
                    row = new DeepLinkReceivedHolder(this.app, callbacks, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (DeepLinkReceivedHolder) view.getTag();
                }
                break;
            case 29:
                if (view == null) {
                    row = new FileFullReceivedHolder(app, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (FileFullReceivedHolder) view.getTag();
                }
                break;
            case 32:
                if (view == null) {
                    row = new CallReceivedHolder(this.app, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (CallReceivedHolder) view.getTag();
                }
                break;
            case 36:
                if (view == null) {
                    row = new BankPlusHolder(app, true);
                    row.inflateView(parent, view, position, inflater);
                } else {
                    row = (BankPlusHolder) view.getTag();
                }
                break;
            case 38:
            //file
            if (view == null) {
                row = new FileReceivedHolder(app, actionHandler, true);
                row.inflateView(parent, view, position, inflater);
            } else {
                row = (FileReceivedHolder) view.getTag();
            }
            break;
            default:
                // getItemViewType only returns values that have a case above, so this is reached
                // only if the mapping and this switch stop matching.
                throw new IllegalArgumentException("" + holderType);
        }

        // Recycled rows keep their old state, so the listener and all neighbour flags below are
        // set again on every call.
        row.setListener(this.callbacks);
        // update general view
        if (position <= 0) {
            // The first message has no predecessor, so it starts both a new time group and a new
            // sender group.
            row.setSameTimeAsPrevious(false);
            row.setDifferentSenderFromPrevious(true);
        } else {
            // compare to previous message time
            ChatMessage2 previousMessage = messages.get(position - 1);
            // Two messages are grouped in time when their timestamps differ by strictly less than
            // 1,800,000 (60 × 30 × 1000) in either direction. For example, a difference of
            // 1,000,000 counts as the same time, while exactly 1,800,000 does not.
            row.setSameTimeAsPrevious((item.getTimestamp() - previousMessage.getTimestamp()) > -60 * 30 * 1000 && (item.getTimestamp() - previousMessage.getTimestamp()) < 60 * 30 * 1000);
            // A non-notification message right after a notification always starts a new sender
            // group.
            if (previousMessage.getMessageType() == MessageType.notification
                    && item.getMessageType() != MessageType.notification) {
                row.setDifferentSenderFromPrevious(true);
            } else {
                // Otherwise the sender is treated as different when the captions differ, or when
                // the row reports that it cannot merge with the previous one. getCaption must be
                // non-null here.
                row.setDifferentSenderFromPrevious(!item.getCaption().equals(previousMessage.getCaption()) ||
                        !row.canMergeWithPrevious());
            }
            // The flag is true exactly where the downloaded state goes from false on the previous
            // message to true on this one.
            boolean isShowAlert = !previousMessage.isDownloaded() && item.isDownloaded();
            row.setFirstUnread(isShowAlert);
        }

        if (position == messages.size() - 1) {
            // The last message has no successor, so it always closes its sender group.
            row.setDifferentSenderFromNext(true);
        } else {
            ChatMessage2 nextMessage = messages.get(position + 1);
            // The check against the next message compares captions only; canMergeWithPrevious is
            // not consulted.
            row.setDifferentSenderFromNext(!item.getCaption().equals(nextMessage.getCaption()));
        }
        // Binding happens after all neighbour flags have been set on the row.
        row.bindMessage(item);
        return row.getConvertView();
    }
}
