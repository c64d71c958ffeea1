/*
 * Shows one person's profile: a header with avatar, name, status, a three-photo strip and chat and
 * call buttons, followed by a paged timeline of that person's feed posts. The person is resolved
 * from the fragment arguments, either as a saved Contact or as a ChatRoom non-contact entry.
 * onAttach takes the managers from ApplicationController and the callbacks from the host;
 * onCreateView builds the views, wraps the feed adapter with header and footer rows, resolves the
 * person, and starts the timeline and profile requests. Feed actions change the counts in the
 * local feeds list at once and match entries by URL. The loading and noMoreFeeds flags keep at
 * most one timeline request in flight.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.UserSession;
import app.message.AvatarLoader;
import app.message.ContactBusiness;
import app.message.FeedManager;
import app.message.ImageProfileBusiness;
import app.message.MusicSessionManager;

import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.autoplay.AspectRelativeLayout;
import com.jalrolix.mocha35.R;

import app.chat.room.ContactApi;
import app.chat.room.InviteManager;

import adapter.HeaderFooterAdapter;

import java.util.ArrayList;

import adapter.ExtraViewAdapter;

import org.json.JSONObject;

import app.util3.LogHelper;

import app.callbacks.FeedCallback;
import app.callbacks.FeedItemListener;
import app.callbacks.FeedStateListener;
import app.callbacks.ListLoadListener;
import app.callbacks.PickerListener;
import app.callbacks.ViewItemListener;

import app.helper.ActivityNavigator;
import app.helper.AvnoViewHelper;
import app.helper.EventDispatcher;
import app.helper.FeedTypeChecker;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.OnMediaClickHandler;
import app.helper.PopupManager;

import app.feed.FeedAdapter;

import app.util.PackageUtils;

import app.image.ImageLoader;

import app.xmpp.XmppManager;

import app.feedui.FeedActions;
import app.util4.ScreenUtil;

import app.common.imageutil.AppUtils;

/**
 * Implements the listener interfaces so that the feed adapter, EventDispatcher and XmppManager can
 * call back into it; FeedAdapter receives this instance twice, and the fragment registers itself
 * with EventDispatcher and XmppManager during the lifecycle methods below.
 */
