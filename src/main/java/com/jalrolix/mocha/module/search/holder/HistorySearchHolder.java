/*
 * Draws one search-history row for either a contact or a chat thread: a title, an optional search
 * icon and avatar, an optional phone line, and call or video buttons whose visibility depends on
 * the contact and the account's call settings. bindItem first hides the subtitle and both call
 * buttons and then shows only what the item qualifies for. The bound item is kept in a field that
 * the four click handlers read. Row and delete taps go to a GroupChatCallback listener, while call
 * and video taps start calls through the report manager from the hosting activity.
 */
package com.jalrolix.mocha.module.search.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import chat.callback.extended.GroupChatCallback;
import chat.callback.extended.ItemListener;

import searchmodel.HistoryItem;

import adapter.BaseRecyclerAdapter;

public class HistorySearchHolder  extends BaseRecyclerAdapter.BaseViewHolder {
    private final ItemListener listener;
    /**
     * Needed by the call handlers, which act only while it is a BaseSlidingFragmentActivity that
     * is not finishing.
     */
    private final Activity activity;
    private final ApplicationController appController;
    /**
     * Pixel size from the history avatar dimension, passed to every avatar setter below.
     */
    private final int avatarSize;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_des)
    TextView tvDes;
    @BindView(R.id.iv_avatar)
    RoundedImageView ivAvatar;
    @BindView(R.id.tv_avatar)
    TextView tvAvatar;
    @BindView(R.id.icon_delete)
    ImageView ivDelete;
    @BindView(R.id.icon_search)
    ImageView iconSearch;
    @BindView(R.id.button_action_call)
    ImageView ivCall;
    @BindView(R.id.button_action_video)
    ImageView ivVideoCall;
    @BindView(R.id.layout_root)
    View viewRoot;
    /**
     * Item from the last bind. It becomes null after binding anything other than a HistoryItem,
     * which turns all four click handlers into no-ops.
     */
    private HistoryItem item;

    public HistorySearchHolder(View itemView, Activity activity, ItemListener listener) {
        super(itemView);
        this.listener = listener;
        this.activity = activity;
        appController = (ApplicationController) activity.getApplication();
        avatarSize = (int) appController.getResources().getDimension(R.dimen.search_size_avatar_history);
    }

    @Override
    public void bindItem(Object o, int position) {
        if(o instanceof HistoryItem) {
            item = (HistoryItem)o;
            tvTitle.setText(item.getTitle());
            iconSearch.setVisibility(item.isShowIconSearch() ? View.VISIBLE : View.GONE);
            ivAvatar.setVisibility(item.isShowAvatar() ? View.VISIBLE : View.GONE);
            // Reset before the type-specific branches, so a row reused from another item starts
            // with no subtitle, letter avatar or call buttons.
            tvAvatar.setVisibility(View.GONE);
            ivVideoCall.setVisibility(View.GONE);
            ivCall.setVisibility(View.GONE);
            tvDes.setVisibility(View.GONE);

            // contact item
            if(item.getType() == HistoryItem.TYPE_CONTACT && item.getContact() != null) {
                // Call buttons for a contact are chosen in order. A contact whose id is "-1" gets
                // neither button. An app user gets the phone line, voice and video. Otherwise,
                // voice only plus the phone line is shown if an account exists, call-out is
                // allowed and the contact can call out. In every other case no button is shown.
                Contact contact = item.getContact();
                appController.getCallManager().setAvatarFromContact(ivAvatar,tvAvatar, contact, avatarSize);
                //check show hide call
                if("-1".equals(contact.getId())) {
                    if(ivVideoCall != null) {
                        ivVideoCall.setVisibility(View.GONE);
                    }

                    if(ivCall != null) {
                        ivCall.setVisibility(View.GONE);
                    }
                } else if(contact.isAppUser()) {
                    //phone number
                    tvDes.setVisibility(View.VISIBLE);
                    tvDes.setText(item.getContact().getPhoneNumber());

                    if(ivVideoCall != null) {
                        ivVideoCall.setVisibility(View.VISIBLE);
                    }

                    if(ivCall != null) {
                        ivCall.setVisibility(View.VISIBLE);
                    }
                } else if(appController.getAccountManager().getCurrentAccount() != null && appController.getAccountManager().isCallOutAllowed() && contact.canCallOut()) {
                    //phone number
                    tvDes.setVisibility(View.VISIBLE);
                    tvDes.setText(item.getContact().getPhoneNumber());

                    if(ivVideoCall != null) {
                        ivVideoCall.setVisibility(View.GONE);
                    }

                    if(ivCall != null) {
                        ivCall.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(ivVideoCall != null) {
                        ivVideoCall.setVisibility(View.GONE);
                    }

                    if(ivCall != null) {
                        ivCall.setVisibility(View.GONE);
                    }
                }
            // thread item
            } else if(item.getType() == HistoryItem.TYPE_THREAD && item.getThread() != null) {
                ThreadModel threadModel = item.getThread();
                String number = threadModel.getNumber();
                // The thread's number is matched to a saved contact first; only when none exists
                // is the chat room consulted and the stranger or unknown-number avatar applied.
                Contact contact = appController.getContactManager().getContactFromNumber(number);
                StrangerChatInfo userInfo = threadModel.getStrangerInfo();
                // True when the number belongs to an app user, known either from the contact or
                // from its chat room; it decides whether video is offered.
                boolean isThreadContact = false;
                if(contact != null) { // contact
                    appController.getCallManager().setAvatarFromContact(ivAvatar,tvAvatar, contact, avatarSize);
                    if(contact.isAppUser()) {
                        isThreadContact = true;
                    }
                } else { //check phone
                    ChatRoom chatRoom = appController.getContactManager().getChatRoom(number);
                    if(chatRoom != null) {
                        if(chatRoom.isAppUser()){
                            isThreadContact = true;
                        }
                    }

                    // A stranger thread with stored info gets that member's avatar URL. Without
                    // info, or for a non-stranger number with no contact, the unknown-number
                    // avatar is used.
                    if(threadModel.isStranger()) { //stranger thread
                        if(userInfo != null) {
                            appController.getCallManager().setThreadMemberAvatar(ivAvatar,tvAvatar, userInfo, userInfo.getAvatarUrl(), null, null, avatarSize);
                        } else {
                            appController.getCallManager().setUnknownNumberAvatar(ivAvatar,tvAvatar, number,avatarSize);
                        }
                    } else {
                        appController.getCallManager().setUnknownNumberAvatar(ivAvatar,tvAvatar, number,avatarSize);
                    }
                }

                //check show hide call
                if(!threadModel.isStranger()) {
                    // Stranger threads never get call buttons. Otherwise voice shows when the
                    // number is an app user and calls are enabled, or when call-out is enabled,
                    // and video also requires an app user. Example: a non-app-user number with
                    // call-out enabled shows the number and voice only.
                    if ((isThreadContact && appController.getAccountManager().isCallEnabled()) || appController.getAccountManager().isCallOutEnabled()) {
                        //phone number
                        tvDes.setVisibility(View.VISIBLE);
                        tvDes.setText(number);
                        if (ivCall != null) {
                            ivCall.setVisibility(View.VISIBLE);
                        }
                        if(!isThreadContact) {
                            if (ivVideoCall != null) {
                                ivVideoCall.setVisibility(View.GONE);
                            }
                        } else {
                            if(ivVideoCall != null) {
                                ivVideoCall.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } else {
            // Any other object blanks the title, icon and avatars and clears item, so taps do
            // nothing.
            item = null;
            iconSearch.setVisibility(View.GONE);
            ivAvatar.setVisibility(View.GONE);
            tvAvatar.setVisibility(View.GONE);
            tvTitle.setText("");
        }
    }

    @OnClick(R.id.layout_root)
    public void onClickItem() {
        // A row tap goes to onHistoryItemClicked and the delete icon goes to onHistoryItemRemoved.
        // Both need a GroupChatCallback listener and a bound item.
        if(listener instanceof GroupChatCallback) {
            if (item != null) {
                ((GroupChatCallback) listener).onHistoryItemClicked(item);
            }
        }
    }

    @OnClick(R.id.icon_delete)
    public void onClickDeleteItem() {
        if(listener instanceof GroupChatCallback) {
            if (item != null) {
                ((GroupChatCallback) listener).onHistoryItemRemoved(item);
            }
        }
    }

    @OnClick(R.id.button_action_call)
    public void onClickCallItem() {
        // Calls start only from a live BaseSlidingFragmentActivity, and the thread's number is
        // used ahead of the contact's phone number when both are present.
        if(appController != null && activity instanceof BaseSlidingFragmentActivity && !activity.isFinishing()) {
            if (item != null) {
                if(item.getThread() != null) {
                    appController.getReportManager().startCall((BaseSlidingFragmentActivity) activity, item.getThread().getNumber(), false);
                } else if (item.getContact() != null) {
                    appController.getReportManager().startCall((BaseSlidingFragmentActivity) activity, item.getContact().getPhoneNumber(), false);
                }
            }
        }
    }

    @OnClick(R.id.button_action_video)
    public void onClickVideoCallItem() {
        // Same guards and precedence as the voice call, but the whole thread or contact is passed
        // to separate thread and contact entry points.
        if(appController != null && activity instanceof BaseSlidingFragmentActivity && !activity.isFinishing()) {
            if (item != null) {
                if(item.getThread() != null) {
                    appController.getReportManager().startThreadVideoCall((BaseSlidingFragmentActivity) activity, item.getThread(), false);
                } else if (item.getContact() != null) {
                    appController.getReportManager().startContactVideoCall((BaseSlidingFragmentActivity) activity, item.getContact(), false);
                }
            }
        }
    }
}
