/*
 * Shows the profile screen of a person who is not in the user's contacts: a header with avatar,
 * name, status, age and up to three album pictures, followed by a paged list of that person's feed
 * posts. onAttach takes the managers from the application and requires the host activity to
 * implement ProfileHostListener and FeedCallback. onCreateView builds the views, reads the
 * arguments, draws the header through drawStrangerKeeng or drawStrangerMocha, and requests the
 * first timeline page. Later pages are keyed by the last feed's row id and are triggered from
 * either scroll listener through loadMore. Like and share taps change the shared feeds list before
 * the server answers, and loadContactInfo fills the album and then redraws the header through
 * handlePresence.
 */
package app.profile;

import android.app.Activity;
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

import app.message.ContactBusiness;
import app.message.FeedManager;
import app.message.ImageProfileBusiness;
import app.message.StrangerManager;

import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.autoplay.AspectRelativeLayout;

import adapter.HeaderFooterAdapter;

import app.feed.FeedAdapter;

import java.util.ArrayList;

import adapter.ExtraViewAdapter;

import org.json.JSONObject;

import app.util3.LogHelper;

import app.callbacks.FeedCallback;
import app.callbacks.FeedItemListener;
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
import app.helper.TimeUtils;

import app.chat.room.ContactApi;
import app.common.imageutil.AppUtils;
import app.xmpp.XmppManager;
import app.util.PackageUtils;
import app.feedui.FeedActions;
import app.util4.ScreenUtil;

/**
 * Implements the item, picker, list-load and tag-click callbacks so the feed adapter, popup menus,
 * alert dialogs and the contact event dispatcher can all call back into this one object. Several
 * of these callbacks have empty bodies here.
 */
public class StrangerProfileFragment extends Fragment implements ViewItemListener, PickerListener, ListLoadListener, FeedItemListener, TagMocha.OnClickTag {

    private static final String TAG = "StrangerProfileFragment";
    /**
     * Set by the factory methods rather than read from the arguments: 3 from newInstance and 4
     * from newInstanceWithProfile. readArguments treats a stranger as other-app only when this is
     * 3. It is a plain field and is not stored in the arguments Bundle.
     */
    protected int fragmentType;
    /**
     * Set to this fragment in onCreate and passed on to the media click handling in
     * onClickMediaItem.
     */
    private ViewItemListener feedListener;
    /**
     * Filled from the loaded contact's image profiles in loadContactInfo. While it is null or
     * empty, updateAlbumVisibility hides the pictures row and the album click handlers only log.
     */
    private ArrayList<ImageProfile> albumList;
    private ImageProfile friendInfo;
    private OnMediaApi restClient;
    /**
     * String resource ids set in onCreate. Every setLocalConfig call sends them together with a
     * label resource for the action taken.
     */
    private int gaCategory, gaAction;
    /**
     * The host activity cast to FeedCallback in onAttach. It opens a feed for comments and
     * receives the link clicks from menu id 215.
     */
    private FeedCallback connectionListener;
    private OnMediaClickHandler clickHandler;
    private RecyclerView recyclerView;
    private View loadMoreFooter;
    private View headerView;
    private LinearLayout loadMoreLayout;
    private ImageView backButton;
    private ImageView headerBackButton;
    private ImageView optionButton;
    private ImageView headerOptionButton;
    private ImageView headerAvatar;
    private TextView headerAvatarText;
    private ImageView toolbarAvatar;
    private TextView toolbarAvatarText;
    private EllipsisTextView profileStatus;
    private TextView profileName;
    private ImageView profileSexIcon;
    private TextView profileAge;

    /**
     * The host activity cast in onAttach and cleared in onDetach. onViewClick returns early while
     * it is null, so menu actions do nothing after detach.
     */
    private ProfileHostListener hostListener;
    private ContactDetailActivity contactActivity;
    private Resources resources;
    private ApplicationController appController;
    private ContactBusiness friendDao;
    private StrangerManager contactDao;
    private FeedManager feedProvider;
    private ImageProfileBusiness groupManager;
    /**
     * Created in onAttach, cleared in onDetach and created again in onResume when missing.
     * onListLoaded posts presence updates through it so that the header redraw runs on the thread
     * the handler was built on.
     */
    private Handler handler;
    private FeedAdapter feedAdapter;
    /**
     * The single list the adapter shows. appendFeeds replaces it with the first page and appends
     * later pages to it, and the like and share updates change its items in place before the
     * adapter is notified.
     */
    private ArrayList<FeedModelOnMedia> feeds = new ArrayList<>();
    /**
     * True while a timeline request is in flight. Both response paths clear it, and loadMore
     * refuses to start a second request while it is set.
     */
    private boolean isLoading = false;

    /**
     * The avatar link sent with openChat. drawStrangerKeeng sets it to the stranger's raw token,
     * and drawStrangerMocha sets it to a URL resolved at the small avatar size.
     */
    private String avatarUrl = "";
    /**
     * Set when a page comes back null or empty, and cleared by any non-empty page. While it is
     * set, neither scroll listener asks for another page.
     */
    private boolean noMoreFeeds = false;
    /**
     * Together with isLoadingInfo, this keeps the draw methods from asking for contact info again
     * when handlePresence redraws the header after a load.
     */
    private boolean hasFriendDetail = false;
    private boolean isLoadingInfo = false;
    /**
     * Flipped on each OnClickUser call and set to true in onResume.
     */
    private boolean clickGuard = false;
    private int feedState = -2;
    private String lastStatus = null;

    /**
     * The contact fetched by loadContactInfo when no stored non-contact record existed.
     * saveNonContactBeforeChat stores it again before the action button opens a chat.
     */
    private Contact nonContact = null;

    /**
     * Looked up by phone number in readArguments and reloaded after an accept succeeds. It is null
     * when the number has no stranger record, and then openChat and onActionClick fall back to
     * friend and the argument values.
     */
    private StrangerChatInfo stranger;
    /**
     * The stored non-contact record for this number. Its state (1, 4 or other) decides which
     * status, age and avatar sources drawStatus and openChat use.
     */
    private ChatRoom friend;
    private String phoneNumber, displayName;
    private String lcAvatar;
    private String statusText;
    private String birthdayText;
    /**
     * Read from the arguments with -1 as the default, so a fragment built by newInstance lands in
     * drawStatus's last gender branch.
     */
    private int gender;
    private int maxPageSize = 500;
    /**
     * Copies maxPageSize, 500, when the instance is built.
     */
    private final int pageSize = maxPageSize;
    /**
     * Rewritten by the RecyclerView scroll listener on every downward scroll, just before the
     * end-of-list check.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * The age in years and the formatted birthday, both computed from the same parsed birthday in
     * drawStatus. onAgeClick swaps the age label between the two.
     */
    private int profileAgeValue;
    private String profileAgeText;
    /**
     * Computed once in readArguments. It selects drawStrangerKeeng over drawStrangerMocha, in
     * onCreateView and in handlePresence, and enables the accept flow in onActionClick.
     */
    private boolean isOtherAppStranger;
    private boolean hasAge;

    private View messageButton;
    private View picturesLayout;
    private AspectRelativeLayout picture1Layout;
    private AspectRelativeLayout picture2Layout;
    private AspectRelativeLayout picture3Layout;
    private NestedScrollView scrollView;
    private RelativeLayout toolbarLayout;

