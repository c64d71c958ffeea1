/*
 * Shows one chat thread around a message picked from search results, highlighting that message and
 * letting the user act on the rows near it. newInstance puts the thread id and type in the
 * arguments and keeps the keyword, the searched message and the ordered id list as fields.
 * onAttach and onCreate then fetch preferences, managers and the host listener, and onCreateView
 * inflates the layout and calls setupAdapter. setupAdapter loads a window of messages into the
 * messages list, builds the ThreadMessageAdapter with this fragment as its listeners, scrolls to
 * the hit and loads the background. Row and popup callbacks then edit that list and the message
 * state, or hand navigation to the host through detailListener.
 */
package app.chat2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callbacks.ChatActionHelper;
import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.callbacks.MessageSelectListener;
import app.callbacks.ViewItemListener;
import app.chat.ChatManager;
import app.chat.CountDownManager;
import app.chat.TranslateHelper;
import app.chat.message.MediaAttachment;
import app.chat.message.ReplyMessage;
import app.chat3.ThreadMessageAdapter;
import constants.MessageEnums;
import app.helper.DeepLinkHandler;
import app.helper.DomainConfig;
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.NoteMessageHelper;
import app.helper.PopupManager;
import app.helper.TagHelper;
import app.image.ImageLoader;
import app.message.AvatarLoader;
import app.message.ContactBusiness;
import app.message.ItemCacheManager;
import app.message.MessageManager;
import app.message.UserSession;
import app.util3.LogHelper;
import video.convert.ConversionSettings;
import voicemail.VoicemailPlayer;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.ui.CusRelativeLayout;
import com.jalrolix.mocha35.R;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import share.ShareContentBusiness;

/**
 * The listener interfaces let the adapter, the popups and tag spans call back here; many row
 * callbacks are left empty because this screen only offers a subset of actions.
 */
public class SearchMessageDetailFragment extends Fragment implements CodeListener, TagMocha.OnClickTag, ChatItemListener, ViewItemListener, View.OnClickListener, MessageSelectListener {
    private static final String TAG = "SearchMessageDetailFragment";
    private final String searchText = "";
    /**
     * Loaded window in display order; the same list is handed to the adapter, and a delete removes
     * from it directly, so later rows shift down by one.
     */
    private final CopyOnWriteArrayList<ChatMessage2> messages = new CopyOnWriteArrayList<>();
    private AvatarLoader trackingHelper;
    private ListView listView;
    private ThreadMessageAdapter adapter;
    private BaseSlidingFragmentActivity activity;
    private ApplicationController application;
    private ContactBusiness contactBusiness;
    private UserSession settingBusiness;
    private MessageManager messageBusiness;
    private ThreadModel thread;
    private int threadId;
    private int gaCategoryRes;
    /**
     * Host activity cast in onAttach; set to null in onDestroyView, so every use checks it first.
     */
    private SearchMessageResultsFragment.SearchResultListener detailListener;
    private int threadType;
    /**
     * Filled from the thread display name only for one-to-one threads (threadType 0), otherwise
     * stays empty; used for contact lookups in updateVoiceMailState, onClick and note saving.
     */
    private String numberJid = "";
    private CusRelativeLayout rootLayout;
    private ImageView backgroundImage;
    private TextView descriptionView;
    private Handler handler;
    /**
     * Set on ACTION_DOWN and cleared once the finger moves past clickSlop, so ACTION_UP can tell a
     * tap from a scroll.
     */
    private boolean touchDown;
    private float touchDownX, touchDownY;
    private String searchKeyword = "";
    /**
     * Distance in pixels on either axis beyond which a touch stops counting as a tap.
     */
    private final float clickSlop = 10f;
    private ChatMessage2 searchMessage;
    /**
     * Ordered ids from newInstance; loadNearbyMessages finds the searched message's getPosition()
     * in it and reads the window bounds from it.
     */
    private ArrayList<Integer> messageIds;
    private boolean showInfo;
    private VoicemailPlayer messageMediaHelper;
    private String translateLanguage;
    private SharedPreferences preferences;
    /**
     * Stays -1 until updateVoiceMailState computes a contact state for a one-to-one thread; it is
     * sent as the progress value when a voicemail is resent.
     */
    private int lastVoiceMailState = -1;
    /**
     * Both callbacks only write a debug log.
     */
    private final ItemCacheManager.ProgressListener reportRoomListener = new ItemCacheManager.ProgressListener() {
        @Override
        public void onProgress(int error) {
            LogHelper.logDebug(TAG, "requestReportRoomListener -fail " + error);
        }

        @Override
        public void onComplete() {
            LogHelper.logDebug(TAG, "requestReportRoomListener -ok ");
        }
    };