public class ContactProfileFragment extends Fragment implements
        ListLoadListener, FeedItemListener, ViewItemListener,
        FeedStateListener, TagMocha.OnClickTag, PickerListener {
    private final String TAG = ContactProfileFragment.class.getSimpleName();

    private final int maxFeeds = 500;
    private final int pageSize = 500;

    /**
     * These managers are all fetched from ApplicationController in onAttach, so they are null
     * until the fragment is attached; several come from getters with other names, for example
     * avatarLoader from getCallManager and feedStoreManager from getInviteManager.
     */
    private ContactBusiness contactManager;
    private AvatarLoader avatarLoader;
    private UserSession settings;
    private OnMediaApi restClient;
    private ApplicationController application;
    private FeedManager feedStoreManager;
    /**
     * Cast from the attaching Activity in onAttach, so the fragment can only be hosted by a
     * ContactDetailActivity; it supplies toasts, analytics through setLocalConfig, and back
     * handling.
     */
    private ContactDetailActivity activity;
    /**
     * The host activity cast to the callback interface in onAttach and set to null again in
     * onDetach.
     */
    private ProfileActionListener listener;
    private ImageProfileBusiness albumManager;
    private MusicSessionManager localCache;
    private ImageLoader imageCache;
    /**
     * The signed-in user's info, read from the account manager at attach time.
     */
    private UserInfo2 friendData;

    private NestedScrollView scrollView;
    private RelativeLayout toolbar;

    private ImageView backButton, optionButton;
    private ImageView headerAvatar, headerEditButton, headerBackButton, headerOptionButton;
    private TextView headerAvatarText;
    private ImageView toolbarAvatar;
    private TextView toolbarAvatarText;

    /**
     * Header status line; updateProfileHeader shows or hides it depending on the contact's state
     * and whether a status string exists.
     */
    private EllipsisTextView statusText;
    private TextView nameText;
    private View callButton, messageButton;
    /**
     * Thumbnails in the album strip; initViews gives all three the same computed size, and they
     * get click listeners only once album images have loaded.
     */
    private AspectRelativeLayout photoOne, photoTwo, photoThree;

    private RecyclerView recyclerView;
    /**
     * Inflated apart from the root layout and handed to HeaderFooterAdapter, so they become rows
     * of the RecyclerView and their children are looked up through headerView and loadingFooter.
     */
    private View headerView, loadingFooter;
    private LinearLayout loadMoreLayout;

    /**
     * Container of the three photo thumbnails, hidden while the album is empty.
     */
    private View picLayout;
    /**
     * Built in onCreate around the host activity; it handles opening viewers, profiles, links and
     * item menus for feed entries.
     */
    private OnMediaClickHandler feedStore;
    private ViewItemListener eventListener;
    /**
     * The host activity seen as a FeedCallback; onAttach throws if the host does not implement it.
     */
    private FeedCallback feedCallback;

    /**
     * Backing list of the feed adapter; appendFeeds may swap in a new list object, so the adapter
     * is given the new reference through setItems each time.
     */
    private ArrayList<FeedModelOnMedia> feeds = new ArrayList<>();
    private FeedAdapter feedAdapter;
    /**
     * True from the moment a timeline request is sent until its success or error handler runs;
     * both scroll listeners and loadMoreFeeds check it so that only one page request runs at a
     * time.
     */
    private boolean loading = false;
    /**
     * numberId comes from the "number_id" argument; avatarUrl is computed in updateProfileHeader
     * and later sent by callUser.
     */
    private String numberId, avatarUrl;
    /**
     * Read from the "number" argument only when no saved contact was found through numberId.
     */
    private String phoneNumber;
    /**
     * The identity of the shown person: the contact's JID number or the raw phone number; the
     * timeline request, chat opening and presence matching all use it.
     */
    private String msisdn;
    /**
     * Name passed to the host for call-number actions; updateProfileHeader and resolveDisplayName
     * both overwrite it.
     */
    private String contactName;
    /**
     * Name shown in the header and passed to the image viewer and album screen.
     */
    private String displayName;

    /**
     * Created lazily in onResume on the main thread and set to null in onDetach; listener
     * callbacks post their work through it only while it is non-null.
     */
    private Handler handler;
    /**
     * Profile images filled by loadContactFromNumber; stays null or empty until that request
     * succeeds.
     */
    private ArrayList<ImageProfile> albumItems;
    /**
     * Set by updateProfileHeader; tells loadContactFromNumber whether to copy the images onto
     * contactEntity or onto contact.
     */
    private boolean isContactEntity = false;
    /**
     * Non-contact record for the number; loadContactArguments looks it up only when no saved
     * contact matches.
     */
    private ChatRoom contactEntity;
    /**
     * Set when a page comes back empty and cleared when a page has items; it stops further
     * load-more requests.
     */
    private boolean noMoreFeeds = false;
    /**
     * Flips on every OnClickUser call; onResume sets it to true, so the first call after resuming
     * acts and the next one only sets it back.
     */
    private boolean clickGuard = false;
    private int lastRequestId = -2;
    private String searchKeyword = null;
    /**
     * Filled by the RecyclerView scroll listener with layout-manager values each time the list
     * scrolls downward.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private Resources resources;
    /**
     * String resource ids passed as category and action to activity.setLocalConfig for each
     * tracked click; they are set in onCreate.
     */
    private int gaCategory;
    private int gaAction;

    /**
     * Saved contact for the shown number, or null when only a non-contact entry (or nothing)
     * exists.
     */
    private Contact contact;
    boolean firstLoad = true;

    /**
     * Stores only the "number_id" key; loadContactArguments looks the saved contact up by that id
     * first.
     */
    public static ContactProfileFragment newInstanceByNumberId(String numberId) {
        ContactProfileFragment f = new ContactProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number_id", numberId);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Stores only the "number" key; with no "number_id", loadContactArguments looks up by number
     * and then falls back to a non-contact entry.
     */
    public static ContactProfileFragment newInstanceByNumber(String number) {
        ContactProfileFragment f = new ContactProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Contract the host activity must implement; onAttach throws ClassCastException when it does
     * not.
     */
    public interface ProfileActionListener {
        void onOpenChat(String msisdn);

        void onEditContact(String mNumberId);

        void onAddContact(String msisdn, String aliasName);

        void onCallNumber(String msisdn, String aliasName);

        /**
         * Invoked from the third thumbnail when the album holds more than three images.
         */
        void onOpenAlbum(ArrayList<ImageProfile> items, String displayName, String msisdn);

    }

    /**
     * Copies the share, comment and like counts and the like flag of feedStoreManager's pending
     * media onto local entries with the same URL, then redraws. The loop stops at the first entry
     * that has no content or an empty URL.
     */
    private void updateFeedCounts(boolean isScroll) {
        LogHelper.logVerbose(TAG, "notify nowwwwwwwwwwwwww");
        FeedModelOnMedia pendingMedia = feedStoreManager.getPendingMedia();
        // Without a pending media item that has a URL there is nothing to match against, so the
        // method returns without redrawing.
        if(pendingMedia == null || pendingMedia.getFeedContent() == null || TextUtils.isEmpty(pendingMedia.getFeedContent().getUrl())){
            return;
        }
        for (int i = 0; i < feeds.size(); i++) {
            FeedModelOnMedia feedModelOnMedia = feeds.get(i);
            if(feedModelOnMedia == null || feedModelOnMedia.getFeedContent() == null ||
                    TextUtils.isEmpty(feedModelOnMedia.getFeedContent().getUrl())) {
                break;
            }
            // More than one entry can share a URL; every match up to the stop point gets the same
            // counts.
            if(feedModelOnMedia.getFeedContent().getUrl().equals(pendingMedia.getFeedContent().getUrl())){
                feedModelOnMedia.getFeedContent().setCountShare(pendingMedia.getFeedContent().getCountShare());
                feedModelOnMedia.getFeedContent().setCountComment(pendingMedia.getFeedContent().getCountComment());
                feedModelOnMedia.getFeedContent().setCountLike(pendingMedia.getFeedContent().getCountLike());
                feedModelOnMedia.setIsLike(pendingMedia.getIsLike());
            }
        }
        // Redraws even when no entry matched.
        feedAdapter.notifyDataSetChanged();
        // Jumps the list to adapter position 1 only when the caller asks for it.
        if(isScroll){
            recyclerView.scrollToPosition(1);
        }


    }

    /**
     * Listener callback that forwards its second flag, not the first, as the isScroll argument of
     * refreshFeedUi, which moves the count update onto the UI thread.
     */
    @Override
    public void onScrollChanged(boolean isScroll, boolean firtsTime) {
        LogHelper.logVerbose(TAG, "notifyFeedOnMedia: " + isScroll + " selection: " + firtsTime);
        refreshFeedUi(firtsTime);
    }

    // ====================================================================================
    // Reload contact info
    // ====================================================================================

    private void reloadContact() {
        // Re-reads the arguments against the current contact store before redrawing the header;
        // onRefreshEnd posts this after a contact refresh.
        loadContactArguments(); // Load contact from arguments
        updateProfileHeader(); // update profile header view
    }

    // ====================================================================================
    // Handle presence update
    // ====================================================================================

    private void handlePresenceList(ArrayList<Contact> presenceList) {
        // Each packet goes through onPresenceUpdate, so the header is redrawn once for every
        // packet whose JID equals msisdn.
        for (Contact contactPresencePacket : presenceList) {
            onPresenceUpdate(contactPresencePacket);
        }
    }

    // ====================================================================================
    // Click handlers
    // ====================================================================================

    /**
     * Handle menu item click from options popup.
     */
    private void onContactMenuItem(View anchorView, Object item, int actionId) {
        // 118 is the only action id that showOptionsMenu puts on its item. A saved contact is
        // edited by its number id; otherwise the host is asked to add the non-contact room key, or
        // the raw phone number when there is no entry at all, with no alias.
        if (actionId == 118) {
            // listener is null after onDetach, so a popup callback arriving late does nothing.
            if (listener == null) return;
            if (contact != null) {
                listener.onEditContact(contact.getNumberId());
            } else if (contactEntity != null) {
                listener.onAddContact(contactEntity.getRoomKey(), null);
            } else {
                listener.onAddContact(phoneNumber, null);
            }
        }
    }

    /**
     * Back button click handler.
     */
    private void onBackClick(View v) {
        // Both back buttons defer to the activity's own back handling.
        activity.onBackPressed();
    }

    /**
     * Header back button click handler.
     */
    private void onHeaderBackClick(View v) {
        activity.onBackPressed();
    }

    /**
     * Header option/menu button click handler.
     */
    private void onHeaderOptionClick(View v) {
        // Anchors the popup to the button inside the header row, while onOptionClick anchors it to
        // the toolbar button.
        showOptionsMenu(headerOptionButton);
    }

    /**
     * Option button click handler.
     */
    private void onOptionClick(View v) {
        showOptionsMenu(optionButton);
    }

    /**
     * Header avatar click handler.
     */
    private void onCallClick(View v) {
        // Both avatar views route to callUser, which sends an avatar message and does not place a
        // call.
        callUser();
    }

    /**
     * Toolbar avatar click handler.
     */
    private void onHeaderCallClick(View v) {
        callUser();
    }

    /**
     * Edit button click handler.
     */
    private void onCallNumberClick(View v) {
        // Passes msisdn and the current contactName to the host.
        listener.onCallNumber(msisdn, contactName);
    }

    /**
     * Message button click handler.
     */
    private void onMessageClick(View v) {
        openChat();
    }

    /**
     * Call button click handler.
     */
    private void onProfileClick(View v) {
        // Looks up the chat thread for msisdn and hands it, together with the activity, to the
        // report manager's handleCall.
        ThreadModel threadMessage = application.getMessageManager().getThreadByNumber(msisdn);
        application.getReportManager().handleCall(activity, threadMessage);
    }

    /**
     * Photo one click handler.
     */
    private void onPhotoOneClick(View v) {
        // albumManager is null only before attach; albumItems stays empty until
        // loadContactFromNumber succeeds, so early taps only log.
        if (albumManager == null || albumItems == null || albumItems.isEmpty()) {
            LogHelper.logDebug(TAG, "NULL CMNR");
            return;
        }
        // Opens the viewer at index 0 of the full album; the "profile_album" tag and -1 are passed
        // through as they are.
        feedStore.openImageViewer(displayName, msisdn, albumItems, 0, "profile_album", -1);
    }

    /**
     * Photo two click handler.
     */
    private void onPhotoTwoClick(View v) {
        if (albumManager == null || albumItems == null || albumItems.isEmpty()) {
            LogHelper.logDebug(TAG, "NULL CMNR");
            return;
        }
        feedStore.openImageViewer(displayName, msisdn, albumItems, 1, "profile_album", -1);
    }

    /**
     * Photo three click handler.
     */
    private void onPhotoThreeClick(View v) {
        if (albumManager == null || albumItems == null || albumItems.isEmpty()) {
            LogHelper.logDebug(TAG, "NULL CMNR");
            return;
        }

        // Up to three images open the viewer at index 2; more than three open the host's album
        // screen instead. For example, five images make the third thumbnail open the album.
        if (albumItems == null || albumItems.size() <= 3) {
            feedStore.openImageViewer(displayName, msisdn, albumItems, 2, "profile_album", -1);
        } else if (listener != null) {
            listener.onOpenAlbum(albumItems, displayName, msisdn);
        }
    }

    /**
     * Name click handler.
     */
    private void onNameClick(View v) {
        listener.onCallNumber(msisdn, contactName);
    }

    /**
     * The compact toolbar is shown only while the scroll offset is above 60dp converted to pixels;
     * at or below that it is GONE.
     */
    private void updateToolbarVisibility(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int dpToPx = PackageUtils.dpToPx(60);
        toolbar.setVisibility(scrollY > dpToPx ? View.VISIBLE : View.GONE);
    }

    // ====================================================================================
    // Timeline loading
    // ====================================================================================

    private void loadUserTimeline(String lastRowId) {
        // Without an attached activity no request is made and the loading flag stays unchanged.
        if (activity != null) {
            // When offline, the load-more footer is hidden and loading stays false, so a later
            // scroll can try again.
            if (!NetworkUtils.isConnected(activity)) {
                activity.showToastOnUi(R.string.no_connectivity_check_again);
                loadMoreLayout.setVisibility(View.GONE);
                return;
            }
            // Set before the request so that both scroll listeners skip further pages until
            // onTimelineLoaded or onTimelineError clears it.
            loading = true;
            // lastRowId is captured in the success lambda so appendFeeds can tell whether this was
            // a first page (replace) or a further page (append).
            restClient.getUserTimeline(msisdn, lastRowId,
                    response -> onTimelineLoaded(lastRowId, response),
                    error -> onTimelineError(error));
        }
    }

    // ====================================================================================
    // Contact display name management
    // ====================================================================================

    private void resolveDisplayName() {
        // Name order: the saved contact's name, then the non-contact alias if it is not empty,
        // then the raw phone number. Runs on every onResume, so it overrides whatever name
        // updateProfileHeader set.
        if (contact != null) {
            displayName = contact.getName();
        } else {
            ChatRoom contactFromStrangers = application.getContactManager().getNonContactByNumber(phoneNumber);
            if (contactFromStrangers != null && !contactFromStrangers.getAlias().isEmpty()) {
                displayName = contactFromStrangers.getAlias();
            } else {
                displayName = phoneNumber;
            }
        }
        nameText.setText(displayName);
        // Keeps contactName equal to the shown name, so call-number and name clicks pass the same
        // label.
        contactName = displayName;
    }

    // ====================================================================================
    // Feed management
    // ====================================================================================

    private void appendFeeds(ArrayList<FeedModelOnMedia> list, String lastRowId) {
        // A null or empty page marks the end of the timeline; any non-empty page clears that mark
        // again.
        if (list != null && !list.isEmpty()) {
            noMoreFeeds = false;
            // Tag references in the entries are resolved by feedStoreManager before they are
            // stored.
            ArrayList<FeedModelOnMedia> tmpList = feedStoreManager.resolveTagsInList(list);
            // An empty cursor means a first page and replaces the list; otherwise the page is
            // appended. For example, the initial call with "" replaces it, and a load-more call
            // carrying the last entry's row id adds to the end.
            if (TextUtils.isEmpty(lastRowId)) feeds = tmpList;
            else feeds.addAll(tmpList);

            LogHelper.logVerbose(TAG, "load data done: " + feeds.size());
            // Needed because the assignment above may leave the adapter holding the old list
            // object.
            feedAdapter.setItems(feeds);
            feedAdapter.notifyDataSetChanged();
        } else {
            LogHelper.logVerbose(TAG, "nomore feed");
            noMoreFeeds = true;
        }
    }

    // ====================================================================================
    // Load more feeds
    // ====================================================================================

    private void loadMoreFeeds() {
        // Only one of three outcomes happens: a request is already running, a next page is
        // requested, or the end is reached and only a log line is written.
        if (loading) {
            LogHelper.logVerbose(TAG, "loaddata onLoadMore loading");
        } else if (!noMoreFeeds) {
            // Shows the footer spinner; both timeline response handlers hide it again.
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadUserTimeline(getLastFeedRowId());
        } else {
            LogHelper.logVerbose(TAG, "loaddata onLoadMore nomorefeed");
        }
    }

    // ====================================================================================
    // Presence update handler
    // ====================================================================================

    private void onPresenceUpdate(Contact presenceInfo) {
        LogHelper.logDebug(TAG, "onPresenceChange 1");
        // Redraws the header only for presence about this profile's number; an empty msisdn never
        // matches.
        if (!TextUtils.isEmpty(msisdn) && msisdn.equals(presenceInfo.getJidNumber())) {
            updateProfileHeader();
        }
    }

    // ====================================================================================
    // Avatar click
    // ====================================================================================

    private void callUser() {
        // Sends an avatar message only when there is a state string. An active saved contact uses
        // its last avatar change and JID; without a saved contact, a non-contact in state 1 uses
        // its note and room key. An inactive saved contact sends nothing.
        String stateMessage = "";
        String mPhoneNumber = "";
        if (contact != null && contact.isActive()) {
            stateMessage = contact.getLastChangeAvatar();
            mPhoneNumber = contact.getJidNumber();
        } else if (contact == null && contactEntity != null) {
            if (contactEntity.getState() == 1){
                stateMessage = contactEntity.getNote();
                mPhoneNumber = contactEntity.getRoomKey();
            }
        }
        // avatarUrl is the one computed by the most recent updateProfileHeader.
        if (!TextUtils.isEmpty(stateMessage))
            avatarLoader.sendAvatarMessage(mPhoneNumber, stateMessage, displayName, null, avatarUrl);
    }

    // ====================================================================================
    // Options menu
    // ====================================================================================

    private void showOptionsMenu(View anchorView) {
        // Title is "edit contact" for a saved contact without a non-contact entry, "add contact"
        // when a non-contact entry exists, and empty otherwise; the list always holds exactly one
        // item.
        String title = "";
        ArrayList<TextPayload> menuList = new ArrayList<>();
        if (contact != null && contactEntity == null) {
            LogHelper.logDebug(TAG, "mPhoneNumber" + contact.getJidNumber());
            title = resources.getString(R.string.edit_contact);
        } else if (contactEntity != null) {
            title = resources.getString(R.string.add_contact);
        }
        menuList.add(new TextPayload(title, -1, null, 118));
        // Menu selections come back to onContactMenuItem with the item's action id.
        PopupManager.getInstance().showListPopup(anchorView, this::onContactMenuItem, menuList);
    }

    // ====================================================================================
    // Click listener binding
    // ====================================================================================

    private void bindBackClicks() {
        // Toolbar and header back buttons share the same behaviour.
        backButton.setOnClickListener(this::onBackClick);
        headerBackButton.setOnClickListener(this::onHeaderBackClick);
    }

    /**
     * Binds both option buttons so the popup opens next to whichever one was tapped.
     */
    private void bindOptionClicks() {
        optionButton.setOnClickListener(this::onOptionClick);
        headerOptionButton.setOnClickListener(this::onHeaderOptionClick);
    }

    /**
     * Header and toolbar avatars both lead to callUser.
     */
    private void bindCallClicks() {
        headerAvatar.setOnClickListener(this::onCallClick);
        toolbarAvatar.setOnClickListener(this::onHeaderCallClick);
    }

    /**
     * The edit icon in the header calls onCallNumberClick, which hands the number to the host.
     */
    private void bindNumberClicks() {
        headerEditButton.setOnClickListener(this::onCallNumberClick);
    }

    /**
     * The call button goes through onProfileClick and the report manager; the message button goes
     * through openChat.
     */
    private void bindActionClicks() {
        messageButton.setOnClickListener(this::onMessageClick);
        callButton.setOnClickListener(this::onProfileClick);
    }

    /**
     * Called from updateAlbumView, so thumbnails react to taps only once images exist.
     */
    private void bindPhotoClicks() {
        photoOne.setOnClickListener(this::onPhotoOneClick);
        photoTwo.setOnClickListener(this::onPhotoTwoClick);
        photoThree.setOnClickListener(this::onPhotoThreeClick);
    }

    // ====================================================================================
    // Feed actions
    // ====================================================================================

    private void showReportDialog(FeedModelOnMedia feed) {
        // Confirmation dialog for reporting a feed; the fragment is passed as listener with the
        // feed and id 208, the id that onViewClick handles by showing the offline toast.
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.onmedia_setting_report);
        String msg = resources.getString(R.string.onmedia_message_report);
        // The dialog strings come from the fragment's resources, which onAttach loads.
        PopupManager.getInstance().showAlertDialog(activity, title, msg, ok, cancel, this, feed, 208);
    }

    /**
     * Changes the like state of every local entry sharing the item's URL without waiting for the
     * server. For example, a count of 10 becomes 11 with isLike 1 on like, and 9 with isLike 0 on
     * unlike.
     */
    private void updateLikeState(FeedModelOnMedia item, boolean isLiked) {
        if (item.getFeedContent() == null) return;
        String urlToCheck = item.getFeedContent().getUrl();
        if (TextUtils.isEmpty(urlToCheck)) return;
        // Entries without feed content are skipped, and matching goes by URL, not by object
        // identity.
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getFeedContent() != null && urlToCheck.equals(feeds.get(i).getFeedContent().getUrl())) {
                int increaseValue = 0;
                if (isLiked) {
                    feeds.get(i).setIsLike(1);
                    increaseValue = 1;
                } else {
                    feeds.get(i).setIsLike(0);
                    increaseValue = -1;
                }
                long countLike = feeds.get(i).getFeedContent().getCountLike();
                feeds.get(i).getFeedContent().setCountLike(countLike + increaseValue);
            }
        }

        // Redraws even when no entry matched.
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Confirmation dialog for unfollowing, passed with id 207 in the same way as the report
     * dialog.
     */
    private void showUnfollowDialog(FeedModelOnMedia feed) {
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.onmedia_setting_unfollow_text1);
        String msg = resources.getString(R.string.onmedia_message_unfollow);
        PopupManager.getInstance().showAlertDialog(activity, title, msg, ok, cancel, this, feed, 207);
    }

    /**
     * Shows the photo strip only when the album has images; otherwise the whole strip is hidden.
     */
    private void updateAlbumView() {
        if (albumItems == null || albumItems.isEmpty()) {
            picLayout.setVisibility(View.GONE);
        } else {
            // Click listeners are set again on every refresh, replacing the earlier ones.
            bindPhotoClicks();
            picLayout.setVisibility(View.VISIBLE);
            AvnoViewHelper.showMultiPicAvatars(application, albumItems, photoOne, photoTwo, photoThree, false);
        }
    }

    // ====================================================================================
    // Scroll listeners setup
    // ====================================================================================

    private void setupScrollListeners() {
        // Pages when the list itself scrolls downward and its last visible row has reached the
        // end. For example, first visible 5 plus 4 visible children equals 9, which meets an item
        // count of 9.
        RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogHelper.logDebug(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling (positive dy) can trigger paging.
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) ContactProfileFragment.this.recyclerView.getLayoutManager();
                    // The layout manager is missing only before onCreateView installs it.
                    if (layoutManager == null) return;
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Paging needs the first page to be present, no request in flight and the end
                    // not yet reached.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !loading && !feeds.isEmpty() && !noMoreFeeds) {
                        LogHelper.logVerbose(TAG, "needToLoad");
                        loadMoreFeeds();
                    }
                }
            }
        };
        // The listener is registered through the wrapper that the application returns for it.
        recyclerView.addOnScrollListener(application.createRecyclerScroll(mOnScrollListener));

        // The cast picks the NestedScrollView listener type for the lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            updateToolbarVisibility(v, scrollX, scrollY, oldScrollX, oldScrollY);
            // The list does not scroll itself inside the scroll view, so paging is started here
            // when the scroll view reaches its bottom.
            View content = v.getChildAt(0);
            // Fires while moving down once the offset reaches content height minus viewport
            // height. For example, content of 3000px in an 1800px viewport triggers at a scrollY
            // of 1200 or more.
            if (content != null && scrollY > oldScrollY
                    && scrollY >= content.getMeasuredHeight() - v.getMeasuredHeight()
                    && !loading && !feeds.isEmpty() && !noMoreFeeds) {
                loadMoreFeeds();
            }
        });
    }
    // ====================================================================================
    // Avatar management
    // ====================================================================================

    /**
     * Update profile header with contact info.
     */
    private void updateProfileHeader() {
        // With neither a saved contact nor a non-contact entry there is nothing to show, so the
        // host activity is finished and no view is touched.
        if (contact == null && contactEntity == null) {
            activity.finish();
            return;
        }

        ImageView avatarView;
        TextView textAvatar;
        // One size is used for both avatar views and for the avatar URL.
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);

        // Saved-contact branch: both avatar views come from the contact, and the name, contactName
        // and avatarUrl are taken from it.
        if (contact != null && contactEntity == null) {
            LogHelper.logDebug(TAG, "mPhoneNumber" + contact.getJidNumber());

            isContactEntity = false;
            avatarView = headerAvatar;
            textAvatar = headerAvatarText;

            // The header and the toolbar avatars are filled with the same call, one after the
            // other.
            avatarLoader.setAvatarFromContact(avatarView, textAvatar, contact, avatarSize);
            avatarView = toolbarAvatar;
            textAvatar = toolbarAvatarText;
            avatarLoader.setAvatarFromContact(avatarView, textAvatar, contact, avatarSize);

            // Built from the last avatar change and the JID; callUser sends this URL.
            avatarUrl = avatarLoader.getAvatarUrl(contact.getLastChangeAvatar(), contact.getJidNumber(), avatarSize);
            nameText.setText(contact.getName());
            contactName = contact.getName();
            String stateMessage = contact.getStatus();
            // Status is shown only for an active contact; its hashCode is passed as the id
            // argument of setEmoticonStatus.
            if (contact.isActive()) {
                if (!TextUtils.isEmpty(stateMessage)) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setEmoticonStatus(activity, stateMessage, stateMessage.hashCode(), stateMessage);
                } else {
                    statusText.setVisibility(View.GONE);
                }

            } else if (contact.isSameOperator()) {
                application.getAccountManager().isOperatorAccount();
            }
        } else if (contactEntity != null) {
            // Non-contact branch: avatars are drawn from the room key, and avatarUrl uses the note
            // where the saved-contact branch uses the last avatar change.
            isContactEntity = true;
            avatarView = headerAvatar;
            textAvatar = headerAvatarText;
            avatarLoader.setUnknownNumberAvatarWithCallback(avatarView, textAvatar, contactEntity.getRoomKey(), avatarSize, null);
            avatarView = toolbarAvatar;
            textAvatar = toolbarAvatarText;
            avatarLoader.setUnknownNumberAvatarWithCallback(avatarView, textAvatar, contactEntity.getRoomKey(), avatarSize, null);

            avatarUrl = avatarLoader.getAvatarUrl(contactEntity.getNote(), contactEntity.getRoomKey(), avatarSize);
            // A non-empty display name is used; otherwise getAvatar(application) supplies the name
            // unless the state is 4, in which case the name text keeps its earlier value.
            if(!contactEntity.getDisplayName().isEmpty()){
                nameText.setText(contactEntity.getDisplayName());
                contactName = contactEntity.getDisplayName();
            }else{
                if (contactEntity.getState() != 4) {
                    nameText.setText(contactEntity.getAvatar(application));
                    contactName = contactEntity.getAvatar(application);
                }
            }
            // The token acts as status text; states 4 and 1 show or hide it, and any other state
            // leaves its visibility as it was.
            String stateMessage = contactEntity.getToken();
            if (contactEntity.getState() == 4) {
                if (TextUtils.isEmpty(stateMessage)) {
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setEmoticonStatus(activity, stateMessage, (int) contactEntity.getId(), contactEntity);
                }
            } else if (contactEntity.getState() == 1) {
                if (!TextUtils.isEmpty(stateMessage)) {
                    statusText.setEmoticonStatus(activity, stateMessage, (int) contactEntity.getId(), contactEntity);
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindNoOp() {

    }

    private void initEmptyState() {

    }

    // ====================================================================================
    // View initialization
    // ====================================================================================

    private void initViews(View view, LayoutInflater landscapeDisableLoadData, ViewGroup container) {
        // The parameter named landscapeDisableLoadData is the LayoutInflater; the header and
        // footer rows are inflated with it against the container.
        scrollView = view.findViewById(R.id.nScrollView);
        toolbar = view.findViewById(R.id.rlToolbar);

        // Initialize RecyclerView
        recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        // The list does not scroll by itself; it grows inside the outer NestedScrollView, which
        // drives the toolbar and the paging.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        toolbarAvatar = view.findViewById(R.id.ivToolbarAvatar);
        toolbarAvatarText = view.findViewById(R.id.tvToolbarAvatar);

        // Inflated with the container for layout params but not attached; HeaderFooterAdapter
        // places them as rows.
        loadingFooter = landscapeDisableLoadData.inflate(R.layout.item_onmedia_loading_footer, container, false);
        headerView = landscapeDisableLoadData.inflate(R.layout.header_friend_profile_v2, container, false);

        loadMoreLayout = loadingFooter.findViewById(R.id.layout_loadmore);
        // Hidden until loadMoreFeeds shows it.
        loadMoreLayout.setVisibility(View.GONE);

        backButton = view.findViewById(R.id.ivBack);
        optionButton = view.findViewById(R.id.icOption);

        headerAvatar = headerView.findViewById(R.id.ivAvatar);
        headerAvatarText = headerView.findViewById(R.id.tvAvatar);

        nameText = headerView.findViewById(R.id.tvw_profile_name);

        headerBackButton = headerView.findViewById(R.id.ivHeaderBack);
        headerOptionButton = headerView.findViewById(R.id.icHeaderOption);

        headerEditButton = headerView.findViewById(R.id.imgEdit);
        // The edit icon is always made visible, for saved contacts and non-contacts alike.
        headerEditButton.setVisibility(View.VISIBLE);

        statusText = headerView.findViewById(R.id.tvw_profile_status);

        callButton = headerView.findViewById(R.id.rlCall);
        messageButton = headerView.findViewById(R.id.rlMsg);

        picLayout = headerView.findViewById(R.id.vPicProfile);
        photoOne = headerView.findViewById(R.id.rlPic1);
        photoTwo = headerView.findViewById(R.id.rlPic2);
        photoThree = headerView.findViewById(R.id.rlPic3);

        // Screen width less a 28dp margin is split into three equal thumbnails with a 100:114
        // height-to-width ratio. For example, 1080px with a 28dp margin of 84px gives 996 / 3 =
        // 332 wide and 33200 / 114 = 291 high after integer division.
        int screenWidth = ScreenUtil.getScreenWidth(activity) - AppUtils.dpToPx(activity, 28f);
        int widthItem = screenWidth / 3;
        ViewGroup.LayoutParams params = photoOne.getLayoutParams();
        params.width = widthItem;
        params.height = widthItem * 100 / 114;
        photoOne.setLayoutParams(params);

        params = photoTwo.getLayoutParams();
        params.width = widthItem;
        params.height = widthItem * 100 / 114;
        photoTwo.setLayoutParams(params);

        params = photoThree.getLayoutParams();
        params.width = widthItem;
        params.height = widthItem * 100 / 114;
        photoThree.setLayoutParams(params);
    }

    /**
     * Adds increaseValue to the share count of every entry with the same URL and sets isShare to 1
     * only for +1, to 0 for anything else; shareFeed calls it with +1, and the failure handlers
     * call it with -1 to undo that.
     */
    private void updateShareCount(FeedModelOnMedia feedModelOnMedia, int increaseValue) {
        String urlShare = feedModelOnMedia.getFeedContent().getUrl();
        // The URL is compared for every feed. Entries without feed content or a URL are skipped.
        for (int i = 0; i < feeds.size(); i++) {
            // Entries without content or URL are skipped; the shared feed's own content is read
            // without a null check.
            if(feeds.get(i).getFeedContent() != null && feeds.get(i).getFeedContent().getUrl() != null
                    && feeds.get(i).getFeedContent().getUrl().equals(urlShare)){
                long countShare = feeds.get(i).getFeedContent().getCountShare();
                feeds.get(i).getFeedContent().setCountShare(countShare + increaseValue);
                if(increaseValue==1) feeds.get(i).setIsShare(1);
                else feeds.get(i).setIsShare(0);
            }
        }
        feedAdapter.notifyDataSetChanged();
    }

    // ====================================================================================
    // Contact loading from arguments
    // ====================================================================================

    private void loadContactArguments() {
        // Without arguments, no field changes and the header step that follows sees whatever
        // contact state already exists.
        if (getArguments() != null) {
            numberId = getArguments().getString("number_id");

            // Lookup order: saved contact by number id, then saved contact by "number", then
            // non-contact entry by that number.
            if (!TextUtils.isEmpty(numberId)) {
                contact = contactManager.getContactByNumberId(numberId);
                if (contact != null) {
                    msisdn = contact.getJidNumber();
                } else {
                    // Falls back to the "number" argument when the id matched no saved contact.
                    phoneNumber = getArguments().getString("number");
                    contact = contactManager.getContactByNumber(phoneNumber);
                    msisdn = phoneNumber;
                    if (contact == null) {
                        // A non-contact entry is looked up only when no saved contact exists for
                        // the number.
                        contactEntity = contactManager.getNonContactByNumber(msisdn);
                    }
                }
            } else {
                // No number id given: the same number-based lookup as the fallback above.
                phoneNumber = getArguments().getString("number");
                contact = contactManager.getContactByNumber(phoneNumber);
                msisdn = phoneNumber;
                if (contact == null) {
                    contactEntity = contactManager.getNonContactByNumber(msisdn);
                }
            }
        }
    }

    // ====================================================================================
    // Name click binding
    // ====================================================================================

    private void bindNameClick() {
        // The name text hands the number to the host just as the edit icon does.
        nameText.setOnClickListener(this::onNameClick);
    }

    // ====================================================================================
    // All listeners binding
    // ====================================================================================

    private void bindAllListeners() {
        // Must run after initViews, since every binder dereferences view fields; photo clicks are
        // bound later, in updateAlbumView.
        bindCallClicks();
        setupScrollListeners();
        bindBackClicks();
        bindOptionClicks();
        bindNoOp();
        bindActionClicks();
        bindNumberClicks();
        bindNameClick();
    }

    // ====================================================================================
    // Utility methods
    // ====================================================================================

    private String getLastFeedRowId() {
        // An empty string is the first-page cursor that appendFeeds treats as "replace"; otherwise
        // the base64 row id of the last loaded entry is the paging cursor.
        if (feeds == null || feeds.isEmpty()) return "";
        return feeds.get(feeds.size() - 1).getBase64RowId();
    }

    // ====================================================================================
    // Helper method to show no network message
    // ====================================================================================

    private void showNoNetworkMessage(FeedModelOnMedia feed) {
        // Only reports lack of network; the feed argument is not used.
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
        }
    }

    // ====================================================================================
    // Open chat
    // ====================================================================================

    private void openChat() {
        // Chat opens for a saved contact that is active, or that is on the same operator while the
        // account is an operator account; the non-contact entry then gets the same test; failing
        // both, an invite is shared, and nothing happens when msisdn is null too.
        if (listener == null) return;

        // && binds tighter than ||, so this reads as active, or operator account together with
        // same operator.
        if (contact != null && (contact.isActive() || application.getAccountManager().isOperatorAccount() && contact.isSameOperator())) {
            listener.onOpenChat(contact.getJidNumber());
        } else if (contactEntity != null && (contactEntity.isActive() || contactEntity.isSameOperator())) {
            listener.onOpenChat(contactEntity.getRoomKey());
        } else if (contact != null) {
            // Invite for a saved contact that cannot chat, using its name and JID.
            InviteManager.getInstance().openSharedContent(application, activity, contact.getName(), contact.getJidNumber(), false);
        } else if (msisdn != null) {
            // Without a contact the raw number is used as both name and number.
            InviteManager.getInstance().openSharedContent(application, activity, msisdn, msisdn, false);
        }
    }

    // ====================================================================================
    // Write status
    // ====================================================================================

    private void writeStatus(FeedModelOnMedia feed) {
        // Opens the feed editor seeded with this feed's content and row id; the empty string,
        // false and the onmedia source are passed through as they are.
        feedStore.openEditFeed(activity, feed.getFeedContent(), "", feed.getBase64RowId(), false, FeedModelOnMedia.ActionFrom.onmedia);
    }

    /**
     * Puts a first name into the header from the saved contact or the raw phone number;
     * updateProfileHeader, run right after it in onCreateView, may replace it.
     */
    private void updatePhoneText() {
        String phone = "";
        if (contact != null) {
            phone = contact.getJidNumber();
            displayName = contact.getName();
        } else {
            phone = phoneNumber;
            displayName = phone;
        }
        LogHelper.logVerbose(TAG, "phone: " + phone);
        nameText.setText(displayName);
    }

    // ====================================================================================
    // Share feed response handlers
    // ====================================================================================

    private void handleShareResponse(FeedModelOnMedia feed, String response) {
        // Success means a JSON body whose "code" is 200. A missing code, any other code or a parse
        // failure undoes the optimistic share (for example 5 back to 4) and shows a generic error.
        LogHelper.logVerbose(TAG, "actionShare: onresponse: " + response);
        try {
            JSONObject respJsonObject = new JSONObject(response);
            // has() is checked first so a body without "code" gets the same rollback rather than a
            // getInt exception.
            if (!respJsonObject.has("code")) {
                updateShareCount(feed, -1);
                activity.showToastOnUi(R.string.e601_error_but_undefined);
                return;
            }
            // Only code 200 keeps the incremented count.
            if (respJsonObject.getInt("code") == 200) {
                activity.showToastOnUi(R.string.onmedia_share_success);
            } else {
                updateShareCount(feed, -1);
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        } catch (Exception e) {
            // Covers bodies that are not valid JSON and a "code" that is not an int.
            LogHelper.logException(TAG, "Exception", e);
            updateShareCount(feed, -1);
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Network-level failures undo the optimistic share in the same way.
     */
    private void handleShareError(FeedModelOnMedia feed, VolleyError error) {
        updateShareCount(feed, -1);
        activity.showToastOnUi(R.string.e601_error_but_undefined);
    }

    // ====================================================================================
    // Timeline load response handlers
    // ====================================================================================

    private void onTimelineLoaded(String lastRowId, RestAllFeedsModel response) {
        // Shared success path for first and later pages; lastRowId decides between replacing and
        // appending.
        LogHelper.logVerbose(TAG, "onResponse: getUserTimeLine code " + response.getCode());

        // Cleared before the code check, so a non-200 reply still allows another attempt on the
        // next scroll.
        loading = false;
        loadMoreLayout.setVisibility(View.GONE);

        // Any other code leaves the list and noMoreFeeds untouched.
        if (response.getCode() == 200) {
            // Records local minus server time. For example, a local time of 1,000,500 ms and a
            // server time of 1,000,000 ms store 500 ms in feedStoreManager.
            long deltaTime = System.currentTimeMillis() - response.getCurrentTimeServer();
            feedStoreManager.setDeltaTime(deltaTime);
            appendFeeds(response.getData(), lastRowId);
        }
    }

    /**
     * Failure only resets the paging state, so the user can retry by scrolling again.
     */
    private void onTimelineError(VolleyError error) {
        loading = false;
        loadMoreLayout.setVisibility(View.GONE);
        LogHelper.logVerbose(TAG, "error");
    }

    // ====================================================================================
    // Interface implementations: ListLoadListener
    // ====================================================================================

    @Override
    public void onListLoaded(ArrayList<Contact> list) {
        // The packets are handled on the handler's thread, which onResume set to the main thread;
        // calls before the first onResume or after onDetach are dropped.
        LogHelper.logDebug(TAG, "onPresenceChange");
        if (handler != null) {
            handler.post(() -> handlePresenceList(list));
        }
    }

    // ====================================================================================
    // Interface implementations: ViewItemListener
    // ====================================================================================

    @Override
    public void onSizeChanged(int width) {

    }

    @Override
    public void onUserOpen(UserInfo userInfo) {
        // Opens another user's profile; a tap on this profile's own user opens nothing.
        if (userInfo != null) {
            if (!userInfo.getMsisdn().equals(msisdn)) {
                feedStore.openUserProfile(userInfo);
            }
        }
        // The avatar click is logged even when userInfo is null.
        activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_avatar);
    }

    @Override
    public void onViewClick(View v, Object view, int actionId) {
        // Dispatches on the action id; the second argument is the clicked item, cast straight to
        // FeedModelOnMedia in most cases and type-checked only for 635 and 644.
        switch (actionId) {
            case 226:
                FeedModelOnMedia feed = (FeedModelOnMedia) view;
                // Tag markers in the status are replaced by names before the text is copied.
                String temp = FeedManager.replaceTagNames(feed.getUserStatus(), feed.getListTag());
                MoneyFormatter.copyToClipboard(activity, temp);
                activity.showToastOnUi(R.string.copy_to_clipboard);
                activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_opt_copy_text);
                break;
            case 193:
                writeStatus((FeedModelOnMedia) view);
                activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_write_status);
                break;
            case 192:
                shareFeed((FeedModelOnMedia) view);
                activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_share_now);
                break;
            case 205:
                showUnfollowDialog((FeedModelOnMedia) view);
                break;
            case 206:
                showReportDialog((FeedModelOnMedia) view);
                activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_opt_report);
                break;
            case 207:
                FeedModelOnMedia feedModelConfirm = (FeedModelOnMedia) view;

                break;
            case 208:
                showNoNetworkMessage((FeedModelOnMedia) view);
                break;
            case 102:
                // Copies the feed's link rather than its text.
                MoneyFormatter.copyToClipboard(activity, ((FeedModelOnMedia) view).getFeedContent().getLink());
                activity.showToastOnUi(R.string.copy_to_clipboard);
                activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_opt_copy);
                break;
            case 135:
                FeedModelOnMedia feedModelOnMedia = (FeedModelOnMedia) view;
                // Media playback or opening is delegated together with the host callback.
                feedStore.playOrOpenMedia(feedModelOnMedia, feedCallback);
                break;
            case 153:
                feedModelOnMedia = (FeedModelOnMedia) view;
                FeedTypeChecker.openFeed(feedModelOnMedia, activity);
                break;
            case 635:
                // Only feed items are opened; any other object falls through silently.
                if (view instanceof FeedModelOnMedia) {
                    FeedModelOnMedia feedModel = (FeedModelOnMedia) view;
                    FeedActions.openFeedCenter(activity, feedModel);
                }
                break;
            case 644:
                if (view instanceof FeedModelOnMedia) {
                    FeedModelOnMedia feedModel = (FeedModelOnMedia) view;
                    FeedActions.openPostInfo(activity, feedModel);
                }
                break;
            case 215:
                // Inside this case, feeds names the clicked item, not the list field.
                FeedModelOnMedia feeds = (FeedModelOnMedia) view;
                if (feedCallback != null && !TextUtils.isEmpty(feeds.getFeedContent().getUrl())) {
                    feedCallback.onFeedLinkClick(feeds.getFeedContent().getUrl());
                }
                activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_list_share);
                break;
        }

    }

    // ====================================================================================
    // Interface implementations: FeedItemListener
    // ====================================================================================

    @Override
    public void onDeleteFeed(FeedModelOnMedia entry) {
    }

    /**
     * Adds the new entry to the head of feedStoreManager's main and URL lists and to the end of
     * its cached list; this fragment's own feeds list is not changed, but the adapter is redrawn
     * anyway.
     */
    @Override
    public void onFeedUpdate(FeedModelOnMedia onMediaEntry) {
        if (feedStoreManager != null) {
            feedStoreManager.getFeeds().add(0, onMediaEntry);
            feedStoreManager.getCachedFeeds().add(onMediaEntry);
            feedStoreManager.getUrlFeeds().add(0, onMediaEntry);
        }
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Can be called from any thread; the count update runs on the UI thread and needs an attached
     * activity.
     */
    public void refreshFeedUi(boolean isScroll) {
        activity.runOnUiThread(() -> updateFeedCounts(isScroll));
    }

    /**
     * Acts only when the guard is set, then clears it; the next call only sets it again. A user
     * other than this profile gets a minimal UserInfo with type 0 and state 1 before the profile
     * opens.
     */
    @Override
    public void OnClickUser(String msisdn, String userName) {
        if (clickGuard) {
            clickGuard = false;
            LogHelper.logVerbose(TAG, "msisdn: " + msisdn);
            if (!msisdn.equals(this.msisdn)) {
                UserInfo entry = new UserInfo();
                entry.setMsisdn(msisdn);
                entry.setName(userName);
                entry.setUser_type(0);
                entry.setStateMocha(1);
                feedStore.openUserProfile(entry);
            }
        } else {
            clickGuard = true;
        }
    }

    /**
     * Follow events are ignored on this screen.
     */
    @Override
    public void onUserFollow(UserInfo owner) {
    }

    /**
     * Opening comments goes through the host's FeedCallback.
     */
    @Override
    public void onClickComment(FeedModelOnMedia feed) {
        notifyComment(feed);
        activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_comment);
    }

    /**
     * Offline taps change nothing. Otherwise the like flag is flipped locally first, then the
     * matching LIKE or UNLIKE action is queued in feedStoreManager; no rollback happens here.
     */
    @Override
    public void onClickLike(FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }

        // Only 1 counts as liked; any other value leads to a LIKE.
        boolean isCurrentlyLiked = feed.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp actionType = isCurrentlyLiked ?
                FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;

        updateLikeState(feed, !isCurrentlyLiked);
        feedStoreManager.addLikeAction(feed.getFeedContent().getUrl(), feed.getBase64RowId(), actionType, feed.getFeedContent());
        activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_like);
    }

    /**
     * The item menu gets this fragment as its listener.
     */
    @Override
    public void onClickMoreOption(FeedModelOnMedia feed) {
        feedStore.showItemMenu(feed, this);
        activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_option_feed);
    }

    /**
     * The value 2 is passed through as it is.
     */
    @Override
    public void onImageClick(FeedModelOnMedia feed, int position) {
        feedStore.onImageClicked(feed, position, 2);
    }

    /**
     * Media taps are delegated along with the analytics ids, the host callback and this listener.
     */
    @Override
    public void onClickMediaItem(FeedModelOnMedia entry) {
        feedStore.handleMediaItemClickWithTracking(entry, gaCategory, gaAction, feedCallback, eventListener);
    }

    /**
     * Total-share handling is delegated with the analytics ids.
     */
    @Override
    public void onClickFeedAction(View v, FeedModelOnMedia entry) {
        feedStore.shareTotalItem(v, entry, gaCategory, gaAction);
    }


    /**
     * Deep link opening is delegated with the edited URL.
     */
    @Override
    public void onClickDeeplink(FeedModelOnMedia feed, String urlEdit) {
        feedStore.openLink(feed, urlEdit);
    }


    /**
     * Does nothing when feedCallback is unset, which only holds before onAttach.
     */
    public void notifyComment(FeedModelOnMedia feed) {
        if (feedCallback != null) feedCallback.onFeedOpen(feed);
    }

    /**
     * Opens the app market with the given URL.
     */
    @Override
    public void onClickOpenMarket(FeedModelOnMedia entry, String url) {
        ActivityNavigator.openMarketApp(activity, url);
    }

    /**
     * An already-shared feed and an offline device each end with a toast and no change. Otherwise
     * the count goes up at once and the SHARE action is posted; the handlers then confirm or roll
     * back. A second tap while pending hits the "already shared" check, because updateShareCount
     * has set isShare to 1.
     */
    public void shareFeed(FeedModelOnMedia feed) {
        if (feed.getIsShare() == 1) {
            activity.showToastOnUi(R.string.onmedia_already_shared);
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        updateShareCount(feed, 1);
        restClient.postActionLog(feed.getFeedContent().getUrl(), "", feed.getFeedContent(),
                FeedModelOnMedia.ActionLogApp.SHARE, "", feed.getBase64RowId(), "", null,
                response -> handleShareResponse(feed, response),
                error -> handleShareError(feed, error));
    }

    /**
     * Long press on a status opens a copy-text menu; a null item is ignored.
     */
    @Override
    public void onLongClickStatus(FeedModelOnMedia item) {
        if (item != null) {
            feedStore.showCopyTextMenu(item, this);
        }
    }

    /**
     * Opens the share dialog with this fragment as listener and logs the click.
     */
    @Override
    public void onClickShare(FeedModelOnMedia entry) {
        feedStore.showFeedDialog(entry, this);
        activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_share);
    }

    // ====================================================================================
    // Interface implementations: FeedStateListener
    // ====================================================================================

    @Override
    public void onRefreshStart() {
    }

    /**
     * After a contact refresh the arguments are resolved again on the main thread; the call is
     * dropped while handler is null.
     */
    @Override
    public void onRefreshEnd() {
        LogHelper.logDebug(TAG, "onContactChange");
        if (handler != null) {
            handler.post(() -> reloadContact());
        }
    }

    // ====================================================================================
    // Fragment lifecycle
    // ====================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No state is saved; the arguments alone rebuild the screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs before onCreate, so every manager and the activity reference are ready for it. The
     * activity cast comes first, so a host that is not a ContactDetailActivity fails there, before
     * the interface checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ContactDetailActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        settings = application.getAccountManager();
        avatarLoader = application.getCallManager();
        contactManager = application.getContactManager();
        feedStoreManager = application.getInviteManager();
        friendData = settings.getUserInfo();
        albumManager = application.getAppMessageManager();
        imageCache = ImageLoader.getInstance(application.getApplicationContext());
        localCache = application.getMediaManager();
        // Each fragment creates its own REST client.
        restClient = new OnMediaApi(application);
        resources = this.activity.getResources();

        try {
            // The ClassCastException is rethrown with a clearer message, so attaching fails fast.
            listener = (ProfileActionListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logException(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        try {
            feedCallback = (FeedCallback) activity;
        } catch (ClassCastException e) {
            LogHelper.logException(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement ConnectionFeedInterface");
        }
    }

    /**
     * Dismisses any open popup, whose anchor may move, and redraws a non-empty feed list after
     * switching to landscape or portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PopupManager.getInstance().dismissListPopup();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (feedAdapter != null && feedAdapter.getItemCount() > 0) {
                    feedAdapter.notifyDataSetChanged();
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (feedAdapter != null && feedAdapter.getItemCount() > 0) {
                    feedAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * onAttach has already set activity here, so the click handler gets a non-null host.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_friend_profile;
        eventListener = this;
        feedStore = new OnMediaClickHandler(activity);
    }

    /**
     * Order matters: views first, then the adapter, then the listeners, then contact resolution
     * and the header, which may finish the activity; the timeline loads only when the setting
     * allows it, and profile details are fetched by number.
     */
    @Override
    public View onCreateView(LayoutInflater landscapeDisableLoadData, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.logVerbose(TAG, "onCreateView");
        View rootView = landscapeDisableLoadData.inflate(R.layout.fragment_profile, container, false);

        initViews(rootView, landscapeDisableLoadData, container);
        // The adapter starts with the current list object; appendFeeds later hands it a new list
        // through setItems.
        feedAdapter = new FeedAdapter(application, feeds, this, this);
        feedAdapter.setActivity(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // The RecyclerView shows the wrapper, which adds the header and footer rows around the
        // feed rows.
        ExtraViewAdapter headerAdapter = new HeaderFooterAdapter(feedAdapter);
        recyclerView.setAdapter(headerAdapter);

        // Set footer and header views
        headerAdapter.setFooterView(loadingFooter);
        headerAdapter.setHeaderView(headerView);

        bindAllListeners();

        loadContactArguments();
        updatePhoneText();
        updateProfileHeader();
        initEmptyState();

        if (application.getSettingsManager().isTimelineEnabled()) loadUserTimeline("");
        String numberSearch = "";
        if (contact != null && contactEntity == null) {
            numberSearch = contact.getJidNumber();
        } else if (contactEntity != null) {
            // A non-contact is searched by the raw phone number.
            numberSearch = phoneNumber;
        }
        if (!TextUtils.isEmpty(numberSearch)) {
            loadContactFromNumber(numberSearch);
        } else {
            LogHelper.logInfo(TAG, "wtf ko lay dc jid");
        }

        // Paired with removeContactListener in onDestroyView.
        EventDispatcher.getInstance().addContactListener(this);
        return rootView;
    }

    /**
     * Clears the avatar bitmaps and unregisters the contact listener added in onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (headerAvatar != null) headerAvatar.setImageBitmap(null);
        if (toolbarAvatar != null) toolbarAvatar.setImageBitmap(null);

        EventDispatcher.getInstance().removeContactListener(this);
        super.onDestroyView();
    }

    /**
     * After detach, listener and handler are null, so the null checks in onListLoaded,
     * onRefreshEnd and the menu handler skip their work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        handler = null;
    }

    // ===================={ Picker interface }====================

    @Override
    public void onPickImage() {

    }

    @Override
    public void onPickVideo() {

    }

    @Override
    public void onPickFile() {

    }

    // ====================================================================================
    // Lifecycle callbacks
    // ====================================================================================

    @Override
    public void onPause() {
        // Removes the feed and XMPP listeners that onResume adds, so they are active only while
        // the screen is in the foreground.
        super.onPause();
        EventDispatcher.getInstance().removeFeedListener(this);
        XmppManager.removeListener(this);
    }

    /**
     * Resets the click guard, sets the name again, registers the feed and XMPP listeners, creates
     * the handler on the main thread the first time, and redraws a non-empty list.
     */
    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "onResume");
        clickGuard = true;
        resolveDisplayName();
        XmppManager.addListener(this);

        EventDispatcher.getInstance().addFeedListener(this);
        if (handler == null) handler = new Handler();
        if (feedAdapter != null && feedAdapter.getItemCount() != 0) {
            feedAdapter.notifyDataSetChanged();
            LogHelper.logVerbose(TAG, "notify when resume");
        }
        super.onResume();
    }

    /**
     * Dismisses the list popup before the screen stops.
     */
    @Override
    public void onStop() {
        PopupManager.getInstance().dismissListPopup();
        super.onStop();
    }

    // ====================================================================================
    // Load contact from number
    // ====================================================================================

    public void loadContactFromNumber(String number) {
        // Fetches profile details for the number. On success the album is refreshed and copied
        // onto the current model, the entry is saved as a non-contact, and the header is redrawn
        // when the number matches. A null result stores a state-0 placeholder, and an error is
        // only logged.
        if (TextUtils.isEmpty(number)) return;

        LogHelper.logDebug(TAG, "getInfoContactFromNumber");

        ContactApi.getInstance(application).getContactInfoFromNumber(number,
                new ContactApi.ContactLoadCallback() {
                    @Override
                    public void onContactLoaded(Contact contact) {
                        if (contact != null) {
                            // The same list object is reused, so the previous images are cleared
                            // rather than replaced.
                            if (albumItems == null) {
                                albumItems = new ArrayList<>();
                            } else {
                                albumItems.clear();
                            }
                            albumItems.addAll(contact.getImageProfiles());
                            updateAlbumView();

                            // Follows the branch that updateProfileHeader took last.
                            if (isContactEntity && ContactProfileFragment.this.contactEntity != null) {
                                ContactProfileFragment.this.contactEntity.setImages(contact.getImageProfiles());
                            } else if (ContactProfileFragment.this.contact != null) {
                                ContactProfileFragment.this.contact.setImageProfiles(contact.getImageProfiles());
                            }

                            // The fetched data is written to the contact store.
                            contactManager.insertOrUpdateNonContact(contact, true, true);

                            // Redraws the header only when the fetched JID equals msisdn.
                            onPresenceUpdate(contact);
                        } else {
                            LogHelper.logVerbose(TAG, "phone null");
                            // With no data returned, a placeholder holding only the number and
                            // state 0 is written through updateNonContactInfo.
                            Contact newContact = new Contact();
                            newContact.setJidNumber(number);
                            newContact.setState(0);
                            contactManager.updateNonContactInfo(newContact, true);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        LogHelper.logInfo(TAG, "Error getInfoContactFromNumber: " + error);
                    }
                });
    }
}