    /**
     * Opens the edit-feed screen with the feed's content and row id. onViewClick uses it for menu
     * id 193.
     */
    private void writeStatus(FeedModelOnMedia feed) {
        clickHandler.openEditFeed(contactActivity, feed.getFeedContent(), "", feed.getBase64RowId(), false, FeedModelOnMedia.ActionFrom.onmedia);
    }

    /**
     * Counts only a JSON body whose code is 200 as success. A missing code, any other code, or a
     * body that cannot be parsed undoes the +1 made in shareFeed by calling updateShareCount with
     * -1, and shows the generic error toast.
     */
    private void onShareResponse(FeedModelOnMedia feed, String response) {
        LogHelper.logVerbose(TAG,"actionShare: onresponse: " + response);
        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.has("code")) {
                int code = responseObj.getInt("code");

                if (code == 200) {
                    contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.onmedia_share_success);

                } else {
                    updateShareCount(feed, -1);
                    contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.e601_error_but_undefined);
                }
            } else {
                updateShareCount(feed, -1);
                contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.e601_error_but_undefined);
            }
        } catch (Exception e) {
            LogHelper.logException(TAG, "Exception", e);
            updateShareCount(feed, -1);
            contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.e601_error_but_undefined);
        }
    }

    /**
     * A transport failure rolls back the share in the same way, so the count returns to its value
     * before the tap.
     */
    private void onShareError(FeedModelOnMedia feed, VolleyError error) {
        updateShareCount(feed, -1);
        contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.e601_error_but_undefined);
    }

    /**
     * Clears the loading flag and hides the footer before checking the code, so a non-200 answer
     * still lets a later scroll retry. On 200 it stores local time minus server time in the feed
     * manager; for example, local 10000 and server 9900 give 100. It then passes the page and the
     * requested row id to appendFeeds.
     */
    private void onTimelineResponse(String rowId, RestAllFeedsModel response) {
        LogHelper.logVerbose(TAG,"onResponse: getUserTimeLine code" + response.getCode());
        isLoading = false;
        loadMoreLayout.setVisibility(View.GONE);
        if (response.getCode() == 200) {
            feedProvider.setDeltaTime(System.currentTimeMillis() - response.getCurrentTimeServer());
            appendFeeds(response.getData(), rowId);
        }
    }

    /**
     * Resets the same loading state as a successful response but leaves noMoreFeeds untouched, so
     * the next scroll to the bottom requests the same page again.
     */
    private void onTimelineError(VolleyError error) {
        isLoading = false;
        loadMoreLayout.setVisibility(View.GONE);
        LogHelper.logVerbose(TAG,"error");
    }

    /**
     * Casts the raw list to contacts. handlePresence ignores every contact whose number differs
     * from this profile's number.
     */
    private void updatePresenceList(ArrayList ll) {
        for (Contact contact : (ArrayList<Contact>) ll) {
            handlePresence(contact);
        }
    }

    private void onOptionItemClick(View view, Object data, int viewId) {
        // 118: the "save" entry of the option menu
        if (viewId == 118) {
            // Hands the host an empty user id together with the name currently shown in the
            // header.
            if(hostListener != null) {
                hostListener.onAddContact("", displayName);
            }
        }
    }

    /**
     * Both option icons open the same one-entry menu, anchored to whichever icon was tapped.
     */
    private void onOptionIconClick(View v) {
        showOptionMenu(optionButton);
    }

    private void onHeaderOptionClick(View v) {
        showOptionMenu(headerOptionButton);
    }

    private void onBackClick(View v) {
        contactActivity.onBackPressed();
    }

    private void onHeaderBackClick(View v) {
        contactActivity.onBackPressed();
    }

    private void onActionButtonClick(View v) {
        onActionClick();
    }

    private void onMessageClick(View v) {
        openChat();
    }

    private void onHeaderMessageClick(View v) {
        openChat();
    }

    /**
     * Needs groupManager as well as a non-empty album, and otherwise only logs. It opens the image
     * viewer over the whole album starting at the first picture.
     */
    private void onAlbumOneClick(View v) {
        if (groupManager == null || albumList == null || albumList.isEmpty()) {
            LogHelper.logDebug(TAG, "NULL CMNR");
        } else {
            clickHandler.openImageViewer(displayName, phoneNumber, albumList, 0, "profile_album", -1);
        }
    }

    /**
     * Same checks as the first picture, but the viewer starts at index 1.
     */
    private void onAlbumTwoClick(View v) {
        if (groupManager == null || albumList == null || albumList.isEmpty()) {
            LogHelper.logDebug(TAG, "NULL CMNR");
        } else {
            clickHandler.openImageViewer(displayName, phoneNumber, albumList, 1, "profile_album", -1);
        }
    }

    /**
     * Same checks as the first picture, but the viewer starts at index 2.
     */
    private void onAlbumThreeClick(View v) {
        if (groupManager == null || albumList == null || albumList.isEmpty()) {
            LogHelper.logDebug(TAG, "NULL CMNR");
        } else {
            clickHandler.openImageViewer(displayName, phoneNumber, albumList, 2, "profile_album", -1);
        }
    }

    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The small toolbar with avatar appears once the page has scrolled more than 60 dp down,
        // when the header avatar is moving out of view.
        toolbarLayout.setVisibility(scrollY > PackageUtils.dpToPx(60) ? View.VISIBLE : View.GONE);
        // The list does not scroll itself inside the scroll view, so paging is started here when
        // the scroll view reaches its bottom.
        View content = v.getChildAt(0);
        // Fires only on a downward move that reaches the bottom: for content 3000 px tall in a
        // 1800 px viewport, any downward scroll to scrollY 1200 or more qualifies.
        if (content != null && scrollY > oldScrollY
                && scrollY >= content.getMeasuredHeight() - v.getMeasuredHeight()) {
            // An empty feeds list means the first page has not arrived or came back empty, so
            // paging waits rather than requesting with an empty row id.
            if (!isLoading && !feeds.isEmpty() && !noMoreFeeds) {
                loadMore();
            }
        }
    }

    // Toggles between the age and the formatted birthday
    private void onAgeClick(View v) {
        // The check relies on the label holding exactly profileAgeText. When it shows the birthday
        // it switches to the age string, and in any other case it switches back to the birthday.
        if (profileAge.getText().equals(profileAgeText)) {
            profileAge.setText(String.format(contactActivity.getString(com.jalrolix.mocha35.R.string.mc_profile_age), profileAgeValue));
        } else {
            profileAge.setText(profileAgeText);
        }
    }


    /**
     * Requests one page of this number's timeline; an empty rowId asks for the first page, and a
     * feed's row id asks for what follows it. The row id is captured in the response lambda so
     * appendFeeds knows whether to replace or append. When offline it shows a toast and hides the
     * footer without setting isLoading, and it does nothing while no activity is attached.
     */
    private void loadTimeline(String rowId) {
        if ((contactActivity != null)) {
            if (!NetworkUtils.isNetworkAvailable(contactActivity)) {
                contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.no_connectivity_check_again);
                loadMoreLayout.setVisibility(View.GONE);
            } else {
                isLoading = true;
                restClient.getUserTimeline(phoneNumber, rowId,
                        response -> onTimelineResponse(rowId, response),
                        error -> onTimelineError(error)
                );
            }
        }
    }

    /**
     * Builds a fragment from a number and a name only. The header then draws from the stored
     * stranger or non-contact records, because the profile arguments stay unset.
     */
    public static StrangerProfileFragment newInstance(String phone, String name) {
        StrangerProfileFragment fragment = new StrangerProfileFragment();
        Bundle b = new Bundle();
        b.putString("STRANGER_PHONE_NUMBER", phone);
        b.putString("name", name);
        fragment.setArguments(b);
        fragment.fragmentType = 3;
        return fragment;
    }

    /**
     * Carries the status, birthday, gender and avatar link in the arguments; drawStatus uses them
     * when no friend record exists. Because fragmentType becomes 4, readArguments never marks such
     * a fragment as other-app.
     */
    public static StrangerProfileFragment newInstanceWithProfile(String phone, String name, String linkAvatar,
                                                                 String status, String birthDay, int gender) {
        StrangerProfileFragment fragment = new StrangerProfileFragment();
        Bundle b = new Bundle();
        b.putString("STRANGER_PHONE_NUMBER", phone);
        b.putString("name", name);
        b.putString("lc_avatar", linkAvatar);
        b.putString("status", status);
        b.putString("birthday_string", birthDay);
        b.putInt("gender", gender);
        fragment.setArguments(b);
        fragment.fragmentType = 4;
        return fragment;
    }


    /**
     * A null or empty page sets noMoreFeeds and leaves the shown list as it was. Tags are resolved
     * by the feed manager before storing. An empty rowId marks a first-page load and replaces the
     * list, while a later page is appended; for example, 10 shown items plus a page of 10 give 20.
     * The adapter is handed the list again because the first-page case swaps the reference it
     * held.
     */
    private void appendFeeds(ArrayList<FeedModelOnMedia> feedModelOnMedias, String rowId) {
        if (feedModelOnMedias == null || feedModelOnMedias.isEmpty()) {
            LogHelper.logVerbose(TAG, "nomore feed");
            noMoreFeeds = true;
            return;
        }
        noMoreFeeds = false;
        ArrayList<FeedModelOnMedia> arrayFeeds = feedProvider.resolveTagsInList(feedModelOnMedias);
        if (TextUtils.isEmpty(rowId)) {
            feeds = arrayFeeds;
        } else {
            feeds.addAll(arrayFeeds);
        }
        LogHelper.logVerbose(TAG, "load data done: " + feeds.size());

        feedAdapter.setItems(feeds);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Both scroll listeners reach this method, and the isLoading check stops them from sending two
     * requests for the same page. The footer stays visible until either timeline callback hides
     * it.
     */
    private void loadMore() {
        if (isLoading) {
            LogHelper.logVerbose(TAG, "loaddata onLoadMore isLoading");
            return;
        }
        if (!noMoreFeeds) {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadTimeline(lastFeedRowId());
        } else {
            LogHelper.logVerbose(TAG, "loaddata onLoadMore nomorefeed");
        }
    }

    /**
     * Ignores contacts for any other number and takes the contact's name only when it is
     * non-empty. For other strangers it reads friend from storage again before redrawing;
     * loadContactInfo stores the contact just before calling here.
     */
    private void handlePresence(Contact contact) {
        LogHelper.logDebug(TAG, "onPresenceChange");
        if (phoneNumber != null && phoneNumber.equals(contact.getMsisdn())) {
            if (!TextUtils.isEmpty(contact.getName())) {
                displayName = contact.getName();
            }
            if (isOtherAppStranger) {
                drawStrangerKeeng();
            } else {
                friend = friendDao.getNonContactByNumber(phoneNumber);
                drawStrangerMocha();
            }
        }
    }

    /**
     * Chooses which token goes out as the avatar. An other-app stranger sends its token as
     * appTokenAvatar. Any other stranger sends friend's token when friend state is 1, and its own
     * token otherwise. With no stranger, it sends friend's token for state 1, nothing for other
     * states, and lcAvatar when there is no friend at all. Nothing is sent when both tokens are
     * empty.
     */
    private void openChat() {
        String friendAvatar = null;
        String appTokenAvatar = null;
        if (stranger != null) {
            if (stranger.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                appTokenAvatar = stranger.getToken();
            } else {
                if (friend != null && friend.getState() == 1) {
                    friendAvatar = friend.getToken();
                } else {
                    friendAvatar = stranger.getToken();
                }
            }
        } else {
            if (friend != null) {
                if (friend.getState() == 1) {
                    friendAvatar = friend.getToken();
                }
            } else {
                friendAvatar = lcAvatar;
            }
        }
        if (!TextUtils.isEmpty(friendAvatar) || !TextUtils.isEmpty(appTokenAvatar)) {
            appController.getCallManager().sendAvatarMessage(phoneNumber, friendAvatar, displayName, appTokenAvatar, avatarUrl);
        }
    }

    /**
     * Builds a menu with the single entry id 118 and routes the choice to onOptionItemClick.
     */
    private void showOptionMenu(View anchor) {
        ArrayList<TextPayload> menuOptions = new ArrayList<>();
        menuOptions.add(new TextPayload(resources.getString(com.jalrolix.mocha35.R.string.save), -1, null, 118));
        PopupManager.getInstance().showListPopup(anchor, (v, d, id) -> onOptionItemClick(v, d, id), menuOptions);
    }

    /**
     * nonContact is set only when loadContactInfo found a contact while no friend record existed,
     * so in every other case this does nothing.
     */
    private void saveNonContactBeforeChat() {
        if (nonContact != null) {
            LogHelper.logDebug(TAG,"saveNonContactBeforeChat");
            friendDao.insertOrUpdateNonContact(nonContact, true, true);
        }
    }

    private void bindOptionListeners() {
        optionButton.setOnClickListener(v->onOptionIconClick(v));
        headerOptionButton.setOnClickListener(v->onHeaderOptionClick(v));
    }

    private void bindBackListeners() {
        backButton.setOnClickListener(v->onBackClick(v));
        headerBackButton.setOnClickListener(v->onHeaderBackClick(v));
    }

    private void bindActionListeners() {
        messageButton.setOnClickListener(v->onActionButtonClick(v));
    }

    /**
     * Tapping either the header avatar or the toolbar avatar sends the avatar message through
     * openChat.
     */
    private void bindMessageListeners() {
        headerAvatar.setOnClickListener(v->onMessageClick(v));
        toolbarAvatar.setOnClickListener(v->onHeaderMessageClick(v));
    }

    private void bindAlbumListeners() {
        picture1Layout.setOnClickListener(v->onAlbumOneClick(v));
        picture2Layout.setOnClickListener(v->onAlbumTwoClick(v));
        picture3Layout.setOnClickListener(v->onAlbumThreeClick(v));
    }

    private void clearFriendInfo() {
    }

    /**
     * Matches feeds by content URL rather than by object, so every shown item with the same
     * content changes. A like sets isLike to 1 and adds 1, and an unlike sets it to 0 and
     * subtracts 1; a count of 5 becomes 6 or 4. Content without a URL returns before anything
     * changes.
     */
    private void updateLikeState(FeedModelOnMedia item, boolean like) {
        if (item.getFeedContent() == null) {
            return;
        }
        String rowId = item.getFeedContent().getUrl();
        if (TextUtils.isEmpty(rowId)) {
            return;
        }
        for (int i = 0; i < feeds.size(); i++) {
            if (null != feeds.get(i).getFeedContent() && rowId.equals(feeds.get(i).getFeedContent().getUrl())) {
                int state = 0;
                if (like) {
                    feeds.get(i).setIsLike(1);
                    state = 1;
                } else {
                    feeds.get(i).setIsLike(0);
                    state = -1;
                }
                long lc = feeds.get(i).getFeedContent().getCountLike();
                feeds.get(i).getFeedContent().setCountLike(lc + state);
            }
        }
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Click listeners are bound only when there is something to open. The helper then fills the
     * three picture slots from the album.
     */
    private void updateAlbumVisibility() {
        if (albumList == null || albumList.isEmpty()) {
            picturesLayout.setVisibility(View.GONE);
            return;
        }
        bindAlbumListeners();
        picturesLayout.setVisibility(View.VISIBLE);
        AvnoViewHelper.showMultiPicAvatars(
                appController,albumList, picture1Layout, picture2Layout, picture3Layout, false
        );
    }

    /**
     * Shows a confirm dialog with this fragment as its listener and menu id 208, which onViewClick
     * handles with a connectivity check.
     */
    private void showReportDialog(FeedModelOnMedia feed) {
        String ok = resources.getString(com.jalrolix.mocha35.R.string.ok);
        String cancel = resources.getString(com.jalrolix.mocha35.R.string.cancel);
        String message = resources.getString(com.jalrolix.mocha35.R.string.onmedia_setting_report);
        String messageDes = resources.getString(com.jalrolix.mocha35.R.string.onmedia_message_report);
        PopupManager.getInstance()
                .showAlertDialog(contactActivity, message, messageDes, ok, cancel,
                        this, feed, 208);
    }

    /**
     * Registers the list's end-of-list check, wrapped by the application controller, and the outer
     * scroll view's listener. Both lead to loadMore, whose isLoading check keeps them from sending
     * duplicate requests.
     */
    private void setupScrollListeners() {
        RecyclerView.OnScrollListener endlessScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogHelper.logDebug(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Only downward scrolls can trigger paging, so scrolling back up never sends a
                // request.
                if (dy > 0) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // True once the last item is visible; for example, first visible position 15
                    // plus 6 visible children reaches a total of 21.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        if (!isLoading && !feeds.isEmpty()) {
                            if (!noMoreFeeds) {
                                LogHelper.logVerbose(TAG, "needToLoad");
                                loadMore();
                            }
                        }
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(appController.wrapScrollListener(endlessScrollListener));

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                        onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    /**
     * Shows a confirm dialog with this fragment as its listener and menu id 207, which onViewClick
     * handles with a connectivity check.
     */
    private void showUnfollowDialog(FeedModelOnMedia feed) {
        String ok = resources.getString(com.jalrolix.mocha35.R.string.ok);
        String cancel = resources.getString(com.jalrolix.mocha35.R.string.cancel);
        String message = resources.getString(com.jalrolix.mocha35.R.string.onmedia_setting_unfollow_text1);
        String messageDes = resources.getString(com.jalrolix.mocha35.R.string.onmedia_message_unfollow);
        PopupManager.getInstance()
                .showAlertDialog(contactActivity, message, messageDes,
                        ok, cancel, this, feed, 207);
    }

    private void bindAgeClick() {
        profileAge.setOnClickListener(v->onAgeClick(v));
    }

    /**
     * number is +1 for an optimistic share and −1 to undo it. Any value other than 1 marks the
     * feed not shared. Feeds without content or a URL are skipped.
     */
    private void updateShareCount(FeedModelOnMedia feedModel, int number) {
        // The feed passed in must have content, because only the list items are checked for null
        // content or URL.
        String rowId = feedModel.getFeedContent().getUrl();
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getFeedContent() != null && feeds.get(i).getFeedContent().getUrl() != null
                    && feeds.get(i).getFeedContent().getUrl().equals(rowId)) {
                long shareCount = feeds.get(i).getFeedContent().getCountShare();
                feeds.get(i).getFeedContent().setCountShare(shareCount + number);
                if (number == 1) {
                    feeds.get(i).setIsShare(1);
                } else {
                    feeds.get(i).setIsShare(0);
                }
            }
        }
        feedAdapter.notifyDataSetChanged();
    }

    private void refreshFriendState() {
        if (isOtherAppStranger) {
            // readArguments sets isOtherAppStranger only when a stranger record exists, so
            // stranger is non-null here.
            StrangerChatInfo.AcceptStatus acceptStatus = stranger.getAcceptance();
            switch (acceptStatus) {
                case accepted:
                    break;
                case not_accept:
                    break;
            }
        }

    }

    /**
     * Chooses the header's data source. A friend in state 4 shows only its stored status. A friend
     * in state 1 shows status, sex icon and age from the record. With no friend, the status,
     * gender and birthday arguments are used. For any other state the status is made invisible and
     * the other fields are left as they were.
     */
    private void drawStatus() {
        if (friend != null && friend.getState() == 4) {
            String status = friend.getStatus();
            if (!TextUtils.isEmpty(status)) {
                profileStatus.setEmoticonStatus(contactActivity, status, status.hashCode(), status);
                profileStatus.setVisibility(View.VISIBLE);
            } else {
                profileStatus.setVisibility(View.GONE);
            }
        } else if (friend != null && friend.getState() == 1) {
            String status = friend.getStatus();
            if (!TextUtils.isEmpty(status)) {
                profileStatus.setEmoticonStatus(contactActivity, status, status.hashCode(), status);
                profileStatus.setVisibility(View.VISIBLE);
            } else {
                profileStatus.setVisibility(View.GONE);
            }
            // A member count of 0 or 1 selects the female or male icon, and each branch leaves the
            // icon GONE.
            if (friend.getMemberCount() == 0) {
                profileSexIcon.setImageResource(com.jalrolix.mocha35.R.drawable.ic_v5_profile_female);
                profileSexIcon.setVisibility(View.GONE);
            } else if (friend.getMemberCount() == 1) {
                profileSexIcon.setImageResource(com.jalrolix.mocha35.R.drawable.ic_v5_profile_male);
                profileSexIcon.setVisibility(View.GONE);
            } else {
                profileSexIcon.setVisibility(View.GONE);
            }

            if (friend.isAvailable()) {
                // The birthday is parsed from the record's content. An age of 0 or less hides the
                // label, but hasAge still becomes true because a birthday was present.
                long time = TimeUtils.parseBirthday(friend.getContent());
                profileAgeValue = TimeUtils.getAge(time);
                profileAgeText = TimeUtils.formatBirthday(time);
                if (profileAgeValue <= 0) {
                    profileAge.setVisibility(View.GONE);
                } else {
                    profileAge.setText(String.format(contactActivity.getString(com.jalrolix.mocha35.R.string.mc_profile_age), profileAgeValue));
                    profileAge.setVisibility(View.VISIBLE);
                }
                hasAge = true;
            } else {
                hasAge = false;
                profileAge.setVisibility(View.GONE);
            }
        } else if (friend == null) {
            if (!TextUtils.isEmpty(statusText)) {
                profileStatus.setEmoticonStatus(contactActivity, statusText, statusText.hashCode(), statusText);
                profileStatus.setVisibility(View.VISIBLE);
            } else {
                profileStatus.setVisibility(View.GONE);
            }

            // The default of -1 from readArguments falls into the last branch.
            if (gender == 0) {
                profileSexIcon.setImageResource(com.jalrolix.mocha35.R.drawable.ic_sex_female);
                profileSexIcon.setVisibility(View.GONE);
            } else if (gender == 1) {
                profileSexIcon.setImageResource(com.jalrolix.mocha35.R.drawable.ic_sex_male);
                profileSexIcon.setVisibility(View.GONE);
            } else {
                profileSexIcon.setVisibility(View.GONE);
            }

            if (stranger != null) {
                if (!TextUtils.isEmpty(birthdayText)) {
                    // An age of 0 or less, for example from a birthday the parser cannot read,
                    // hides the label while hasAge is still set.
                    long time = TimeUtils.parseBirthday(birthdayText);
                    profileAgeValue = TimeUtils.getAge(time);
                    profileAgeText = TimeUtils.formatBirthday(time);
                    if (profileAgeValue <= 0) {
                        profileAge.setVisibility(View.GONE);
                    } else {
                        profileAge.setText(String.format(contactActivity.getString(com.jalrolix.mocha35.R.string.mc_profile_age), profileAgeValue));
                        profileAge.setVisibility(View.VISIBLE);
                    }
                    hasAge = true;
                } else {
                    hasAge = false;
                    profileAge.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(birthdayText)) {
                    long time = TimeUtils.parseBirthday(birthdayText);
                    profileAgeValue = TimeUtils.getAge(time);
                    profileAgeText = TimeUtils.formatBirthday(time);
                    if (profileAgeValue <= 0) {
                        profileAge.setVisibility(View.GONE);
                    } else {
                        profileAge.setText(String.format(contactActivity.getString(com.jalrolix.mocha35.R.string.mc_profile_age), profileAgeValue));
                        profileAge.setVisibility(View.VISIBLE);
                    }
                    hasAge = true;
                } else {
                    hasAge = false;
                    profileAge.setVisibility(View.GONE);
                }
            }
        } else {
            profileStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run after initViews, because every binder dereferences view fields found there.
     */
    private void setupListeners() {
        bindMessageListeners();
        bindBackListeners();
        bindOptionListeners();
        setupScrollListeners();
        bindActionListeners();
        bindAgeClick();
    }

    /**
     * Finishes the host activity when there is no stranger record, since everything drawn here
     * comes from that record. Both avatars are drawn from the stranger, and avatarUrl is set to
     * its raw token. The status and album are then redrawn, and contact info is requested once.
     */
    private void drawStrangerKeeng() {
        LogHelper.logVerbose(TAG, "drawStrangerKeengDetail");
        if (stranger == null) {
            contactActivity.finish();
            return;
        }
        int sizeAvatar = (int) resources.getDimension(com.jalrolix.mocha35.R.dimen.avatar_small_size);
        refreshFriendState();
        profileName.setText(stranger.getName());

        appController.getCallManager().setThreadMemberAvatar(headerAvatar, headerAvatarText,
                stranger, stranger.getPhone(), null, null, sizeAvatar);
        appController.getCallManager().setThreadMemberAvatar(toolbarAvatar, toolbarAvatarText,
                stranger, stranger.getPhone(), null, null, sizeAvatar);

        avatarUrl = stranger.getToken();
        LogHelper.logVerbose(TAG, "drawStrangerKeengDetail urlAvatarTmp=" + avatarUrl);
        drawStatus();
        refreshDetails();

        // After a load, either hasFriendDetail is true or isLoadingInfo stays true, so the redraw
        // that handlePresence triggers does not start another request.
        if (!hasFriendDetail && !isLoadingInfo) {
            loadContactInfo(phoneNumber);
        }
    }


    /**
     * With a friend record, both avatars and avatarUrl come from its token. Otherwise they come
     * from the lcAvatar argument, which is null for fragments built with newInstance, and the
     * stranger record is passed along. The same request guard as drawStrangerKeeng follows.
     */
    private void drawStrangerMocha() {
        LogHelper.logVerbose(TAG, "drawStrangerMochaDetail");
        int sizeAvatar = (int) resources.getDimension(com.jalrolix.mocha35.R.dimen.avatar_small_size);
        refreshFriendState();
        profileName.setText(displayName);

        if (friend != null) {
            appController.getCallManager().setThreadMemberAvatar(headerAvatar, headerAvatarText,
                    null, phoneNumber, displayName, friend.getToken(), sizeAvatar);
            appController.getCallManager().setThreadMemberAvatar(toolbarAvatar, toolbarAvatarText,
                    null, phoneNumber, displayName, friend.getToken(), sizeAvatar);
            avatarUrl = appController.getCallManager()
                    .getAvatarUrl(friend.getToken(), phoneNumber, sizeAvatar);
        } else {
            appController.getCallManager().setThreadMemberAvatar(headerAvatar, headerAvatarText,
                    stranger, phoneNumber, displayName, lcAvatar, sizeAvatar);
            appController.getCallManager().setThreadMemberAvatar(toolbarAvatar, toolbarAvatarText,
                    stranger, phoneNumber, displayName, lcAvatar, sizeAvatar);
            avatarUrl = appController.getCallManager().getAvatarUrl(lcAvatar, phoneNumber, sizeAvatar);
        }
        drawStatus();
        refreshDetails();

        if (!hasFriendDetail && !isLoadingInfo) {
            loadContactInfo(phoneNumber);
        }
    }

    /**
     * The header and the loading footer are inflated separately and attached to the adapter in
     * onCreateView. For that reason the profile fields are found in headerView, while the back and
     * option icons and the toolbar are found in rootView.
     */
    private void initViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        scrollView = rootView.findViewById(com.jalrolix.mocha35.R.id.nScrollView);
        toolbarLayout = rootView.findViewById(com.jalrolix.mocha35.R.id.rlToolbar);
        recyclerView = rootView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The outer NestedScrollView drives the scrolling, so the list's own scroll listener is
        // not the only path to paging.
        recyclerView.setNestedScrollingEnabled(false);

        toolbarAvatar = rootView.findViewById(com.jalrolix.mocha35.R.id.ivToolbarAvatar);
        toolbarAvatarText = rootView.findViewById(com.jalrolix.mocha35.R.id.tvToolbarAvatar);

        loadMoreFooter = inflater.inflate(com.jalrolix.mocha35.R.layout.item_onmedia_loading_footer, container, false);
        headerView = inflater.inflate(com.jalrolix.mocha35.R.layout.header_friend_profile_v2, container, false);

        loadMoreLayout = loadMoreFooter.findViewById(com.jalrolix.mocha35.R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);

        backButton = rootView.findViewById(com.jalrolix.mocha35.R.id.ivBack);
        optionButton = rootView.findViewById(com.jalrolix.mocha35.R.id.icOption);

        headerAvatar = headerView.findViewById(com.jalrolix.mocha35.R.id.ivAvatar);
        headerAvatarText = headerView.findViewById(com.jalrolix.mocha35.R.id.tvAvatar);
        headerBackButton = headerView.findViewById(com.jalrolix.mocha35.R.id.ivHeaderBack);
        headerOptionButton = headerView.findViewById(com.jalrolix.mocha35.R.id.icHeaderOption);

        profileName = headerView.findViewById(com.jalrolix.mocha35.R.id.tvw_profile_name);
        profileSexIcon = headerView.findViewById(com.jalrolix.mocha35.R.id.img_profile_sex);
        profileAge = headerView.findViewById(com.jalrolix.mocha35.R.id.tvw_profile_age);
        profileStatus = headerView.findViewById(com.jalrolix.mocha35.R.id.tvw_profile_status);

        headerView.findViewById(com.jalrolix.mocha35.R.id.rlCall).setVisibility(View.GONE);

        messageButton = headerView.findViewById(com.jalrolix.mocha35.R.id.rlMsg);

        picturesLayout = headerView.findViewById(com.jalrolix.mocha35.R.id.vPicProfile);
        picture1Layout = headerView.findViewById(com.jalrolix.mocha35.R.id.rlPic1);
        picture2Layout = headerView.findViewById(com.jalrolix.mocha35.R.id.rlPic2);
        picture3Layout = headerView.findViewById(com.jalrolix.mocha35.R.id.rlPic3);

        // Three pictures share the screen width minus 28 dp, and each height is width times 100 /
        // 114. For example, a 1080 px screen at density 3 loses 84 px: (1080 - 84) / 3 = 332 wide,
        // and 332 * 100 / 114 = 291 high after integer division.
        int width = (ScreenUtil.getScreenWidth(contactActivity) - AppUtils.dpToPx(contactActivity, 28.0F)) / 3;
        ViewGroup.LayoutParams picture1Params = picture1Layout.getLayoutParams();
        picture1Params.width = width;
        picture1Params.height = width * 100 / 114;
        picture1Layout.setLayoutParams(picture1Params);

        ViewGroup.LayoutParams picture2Params = picture2Layout.getLayoutParams();
        picture2Params.width = width;
        picture2Params.height = width * 100 / 114;
        picture2Layout.setLayoutParams(picture2Params);

        ViewGroup.LayoutParams picture3Params = picture1Layout.getLayoutParams();
        picture3Params.width = width;
        picture3Params.height = width * 100 / 114;
        picture3Layout.setLayoutParams(picture3Params);
    }

    /**
     * Must run after onAttach, because the stranger and non-contact lookups use the managers set
     * there. An empty name falls back to the masked phone number. isOtherAppStranger needs a
     * stranger record, fragmentType 3 and the other-app stranger type.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("STRANGER_PHONE_NUMBER");
            displayName = bundle.getString("name");
            lcAvatar = bundle.getString("lc_avatar");
            statusText = bundle.getString("status");
            birthdayText = bundle.getString("birthday_string");
            gender = bundle.getInt("gender", -1);
            LogHelper.logVerbose(TAG, "getData mFriendGender =" + gender);
            stranger = contactDao.getStranger(phoneNumber);
            friend = friendDao.getNonContactByNumber(phoneNumber);
            if (TextUtils.isEmpty(displayName)) {
                displayName = app.util3.AppUtils.maskString(phoneNumber);
            }
            isOtherAppStranger = stranger != null && (fragmentType == 3 && stranger.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger);
        }
    }

    private void setupExtras() {
    }

    /**
     * Returns an empty string for an empty list, which loadTimeline and appendFeeds treat as a
     * first-page request.
     */
    private String lastFeedRowId() {
        String rowId = "";
        if (feeds != null && !feeds.isEmpty()) {
            rowId = feeds.get(feeds.size() - 1).getBase64RowId();
        }
        return rowId;
    }

    private void checkConnectivityForDelete(FeedModelOnMedia feed) {
        if (!NetworkUtils.isNetworkAvailable(contactActivity)) {
            contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.no_connectivity_check_again);
        }
    }

    /**
     * Saves a fetched non-contact first so the chat has a stored record. An other-app stranger not
     * yet accepted gets a waiting dialog and an accept request; success reloads the stranger and
     * closes the dialog, and an error closes it and shows a toast. Any other stranger opens the
     * chat by its phone. With no stranger, a thread is fetched or created for the number with the
     * name and lcAvatar and handed to the host.
     */
    private void onActionClick() {
        saveNonContactBeforeChat();
        if (stranger != null && isOtherAppStranger) {
            if (stranger.getAcceptance() == StrangerChatInfo.AcceptStatus.not_accept) {
                contactActivity.showMessageDialog(null, resources.getString(com.jalrolix.mocha35.R.string.waiting));
                StrangerManager.AcceptCallback callback = new StrangerManager.AcceptCallback() {
                    @Override
                    public void onError(int errorCode) {
                        contactActivity.dismissProgress();
                        contactActivity.showToastOnUiThread(resources.getString(com.jalrolix.mocha35.R.string.e601_error_but_undefined), 1);
                    }

                    @Override
                    public void onSuccess() {
                        contactActivity.dismissProgress();
                        stranger = contactDao.getStranger(phoneNumber);
                        refreshFriendState();
                        LogHelper.logVerbose(TAG, "onResponse");
                    }
                };
                contactDao.acceptStranger(stranger.getPhone(), stranger.getAppId(), callback);
            } else {
                hostListener.onOpenChat(stranger.getPhone());
            }
        } else if (stranger != null) {
            hostListener.onOpenChat(stranger.getPhone());
        } else {
            ThreadModel thread = appController.getPushManager().getOrCreateThread(phoneNumber, displayName, lcAvatar, "mocha_stranger", true);
            hostListener.onContactLoaded(thread);
        }
    }

    private void checkConnectivityForReport(FeedModelOnMedia feed) {
        if (!NetworkUtils.isNetworkAvailable(contactActivity)) {
            contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.no_connectivity_check_again);
        }
    }


    @Override
    public void onListLoaded(ArrayList<Contact> contacts) {
        LogHelper.logDebug(TAG, "onPresenceChange");
        if (handler != null) {
            // The handler is null between onDetach and the next onResume, and events in that
            // window are dropped.
            handler.post(()->updatePresenceList(contacts));
        }
    }

    @Override
    public void onPickImage() {
        LogHelper.logDebug(TAG, "onXMPPConnected");
    }

    @Override
    public void onPickVideo() {

    }

    @Override
    public void onSizeChanged(int currentState) {

    }

    @Override
    public void onUserOpen(UserInfo userInfo) {
        // Opens another user's profile unless it is this profile's own number. The tracking event
        // is recorded in every case, including a null user.
        if (userInfo != null) {
            if (!userInfo.getMsisdn().equals(phoneNumber))
                clickHandler.openUserProfile(userInfo);
        }
        contactActivity.setLocalConfig(gaCategory, gaAction,
                com.jalrolix.mocha35.R.string.ga_onmedia_label_click_avatar);
    }

    @Override
    public void onClickDeeplink(FeedModelOnMedia feedModel, String link) {
        clickHandler.openLink(feedModel, link);
    }


    // Only every second call opens the profile; onResume re-arms the guard
    @Override
    public void OnClickUser(String user, String name) {
        if (clickGuard) {
            clickGuard = false;
            LogHelper.logVerbose(TAG, "msisdn: " + user);
            // A tag naming this profile's own number opens nothing. Any other number opens a
            // profile built from the tag's number and name, with user type 0 and state 1.
            if (!user.equals(phoneNumber)) {
                UserInfo item = new UserInfo();
                item.setMsisdn(user);
                item.setName(name);
                item.setUser_type(0);
                item.setStateMocha(1);
                clickHandler.openUserProfile(item);
            }
        } else {
            clickGuard = true;
        }
    }


    @Override
    public void onUserFollow(UserInfo userInfo) {

    }



    @Override
    public void onClickComment(FeedModelOnMedia feedModel) {
        commentFeed(feedModel);
        contactActivity.setLocalConfig(gaCategory, gaAction,
                com.jalrolix.mocha35.R.string.ga_onmedia_label_click_comment);
    }

    @Override
    public void onClickLike(FeedModelOnMedia feedModel) {
        if (!NetworkUtils.isNetworkAvailable(contactActivity)) {
            contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.no_connectivity_check_again);
            return;
        }

        // A current isLike of 1 means this tap is an unlike. The local count and flag change first
        // through updateLikeState, and then the feed manager records the action with the content
        // URL and row id.
        boolean liked = feedModel.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp actionLogApp = liked ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;
        updateLikeState(feedModel, !liked);
        String url = feedModel.getFeedContent().getUrl();

        feedProvider.addLikeAction(url, feedModel.getBase64RowId(), actionLogApp, feedModel.getFeedContent());
        contactActivity.setLocalConfig(gaCategory, gaAction,
                com.jalrolix.mocha35.R.string.ga_onmedia_label_click_like);
    }

    @Override
    public void onPickFile() {
        LogHelper.logDebug(TAG, "onXMPPDisconnected");
    }

    @Override
    public void onClickMoreOption(FeedModelOnMedia feedModel) {
        // Opens the item menu with this fragment as its listener, so the chosen entry arrives in
        // onViewClick.
        clickHandler.showItemMenu(feedModel, this);
        contactActivity.setLocalConfig(gaCategory, gaAction,
                com.jalrolix.mocha35.R.string.ga_onmedia_label_click_option_feed);
    }

    @Override
    public void onClickMediaItem(FeedModelOnMedia feedModel) {
        clickHandler.handleMediaItemClickWithTracking(
                feedModel, gaCategory, gaAction, connectionListener, feedListener);
    }

    @Override
    public void onClickOpenMarket(FeedModelOnMedia feedModel, String tag) {
        ActivityNavigator.openMarketApp(contactActivity, tag);
    }

    @Override
    public void onDeleteFeed(FeedModelOnMedia feedModel) {
    }

    @Override
    public void onLongClickStatus(FeedModelOnMedia feedModel) {
        if (feedModel != null) {
            clickHandler.showCopyTextMenu(feedModel, this);
        }
    }

    @Override
    public void onRefreshStart() {

    }

    /**
     * Opening a feed through the host's FeedCallback is the path used for comments; it does
     * nothing when that listener is missing.
     */
    public void commentFeed(FeedModelOnMedia feedModel) {
        if (connectionListener != null) {
            connectionListener.onFeedOpen(feedModel);
        }
    }

    @Override
    public void onRefreshEnd() {

    }

    /**
     * Dispatches the ids sent by the item menu, share dialog, copy menu and alert dialogs. Each
     * case casts entry to the type it expects, and a wrong type or missing content throws an
     * exception that the catch only logs. Unknown ids do nothing.
     */
    @Override
    public void onViewClick(View viewClick, Object entry, int menuId) {
        if (hostListener == null) {
            return;
        }
        try {
            switch (menuId) {
                case 102: {
                    FeedModelOnMedia feedModel = (FeedModelOnMedia) entry;
                    MoneyFormatter.copyToClipboard(contactActivity, feedModel.getFeedContent().getLink());

                    contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.copy_to_clipboard);
                    contactActivity.setLocalConfig(gaCategory, gaAction,
                            com.jalrolix.mocha35.R.string.ga_onmedia_label_opt_copy);
                    return;
                }
                case 135: {
                    FeedModelOnMedia feed = (FeedModelOnMedia) entry;
                    clickHandler.playOrOpenMedia(feed, connectionListener);
                    return;
                }
                case 153:
                    FeedTypeChecker.handleFeedClick((FeedModelOnMedia) entry, contactActivity);
                    return;
                case 215: {
                    FeedModelOnMedia feedVideo = (FeedModelOnMedia) entry;
                    if (connectionListener != null && !TextUtils.isEmpty(feedVideo.getFeedContent().getUrl())) {
                        connectionListener.onFeedLinkClick(feedVideo.getFeedContent().getUrl());
                    }
                    contactActivity.setLocalConfig(gaCategory, gaAction,
                            com.jalrolix.mocha35.R.string.ga_onmedia_label_click_list_share);
                    return;
                }
                case 226: {
                    FeedModelOnMedia feedModelOnMedia = (FeedModelOnMedia) entry;
                    String statusString = FeedManager.replaceTagNames(feedModelOnMedia.getUserStatus(), feedModelOnMedia.getListTag());
                    MoneyFormatter.copyToClipboard(contactActivity, statusString);
                    contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.copy_to_clipboard);
                    contactActivity.setLocalConfig(gaCategory, gaAction,
                            com.jalrolix.mocha35.R.string.ga_onmedia_label_opt_copy_text);
                    return;
                }
                case 635:
                    if (entry instanceof FeedModelOnMedia) {
                        FeedActions.openFeedCenter(contactActivity,
                                (FeedModelOnMedia) entry);
                    }
                    return;
                case 644:
                    if (entry instanceof FeedModelOnMedia) {
                        FeedActions.openPostInfo(contactActivity, (FeedModelOnMedia) entry);
                    }
                    return;
                case 1001: {
                    // This local phoneNumber hides the field, so the chat opens for the entry's
                    // number rather than the profile's.
                    String phoneNumber = ((Contact) entry).getMsisdn();
                    hostListener.onOpenChat(phoneNumber);
                    return;
                }
                // Starts the share for the chosen feed and records the share-now event, even when
                // shareFeed only showed a toast.
                case 192: shareFeed((FeedModelOnMedia) entry);
                    contactActivity.setLocalConfig(gaCategory, gaAction,
                            com.jalrolix.mocha35.R.string.ga_onmedia_label_click_share_now);
                    return;
                case 193: writeStatus((FeedModelOnMedia) entry);
                    contactActivity.setLocalConfig(gaCategory, gaAction,
                            com.jalrolix.mocha35.R.string.ga_onmedia_label_click_write_status);
                    return;
                case 205: showUnfollowDialog((FeedModelOnMedia) entry);
                    return;
                case 206: showReportDialog((FeedModelOnMedia) entry);
                    contactActivity.setLocalConfig(gaCategory, gaAction,
                            com.jalrolix.mocha35.R.string.ga_onmedia_label_opt_report);
                    return;
                case 207: checkConnectivityForDelete((FeedModelOnMedia) entry);
                    return;
                case 208: checkConnectivityForReport((FeedModelOnMedia) entry);
                    return;
                default:
                    break;
            }
        } catch (Exception ex) {
            LogHelper.logException(TAG, "Exception", ex);
        }
    }

    /**
     * Redraws the album row from albumList. Both draw methods call it, so a header redraw after
     * loadContactInfo shows the newly loaded pictures.
     */
    public void refreshDetails() {
        if (friendInfo != null) {
            clearFriendInfo();
        }
        updateAlbumVisibility();
    }

    @Override
    public void onClickShare(FeedModelOnMedia feedModel) {
        // Opens the share dialog with this fragment as the listener for the chosen action.
        clickHandler.showFeedDialog(feedModel, this);
        contactActivity.setLocalConfig(gaCategory, gaAction,
                com.jalrolix.mocha35.R.string.ga_onmedia_label_click_share);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host other than ContactDetailActivity fails this cast. The REST client and handler
        // are built here, so onCreate and onCreateView can rely on them and on the managers.
        contactActivity = (ContactDetailActivity) activity;
        appController = (ApplicationController) contactActivity.getApplication();
        friendDao = appController.getContactManager();
        contactDao = appController.getPushManager();
        feedProvider = appController.getInviteManager();
        groupManager = appController.getAppMessageManager();
        handler = new Handler();
        resources = contactActivity.getResources();
        restClient = new OnMediaApi(appController);
        try {
            hostListener = (ProfileHostListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logException(TAG, "ClassCastException", e);
            // Rethrows a new ClassCastException that names the host activity.
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnFragmentInteractionListener");
        }
        try {
            connectionListener = (FeedCallback) activity;
        } catch (ClassCastException e) {
            LogHelper.logException(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement ConnectionFeedInterface");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismisses any open list popup. In either orientation a non-empty list is redrawn, and
        // the portrait case falls through to default, which only breaks.
        PopupManager.getInstance().dismissListPopup();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                if(feedAdapter!=null)
                    if(feedAdapter.getItemCount()>0)
                            feedAdapter.notifyDataSetChanged();
            default:
                break;
        }
        LogHelper.logVerbose(TAG, "newConfig=" + newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaCategory = com.jalrolix.mocha35.R.string.ga_category_onmedia;
        gaAction = com.jalrolix.mocha35.R.string.ga_onmedia_action_stranger_profile;
        feedListener = this;
        // The framework calls onAttach before onCreate, so contactActivity is already set when the
        // click handler is built.
        clickHandler = new OnMediaClickHandler(contactActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are found first, then listeners are bound, then the arguments
        // are read and the header drawn, because the draw methods write into the header views. The
        // adapter is built afterwards and wrapped with the header and footer.
        View rootView = inflater.inflate(com.jalrolix.mocha35.R.layout.fragment_profile, container, false);
        initViews(rootView, inflater, container);
        setupListeners();
        // Registers for contact list events; onDestroyView removes the registration.
        EventDispatcher.getInstance().addContactListener(this);
        readArguments();
        if (isOtherAppStranger) {
            drawStrangerKeeng();
        } else {
            drawStrangerMocha();
        }
        setupExtras();
        // The adapter starts with the current feeds list, and appendFeeds hands it the new list
        // after each page.
        feedAdapter = new FeedAdapter(appController, feeds, this, this);
        feedAdapter.setActivity(contactActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        ExtraViewAdapter adapterHeaderFooter = new HeaderFooterAdapter(feedAdapter);
        recyclerView.setAdapter(adapterHeaderFooter);
        adapterHeaderFooter.addFooterView(loadMoreFooter);
        adapterHeaderFooter.addHeaderView(headerView);

        // The first page is requested only when the settings manager enables this feature;
        // otherwise the list shows the header and the hidden footer alone.
        if (appController.getSettingsManager().isOnMediaEnabled()) {
            loadTimeline("");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the avatar bitmaps and unregisters from contact events before the views go away,
        // so a late presence event cannot redraw a destroyed header.
        if (headerAvatar != null) {
            headerAvatar.setImageBitmap(null);
        }
        if (toolbarAvatar != null) {
            toolbarAvatar.setImageBitmap(null);
        }
        EventDispatcher.getInstance().removeContactListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onViewClick ignores menu actions and onListLoaded drops events until
        // onResume makes a new handler.
        hostListener = null;
        handler = null;
    }

    @Override
    public void onPause() {
        // The XMPP listener is held only while the fragment is resumed; onResume adds it back.
        XmppManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "onResume");
        // Sets the guard so that the next tag click in OnClickUser opens a profile. A non-empty
        // list is redrawn to pick up changes made while paused.
        clickGuard = true;
        XmppManager.addListener(this);
        if (handler == null) {
            handler = new Handler();
        }
        if (feedAdapter != null && feedAdapter.getItemCount() != 0) {
            feedAdapter.notifyDataSetChanged();
            LogHelper.logVerbose(TAG, "notify when resume");
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Closes any open list popup when the screen stops.
        PopupManager.getInstance().dismissListPopup();
        super.onStop();
    }

    @Override
    public void onClickFeedAction(View view, FeedModelOnMedia entry) {
        clickHandler.shareTotalItem(view, entry, gaCategory, gaAction);
    }

    /**
     * Does nothing for an empty number. Otherwise it marks loading and asks ContactApi. A loaded
     * contact replaces the album with its image profiles and is stored as a non-contact. When no
     * friend record existed, it becomes nonContact and ends the loading state. handlePresence then
     * redraws the header, which also refreshes the album. A null contact stores a placeholder of
     * type 0 for this number. An error is only logged and leaves isLoadingInfo true, so the draw
     * methods do not ask again.
     */
    public void loadContactInfo(final String msisdn) {
        if (TextUtils.isEmpty(msisdn)) {
            clearFriendInfo();
        } else {
            isLoadingInfo = true;
            ContactApi.getInstance(appController).getContactInfoFromNumber(msisdn,
                    new ContactApi.ContactLoadCallback() {
                        @Override
                        public void onError(int errorCode) {
                            LogHelper.logInfo(TAG, "Error getInfoContactFromNumber: " + errorCode);
                        }

                        @Override
                        public void onContactLoaded(Contact contact) {
                            if (contact != null) {
                                // The album is reused and cleared rather than recreated, so any
                                // earlier pictures are fully replaced.
                                if (albumList == null) {
                                    albumList = new ArrayList<>();
                                } else {
                                    albumList.clear();
                                }
                                albumList.addAll(contact.getImageProfiles());
                                friendDao.insertOrUpdateNonContact(
                                        contact, true, true);
                                if (friend == null) {
                                    hasFriendDetail = true;
                                    isLoadingInfo = false;
                                    nonContact = contact;
                                }
                                handlePresence(contact);
                            } else {
                                Contact contact1 = new Contact();
                                contact1.setMsisdn(phoneNumber);
                                contact1.setContactType(0);
                                friendDao.updateNonContactInfo(contact1, true);
                            }
                        }
                    });
        }
    }

    @Override
    public void onImageClick(FeedModelOnMedia feedModel, int type) {
        clickHandler.onImageClicked(feedModel, type, 2);
    }

    /**
     * An already shared feed or a missing network only shows a toast. Otherwise the count is
     * raised by 1 and isShare is set before the request, and onShareResponse or onShareError undo
     * the change on failure; a count of 7 shows 8 and returns to 7 if the share fails.
     */
    public void shareFeed(FeedModelOnMedia feedModel) {
        if (feedModel.getIsShare() == 1) {
            contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.onmedia_already_shared);
        } else if (!NetworkUtils.isNetworkAvailable(contactActivity)) {
            contactActivity.showToastOnUi(com.jalrolix.mocha35.R.string.no_connectivity_check_again);
        } else {
            updateShareCount(feedModel, 1);
            restClient.postActionLog(feedModel.getFeedContent().getUrl(), "",
                    feedModel.getFeedContent(), FeedModelOnMedia.ActionLogApp.SHARE,
                    "", feedModel.getBase64RowId(),
                    "", null,
                    respone -> onShareResponse(feedModel, respone),
                    error -> onShareError(feedModel, error));
        }
    }


    /**
     * The host activity must implement this interface, and onAttach enforces it. onContactLoaded
     * receives the thread created for a number without a stranger record, onOpenChat receives the
     * number to chat with, and onAddContact is called from the save menu entry.
     */
    public interface ProfileHostListener {
        void onContactLoaded(ThreadModel threadMessage);

        void onOpenChat(String number);

        void onAddContact(String userJid, String displayName);
    }


}