    /**
     * Returns -1 for a null message or an empty list; otherwise indexOf uses ChatMessage2 equality
     * to find the row.
     */
    private int indexOfMessage(ChatMessage2 message) {
        if (message == null || messages == null || messages.size() == 0) {
            return -1;
        } else {
            return messages.indexOf(message);
        }
    }

    // loads up to 15 messages on each side of the given one and returns the index of the searched message
    private int loadNearbyMessages(ChatMessage2 message) {
        // With no message or no id list, nothing is loaded and -1 comes back.
        if (message == null || messageIds == null || messageIds.size() == 0) {
            return -1;
        } else {
            int pageSize = 15;
            // Index of the searched message inside messageIds; -1 means it is not in the list, and
            // nothing is loaded.
            int position = messageIds.indexOf(message.getPosition());
            if (position == -1) {
                return position;
            }
            int index = 0;
            // Start index is clamped at 0 and end index at the last id. Example with 40 ids:
            // position 20 gives 5 to 35; with 20 ids, position 3 gives 0 to 18; with 10 ids,
            // position 3 gives 0 to 9.
            if (position >= pageSize) {
                index = position - pageSize;
            }
            pageSize += position;
            if (pageSize >= messageIds.size()) {
                pageSize = messageIds.size() - 1;
            }
            position = index;
            index = pageSize;
            // The ids at the two window indexes bound the page that getMessagesPage fetches for
            // this thread.
            int firstId = messageIds.get(position);
            int secondId = messageIds.get(index);
            boolean isAdded = false;
            CopyOnWriteArrayList<ChatMessage2> nearbyMessages;
            nearbyMessages = messageBusiness.getMessagesPage(threadId, firstId, secondId);
            try {
                for (ChatMessage2 nearby : nearbyMessages) {
                    // The page row with the same position is replaced by the passed-in instance,
                    // so the later indexOf lookup finds the very object the caller holds; isAdded
                    // limits that to the first match.
                    if (!isAdded && nearby != null && nearby.getPosition() == message.getPosition()) {
                        // Rows are appended to whatever the list holds; onDestroyView clears it so
                        // a recreated view does not show rows twice.
                        messages.add(message);
                        isAdded = true;
                        continue;
                    }
                    messages.add(nearby);
                }

            } catch (Exception e) {
                // A failure partway keeps the rows added so far, and the index lookup below still
                // runs.
                LogHelper.logInfo(TAG, "findNearestMessagesFromOne: Exception !!", e);
            }
            // setupAdapter passes searchMessage in, so this is the highlighted row's index, or -1.
            return indexOfMessage(searchMessage);
        }
    }

    private void onMessageImageClick(ChatMessage2 message, final String filePath) {
        MessageEnums.MessageDirection messageDirection = message.getThreadType();
        int state = message.getStatus();
        if (message.getMessageType() == MessageEnums.MessageType.image_link) {
            String url = message.getMediaJson();
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("mocha://") || url.startsWith("mcinsider://")) {
                    DeepLinkHandler.getInstance().tryOpenLink(activity, url);
                } else {
                    DomainConfig.getInstance(activity).openLinkDefault(application, activity, url);
                }
            }
        } else {
            // Other images open the preview only when sent, or when received with status 4; other
            // received states are ignored.
            if (messageDirection == MessageEnums.MessageDirection.send
                    || (messageDirection == MessageEnums.MessageDirection.received && state == 4)) {
                // A hidden stranger thread in a one-to-one chat gets its state updated before the
                // preview opens.
                if (thread != null && threadType == 0 && thread.isStranger() && !thread.isVisible()) {
                    messageBusiness.updateThreadState(thread);
                }
                Intent intent = new Intent(application, PreviewImageActivity.class);
                // The preview is started from the application context, not an Activity, which
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("thread_message_id", message.getGroupType());
                intent.putExtra("current_image", filePath);
                application.startActivity(intent);
            }
        }
    }

    public static SearchMessageDetailFragment newInstance(final int threadId, final int isGroup, String key,
                                                          ChatMessage2 searchMessage, ArrayList<Integer> messageIds) {
        SearchMessageDetailFragment f = new SearchMessageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("id", threadId);
        args.putInt("THREAD_IS_GROUP", isGroup);
        f.setArguments(args);
        // These three values are set as plain fields, not in the Bundle, so getArguments only
        // returns the thread id and type.
        f.searchKeyword = key;
        f.searchMessage = searchMessage;
        f.messageIds = messageIds;
        return f;
    }

    private void notifyAdapterChanged() {
        // Posting to the UI thread lets callbacks running on any thread refresh the list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void handleUrlClick(String content) {
        // Text that is not a valid URL is ignored. The in-app branch runs only when the setting is
        // on; mocha video links go straight to handleMochaVideo.
        if (URLUtil.isValidUrl(content)) {
            LogHelper.logVerbose(TAG, "Click content: " + content);
            if (application.getSettingsManager().isInAppLinkEnabled()) {
                if (MoneyFormatter.getInstance().isMochaVideoLink(content)) {
                    DeepLinkHandler.getInstance().handleMochaVideo(application, activity, content);
                } else {
                    // A supported link whose deep link is non-empty opens that deep link in-app.
                    // Only the empty-deeplink case falls back to the default opener.
                    if (MoneyFormatter.getInstance().isSupportedLink(content)) {
                        String deeplink = MoneyFormatter.getInstance().getDeepLink(content);
                        if (TextUtils.isEmpty(deeplink)) {
                            DomainConfig.getInstance(activity).openLinkDefault(application, activity, content);
                        } else {
                            DeepLinkHandler.getInstance().tryOpenLink(activity, deeplink);
                        }
                    } else {
                        DomainConfig.getInstance(activity).openLinkDefault(application, activity, content);
                    }
                }
            } else {
                DomainConfig.getInstance(activity).openLinkDefault(application, activity, content);
            }
        }
    }

    /**
     * Without a description view nothing is drawn; any exception while building the text is
     * swallowed and the view keeps its old text.
     */
    private void displaySearchDescription() {
        if (null == descriptionView) {
            return;
        }
        try {
            // Called after loadNearbyMessages, so the count matches the loaded rows; the text
            // shows size minus one, e.g. 31 rows give 30.
            int total = messages.size();
            String clickMore = getString(R.string.search_message_back_to_conversation);
            SpannableString spannableStringDescription = new SpannableString(
                    getString(R.string.search_message_detail_description, searchKeyword, (total - 1)));
            SpannableString ss = new SpannableString(clickMore);
            // Tapping the trailing link finishes the host activity.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    try {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                    }
                }

                // Draws the link in textColorSecond without underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.textColorSecond));
                    ds.setUnderlineText(false);
                }
            };
            // Both spans cover the whole link text and sit only on that part of the joined text.
            ss.setSpan(clickableSpan, 0, clickMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, clickMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence textJoin = TextUtils.concat(spannableStringDescription, " ", ss);
            descriptionView.setText(textJoin);
            // LinkMovementMethod is what delivers clicks to the ClickableSpan; the transparent
            // highlight hides the press color.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionView.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {

        }

    }

    private void setupTouchListener() {
        if (listView == null) {
            return;
        }
        // A down then up with no move past clickSlop toggles the info view; returning false leaves
        // the event to the list so scrolling and row clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        touchDown = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchDown && (Math.abs(touchDownX - event.getX()) > clickSlop
                                || Math.abs(touchDownY - event.getY()) > clickSlop)) {
                            touchDown = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (touchDown) {// usual click
                            showInfoMessage(!showInfo);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void setupListeners() {
        setupTouchListener();
    }

    private void showInfoMessage(boolean isShow) {
        LogHelper.logVerbose(TAG, "ThreadDetailAdapter show info msg");
        // The flag is stored, pushed to the adapter and the list is refreshed.
        showInfo = isShow;
        adapter.setShowInfo(showInfo);
        notifyAdapterChanged();
    }

    private void updateBackground() {
        if (thread == null) return;
        String pathBg = thread.getBackground();
        // A thread with no background, not of type 3, takes the default path when the apply-to-all
        // preference is set; that path is also set on the thread object. pathBg may stay null.
        if (TextUtils.isEmpty(pathBg) && thread.getThreadType() != 3 && preferences.getBoolean("PREF_APPLY_BACKGROUND_ALL", false)) {
            pathBg = preferences.getString("PREF_DEFAULT_BG_PATH", null);
            thread.setBackground(pathBg);
        }
        LogHelper.logDebug(TAG, "displayBackgroundOfThreadDetail: updateBackground");
        loadBackgroundImage(pathBg);
    }

    @Override
    public void onForward(ChatMessage2 message) {

    }

    @Override
    public void onCopy(ChatMessage2 message) {

    }

    @Override
    public void onDelete(ChatMessage2 message) {

    }

    @Override
    public void onRetry(ChatMessage2 message, int delay) {
        // A retry is passed to ChatActionHelper with the given delay.
        ChatActionHelper.forwardMessage(this, message, delay);
    }

    @Override
    public void onPin(ChatMessage2 message) {

    }

    @Override
    public void onShareThread(StickerItem stickerItem) {

    }

    @Override
    public void onAvatarClick(ChatMessage2 message, View v) {

    }

    @Override
    public void onSave(ChatMessage2 message) {

    }

    @Override
    public void onLike(ChatMessage2 message) {
        // A like opens the same options popup as a long press.
        showMessageOptions(message);
    }

    @Override
    public void onOpen(ChatMessage2 message) {

    }

    public void loadThreadNumber() {
        // Only one-to-one threads set numberJid; other thread types keep the empty value.
        if (threadType == 0) {
            if (thread != null)
                numberJid = thread.getDisplayName();
        }
    }

    @Override
    public void onRename(ChatMessage2 message, String content) {
        // The content is treated as a schema string for DeepLinkHandler together with the
        // message's sticker text; empty content only shows an error toast. onDeepLinkClick also
        // routes here.
        String itemsText = message.getStickerItemsText();
        if (TextUtils.isEmpty(content)) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        DeepLinkHandler.getInstance().handleSchemaString(activity, content, itemsText, message);
    }

    @Override
    public void onMenu(ChatMessage2 message, View v) {

    }

    void showMessageOptions(ChatMessage2 message) {
        // Only text and image messages get the options popup; null or other types are ignored.
        // This fragment is passed as the popup's listener.
        if (message == null || (message.getMessageType() != MessageEnums.MessageType.text
                && message.getMessageType() != MessageEnums.MessageType.image)) {
            return;
        }
        ArrayList<TextPayload> listText = MessageHelper.buildMenuItems(application, message, thread, translateLanguage, true, false);
        String msgPreview = messageBusiness.getMessagePreview((message), getResources(), application);
        PopupManager.getInstance().showItemsDialog(activity, msgPreview, listText, this);
    }

    @Override
    public void onUpdateText(ChatMessage2 message, String text) {
        // Non-empty text is handed to handleUrlClick and opens only if it is a valid URL.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        handleUrlClick(text);
    }

    @Override
    public void OnClickUser(String optionId, String message) {

    }

    @Override
    public void onLoadMore() {
        // Toggles the info view the same way a tap on the list does.
        showInfoMessage(!showInfo);
    }

    @Override
    public void onResend(ChatMessage2 message) {

    }

    @Override
    public void onStatusChanged(ChatMessage2 chatMessage2, MessageEnums.ContactAction messageStatus) {

    }

    @Override
    public void onMute(ChatMessage2 chatMessage2) {

    }

    @Override
    public void onMessageLongClick(ChatMessage2 message) {
        showMessageOptions(message);
    }

    @Override
    public void onDeepLinkClick(ChatMessage2 message, String deepLink) {
        onRename(message, deepLink);
    }

    // The search result list is read-only: call, poll, music, lixi and fake-mo actions of the
    // rows are not offered here (the retry, reply and reaction views are hidden by the adapter).
    @Override
    public void onCallMessageClick(ChatMessage2 message) {
    }

    @Override
    public void onTimerSettingClick() {
    }

    @Override
    public void onPinnedMessageClick(String packetId) {
    }

    @Override
    public void onPollDetailClick(ChatMessage2 message, boolean showResult) {
    }

    @Override
    public void onShowVoteDetail(ChatMessage2 message, boolean showResult) {
    }

    @Override
    public void onLixiRetryClick(ChatMessage2 message) {
    }

    @Override
    public void onFollowRoom(ChatMessage2 message) {
    }

    @Override
    public void onFakeMoClick(ChatMessage2 message) {
    }

    @Override
    public void onFakeMoAccept(ChatMessage2 message) {
    }

    @Override
    public void onAcceptMusic(ChatMessage2 message) {
    }

    @Override
    public void onAcceptGroupMusic(ChatMessage2 message) {
    }

    @Override
    public void onTryPlayMusic(ChatMessage2 message) {
    }

    @Override
    public void onReinviteMusic(ChatMessage2 message) {
    }

    @Override
    public void onReinviteViaFacebook(ChatMessage2 message) {
    }

    @Override
    public void onGiftCrbt(ChatMessage2 message, MediaModel media) {
    }

    public void setupAdapter() {
        // The thread is looked up by id if not set; without a thread the method stops, leaving the
        // list without an adapter.
        if (thread == null) {
            thread = messageBusiness.getThreadById(threadId);
        }
        loadThreadNumber();
        if (thread == null) return;
        setupListeners();
        // The window is loaded before the description so its count matches, and its index is given
        // to the adapter as the highlighted position.
        int position = loadNearbyMessages(searchMessage);

        displaySearchDescription();
        adapter = new ThreadMessageAdapter(activity, threadType, this, this, this, position, this);
        adapter.setMessages(messages);
        adapter.setThread(thread);
        listView.setAdapter(adapter);
        // The scroll leaves up to four rows above the hit: index 10 selects 6, index 2 selects 0;
        // at -1 the list is not scrolled.
        if (position >= 0) {
            if (position >= 4) {
                position = position - 4;
            } else {
                position = 0;
            }
            listView.setSelection(position);
        }
        updateVoiceMailState();
        updateBackground();
    }

    public void updateVoiceMailState() {
        // Nothing changes until the application reports data ready, so the previous state stays.
        if (thread == null || application == null || !application.isDataReady()) {
            return;
        }
        // One-to-one threads take the state from the contact and the non-contact room looked up by
        // numberJid; other thread types reset it to -1.
        if (threadType == 0) {
            Contact contact = contactBusiness.getPhoneNumberByNumber(numberJid);
            ChatRoom room = contactBusiness.getNonContactByNumber(numberJid);
            lastVoiceMailState = contactBusiness.getContactState(contact, room);
        } else {
            lastVoiceMailState = -1;
        }
    }

    @Override
    public void onContextMenu(ChatMessage2 message, View v) {
    }

    @Override
    public void onScrollEnd() {
        // Reaching the list end asks ChatActionHelper to pin; onClearAll asks it to unpin.
        ChatActionHelper.pinMessage(this);
    }

    @Override
    public void onPlayMedia(ChatMessage2 message, MediaModel item) {
    }

    public void loadBackgroundImage(final String filePath) {
        // The handler is created lazily on the calling thread's looper; drawing the background
        // waits 100 ms.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(getActivity()).displayThreadBackground(
                        filePath, backgroundImage);

            }
        }, 100);
    }

    @Override
    public void onRemove(ChatMessage2 message) {

    }

    @Override
    public void onHide(ChatMessage2 message) {

    }

    @Override
    public void onCancel(ChatMessage2 message) {

    }

    @Override
    public void onClearAll() {
        ChatActionHelper.unpinMessage(this);
    }

    @Override
    public void onFavorite(ChatMessage2 message, boolean isFavorite) {

    }

    @Override
    public void onLongPress(ChatMessage2 message, View v) {

    }

    @Override
    public void onButtonClick(View btn, ChatMessage2 chatMessage2) {

    }

    @Override
    public void onNameClick(String s) {

    }

    @Override
    public void onBlock(ChatMessage2 message) {
        // Without connectivity only a toast is shown and the message is left unchanged.
        boolean isHaveNetwork = NetworkUtils.isConnected(activity);
        if (!isHaveNetwork) {
            activity.showToastOnUi(R.string.no_connectivity);
            return;
        }
        MessageEnums.MessageType messageType = message.getMessageType();
        MessageEnums.MessageDirection mesageDirection = message.getThreadType();
        // Text messages with read count 2 get their content rebuilt from the thread and message
        // type; every text message is set to read count 1 and saved as edited.
        if (MessageEnums.MessageType.isTextMessage(messageType)) {
            if (message.getReadCount() == 2) {
                message.setContentText(ChatManager.getInstance().buildContent(threadType, messageType.toString()));
            }
            message.setReadCount(1);
            messageBusiness.saveEditedMessage(message, thread);
        } else if (MessageEnums.MessageType.isMediaMessage(messageType)) {
            // Received media is set to status 5 and its download resumed; sent media is set to
            // status 7 and its upload resumed. Other directions change nothing but still refresh
            // the list.
            if (mesageDirection == MessageEnums.MessageDirection.received) {
                message.updateStatus(5);
                application.getTimerManager().resumeDownload(message);
            } else if (mesageDirection == MessageEnums.MessageDirection.send) {
                message.updateStatus(7);
                if (messageType == MessageEnums.MessageType.shareVideo) {
                    // shareVideo uploads first attach a ConversionSettings built from the thread
                    // id, thread type and message fields via setMediaType.
                    ConversionSettings conversionSettings = new ConversionSettings();
                    conversionSettings.setAudioBitrate(threadId);
                    conversionSettings.setVideoBitrate(threadType);
                    conversionSettings.setWidth(message.getPosition());
                    conversionSettings.setHeight(message.getFileSize());
                    conversionSettings.setCodec(message.getStickerItemsText());
                    conversionSettings.setFrameRate(message.getSortOrder());
                    message.setMediaType(conversionSettings);
                    application.getTimerManager().resumeUpload(message);
                    LogHelper.logDebug(TAG, "ResendVideo");
                } else {
                    application.getTimerManager().resumeUpload(message);
                }
            }
            notifyAdapterChanged();
        } else {
            // Neither text nor media types only get an error toast.
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    @Override
    public void onShowDetail(ChatMessage2 message) {
        // The message's sticker text is passed as the image file path.
        onMessageImageClick(message, message.getStickerItemsText());
    }

    @Override
    public void onQuote(ChatMessage2 message) {

    }

    @Override
    public void onTranslate(ChatMessage2 message) {
        // Offline shows a toast; the translate menu appears only while no translation is pending,
        // otherwise nothing happens.
        if (!NetworkUtils.isConnected(application)) {
            activity.showToastOnUi(R.string.error_internet_disconnect);
        } else if (TranslateHelper.getInstance(application).getPendingCount() <= 0) {
            ArrayList<TextPayload> listText = MessageHelper.buildTranslateMenuItems(activity, message);
            PopupManager.getInstance().showItemsDialog(activity, null, listText, this);
        }
    }

    @Override
    public void onStar(ChatMessage2 message) {

    }

    @Override
    public void onViewClick(View v, Object item, int type) {
        // The item's type depends on the code: a String for 102, 105 and 109, a Contact for 106,
        // and a ChatMessage2 for the other handled codes; any other object throws
        // ClassCastException.
        switch (type) {
            case 102:// copy text
                MoneyFormatter.copyToClipboard(activity, (String) item);
                break;
            case 105:// open link
                DomainConfig.getInstance(getContext()).openLinkDefault(application, activity, (String) item);
                break;
            case 106://link to profile
                Contact contact = (Contact) item;
                if (detailListener != null) {
                    detailListener.openFriendProfile(contact.getContactId());
                }
                break;
            case 129:// resend voice mail
                ChatMessage2 voiceMailMessage = (ChatMessage2) item;
                // A resent voicemail gets read count 2 and lastVoiceMailState as progress before
                // it is sent again.
                voiceMailMessage.setReadCount(2);
                voiceMailMessage.setProgress(lastVoiceMailState);
                messageBusiness.sendMessage(voiceMailMessage, thread);
                break;
            case 109:// open chat with number
                ThreadModel threadChatRoom = messageBusiness.getThreadByNumber((String) item);
                if (detailListener != null) {
                    detailListener.onThreadSelected(threadChatRoom);
                }
                break;
            case 117:// show message in thread
                ChatMessage2 chatMessage2 = (ChatMessage2) item;
                if (detailListener != null) {
                    // Opens the full thread at this message's position with an empty extra value.
                    detailListener.openThread(threadId, chatMessage2.getPosition(), "");
                }
                break;
            case 115:
                LogHelper.logDebug(TAG, "Delete Message");
                final ChatMessage2 messageDelete = (ChatMessage2) item;
                // Before deleting, voicemail playback is stopped, a music invite with status 4
                // starts its countdown and a video transfer is cancelled.
                if (messageDelete.getMessageType() == MessageEnums.MessageType.voicemail) {
                    messageMediaHelper.stopPlayback(true);
                }
                if (messageDelete.getMessageType() == MessageEnums.MessageType.inviteShareMusic) {
                    if (messageDelete.getMusicStatus() == 4) {
                        CountDownManager.getInstance(application).startCountDown(messageDelete);
                    }
                }
                if (messageDelete.getMessageType() == MessageEnums.MessageType.shareVideo) {
                    application.getTimerManager().cancelTransfer(messageDelete);
                }
                // The row is removed locally and in storage, then the highlight is recomputed
                // because later rows shift: search hit at 7 and deleted row at 3 gives 6; deleting
                // the hit itself gives -1.
                messages.remove(messageDelete);
                messageBusiness.deleteMessage(thread, messageDelete);
                if (adapter != null) {
                    adapter.setHighlightPosition(indexOfMessage(searchMessage));
                }
                notifyAdapterChanged();
                break;
            case 616:// save as note
                // Private groups (threadType 1) refuse notes; any other thread saves the message
                // with the thread and contact data.
                if (threadType == 1 && thread.isPrivateGroup()) {
                    activity.showToastAlert(getString(R.string.save_message_not_support));
                } else {
                    NoteMessageHelper.getInstance(application).saveNote(getContext(),
                            (ChatMessage2) item, thread, contactBusiness, trackingHelper, threadType, numberJid, "", null);
                    activity.showToastAlert(getString(R.string.setting_note_message_success));
                }
                break;
            case 250:// forwarding blocked
                activity.showToastOnUi(R.string.msg_block_forward_message);
                break;
            case 140:// forward
                ChatMessage2 messageForward = (ChatMessage2) item;
                ArrayList<TagMocha> arr = messageForward.getTags();
                // The forwarded message's own text is rewritten with tag names, and it is marked
                // forwarded before the share dialog opens with source type 2.
                messageForward.setText(TagHelper.replaceTagsWithNames(messageForward.getText(), arr, application));
                messageForward.setForwarded(true);
                ShareContentBusiness shareContentBusiness = new ShareContentBusiness((activity),
                        messageForward);
                shareContentBusiness.setSourceType(2);
                shareContentBusiness.showForwardDialog();
                break;
            case 114:// copy message
                ChatMessage2 messageCopy = (ChatMessage2) item;
                ArrayList<TagMocha> tags = messageCopy.getTags();
                // Tags are swapped for names before the text goes to the clipboard.
                MoneyFormatter.copyToClipboard(getContext(),
                        TagHelper.replaceTagsWithNames(messageCopy.getText(), tags, application));
                break;
            case 148:// translate
                ChatMessage2 reSendMessage = (ChatMessage2) item;
                // Translates into the language read from preferences in onAttach.
                messageBusiness.translateMessage(reSendMessage, translateLanguage, threadType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReport(ChatMessage2 message) {

    }

    @Override
    public void onEdit(ChatMessage2 message) {

    }

    @Override
    public void onOpenFile(ChatMessage2 message) {
        LogHelper.logVerbose(TAG, "textContentClickCallBack");
        // With translation enabled, a received text message in a thread of type 0 or 1 toggles its
        // translation view.
        if (settingBusiness.isTranslateEnabled() && message.getMessageType() == MessageEnums.MessageType.text
                && message.getThreadType() == MessageEnums.MessageDirection.received) {
            if (threadType == 0 || threadType == 1) {
                message.setShowTranslate(!message.isShowTranslate());
                notifyAdapterChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without an activity the method stops, leaving preferences and the listener unset.
        if (getActivity() == null) return;
        if (preferences == null) {
            preferences = getActivity().getSharedPreferences(
                    "com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        application = (ApplicationController) getContext().getApplicationContext();
        String language = application.getAccountManager().getDeviceLanguage();
        // The preferred translate language falls back to the device language when no preference is
        // saved.
        translateLanguage = preferences.getString("PREF_LANGUAGE_TRANSLATE_SELECTED",
                language);
        try {
            // The host must implement SearchResultListener; otherwise the ClassCastException is
            // logged and rethrown, failing the attach.
            detailListener = (SearchMessageResultsFragment.SearchResultListener) getActivity();
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The profile header acts only in one-to-one threads: a known contact opens its profile, a
        // stranger thread with encryption info opens the stranger chat, otherwise a new chat with
        // the number.
        if (id == R.id.ab_profile_chat_layout) {
            if (threadType == 0) {
                String number = numberJid;
                Contact contact = contactBusiness.getPhoneNumberByNumber(number);
                if (contact != null) {
                    if (detailListener != null) {
                        detailListener.openFriendProfile(contact.getContactId());
                    }
                } else {
                    if (thread.isStranger() && thread.getEncryptionInfo() != null) {
                        if (detailListener != null) {
                            detailListener.openStrangerChat(thread.getEncryptionInfo(), null, null);
                        }
                    } else {
                        if (detailListener != null) {
                            detailListener.onNewChat(number);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(TAG, "onCreate");
        // Managers resolved here are used by setupAdapter, which runs later in onCreateView;
        // missing arguments leave thread id and type at 0.
        activity = (BaseSlidingFragmentActivity) getActivity();
        application = (ApplicationController) getContext().getApplicationContext();
        messageMediaHelper = new VoicemailPlayer(application);
        messageBusiness = application.getMessageManager();
        contactBusiness = application.getContactManager();
        settingBusiness = application.getAccountManager();
        trackingHelper = application.getCallManager();
        if (getArguments() != null) {
            threadId = getArguments().getInt("id");
            threadType = getArguments().getInt("THREAD_IS_GROUP");
        }
        gaCategoryRes = R.string.ga_category_chat_screen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (CusRelativeLayout) inflater.inflate(R.layout.fragment_search_message_details,
                container, false);
        listView = rootLayout.findViewById(R.id.person_chat_detail_content);
        backgroundImage = rootLayout.findViewById(R.id.layout_background);
        descriptionView = rootLayout.findViewById(R.id.tv_message_description);
        View description = rootLayout.findViewById(R.id.message_detail_description_layout);
        if (description != null) {
            description.setVisibility(View.VISIBLE);
        }
        // Runs after the views are found, since it uses listView and descriptionView.
        setupAdapter();
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // The bitmap and the rows are cleared so a recreated view loads the window again without
        // duplicates.
        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(null);
        }
        if (messages != null)
            messages.clear();
        this.detailListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMessageSelected(ChatMessage2 chatMessage2) {
        showMessageOptions(chatMessage2);
    }

    @Override
    public void onTagClick(String tag, int type) {
        // Type 4 tags open as deep links, type 3 go through handleUrlClick, and any other type
        // opens the phone menu.
        if (type == 4) {
            LogHelper.logVerbose(TAG, "smarttext mocha: " + tag);
            DeepLinkHandler.getInstance().tryOpenLink(activity, tag);
        } else if (type == 3) {
            handleUrlClick(tag);
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            PopupManager.getInstance().showPhoneMenu(activity, fragmentManager, tag, tag, type, this);
        }
    }

    @Override
    public void onDownload(ChatMessage2 message) {

    }

    @Override
    public void onUnsend(ChatMessage2 message) {

    }

    @Override
    public void onMessageAction(ChatMessage2 message, int action) {
        ArrayList<MediaAttachment> stickerItems = message.getReactions();
        // The action is used as an index into the reactions list, so it must be in range or get
        // throws.
        MediaAttachment reaction = stickerItems.get(action);
        onMessageImageClick(message, reaction.getFilePath());
    }

    @Override
    public void onLink(String numberJid, String friendName) {
        LogHelper.logDebug(TAG, "onFriendAvatarClick:---numberJid-> " + numberJid + " friendName: " + friendName);
        // Resolution order: a known contact opens its profile, a stored stranger opens the
        // stranger chat, a group thread (type 1) opens a new chat, a number with a name opens a
        // stranger chat, otherwise a new chat; nothing happens without a listener.
        Contact contact = contactBusiness.getPhoneNumberByNumber(numberJid);
        if (detailListener == null) return;
        if (contact != null) {
            detailListener.openFriendProfile(contact.getContactId());
        } else {
            StrangerChatInfo strangerChatInfo = application.getPushManager().getStranger(numberJid);
            if (strangerChatInfo != null) {
                detailListener.openStrangerChat(strangerChatInfo, null, null);
            } else {
                if (threadType == 1) {
                    detailListener.onNewChat(numberJid);
                }
                else if (!TextUtils.isEmpty(numberJid) && !TextUtils.isEmpty(friendName)) {
                    detailListener.openStrangerChat(null, numberJid, friendName);
                } else {
                    detailListener.onNewChat(numberJid);
                }
            }
        }

    }

    @Override
    public void onArchive(ChatMessage2 message, boolean checked) {

    }

    @Override
    public void onSelect(ChatMessage2 message) {

    }

    @Override
    public void onPlay(ReplyMessage item, int position) {

    }

    @Override
    public void onMediaClick(ChatMessage2 message, MediaModel model) {

    }

    @Override
    public void onToggle(ChatMessage2 message, boolean visible) {

    }
}
