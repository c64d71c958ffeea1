/*
 * Routes clicks on OnMedia feed items to playback, content screens, links, image viewers, profile
 * screens, share actions and popup menus. The two click entry points branch on the feed content's
 * item type and either call a FeedCallback directly or go through handleFeedItemClick, which
 * checks the music session and the player controller before anything plays. When a room or
 * stranger music session would be cut off, playWithMusicCheck shows a confirmation popup instead
 * of playing. Managers come from the ApplicationController captured in the constructor, and the
 * activity field is the host from which most screens and dialogs start; getInstance rebinds that
 * field on every call.
 */
package app.helper;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.OnMediaViewImageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.module.kg.widget.floatingView.MusicFloatingView;
import com.jalrolix.mocha35.R;

import app.callbacks.FeedCallback;
import app.callbacks.ViewItemListener;
import app.message.FeedManager;
import app.message.MessageManager;
import app.message.MusicSessionManager;
import app.util3.LogHelper;
import share.ShareContentBusiness;

import java.util.ArrayList;

/**
 * Central handler for all OnMedia click/navigation actions.
 */
public class OnMediaClickHandler {

	private static final String TAG = "OnMediaClickHandler";

	/**
	 * The one shared instance created by getInstance; it keeps whichever activity was passed to
	 * the most recent getInstance call.
	 */
	private static OnMediaClickHandler mInstance;

	public ApplicationController mApplication;
	public FeedManager mFeedManager;
	public MusicSessionManager mMusicManager;
	public Resources mRes;
	/**
	 * Host used to start activities, show dialogs and toasts, and record analytics config.
	 * getInstance overwrites it, so callers should fetch the handler through getInstance from
	 * their own activity before using it.
	 */
	public BaseSlidingFragmentActivity activity;

	/**
	 * Callback for OnMedia activity navigation.
	 */
	public interface ActionListener {
	}

	/**
	 * The activity's Application must be an ApplicationController, or the cast throws
	 * ClassCastException. The managers and resources are read once here and are not refreshed when
	 * getInstance later swaps the activity.
	 */
	public OnMediaClickHandler(BaseSlidingFragmentActivity activity) {
		this.activity = activity;
		mApplication = (ApplicationController) activity.getApplication();
		mRes = mApplication.getResources();
		mMusicManager = mApplication.getMusicManager();
		mFeedManager = mApplication.getFeedManager();
	}

	/**
	 * Singleton: each call replaces the kept activity with the activity passed on that call.
	 */
	public static synchronized OnMediaClickHandler getInstance(
			BaseSlidingFragmentActivity activity) {
		// Only the first call builds the handler; later calls just rebind the activity and keep
		// the managers fetched at construction.
		if (mInstance == null) {
			mInstance = new OnMediaClickHandler(activity);
		} else {
			mInstance.activity = activity;
		}
		return mInstance;
	}

	// ---- Media item click handlers ----

	public void handleMediaItemClickWithTracking(FeedModelOnMedia item,
											int gaCategoryId, int gaActionId, FeedCallback feedCallback, ViewItemListener viewItemListener) {

		LogHelper.debug(TAG, "handleClickMediaItem: " + item + "\ngaCategoryId: "
				+ gaCategoryId + "\ngaActionId: " + gaActionId);

		// Branches on the item type in a fixed order: song, album, movie, video, news, audio,
		// image, total, social link, then any item with a link. Each matched branch also records
		// analytics through setLocalConfig with the given category and action ids plus a label
		// resource. The item type must be non-null because equals is called on it.
		FeedContent feedContent = item.getFeedContent();
		String itemType = feedContent.getItemType();

		if (itemType.equals("song")) {
			handleFeedItemClick(item, feedCallback, viewItemListener);

			// Song and album both go through the music-aware handleFeedItemClick and record the
			// same song label.
			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_song);

		} else if (itemType.equals("album")) {
			handleFeedItemClick(item, feedCallback, viewItemListener);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_song);
		} else if (FeedTypeChecker.isMovieFeed(item)) {
			handleFeedItemClick(item, feedCallback, viewItemListener);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_movie);
		} else if (FeedTypeChecker.isVideoFeed(item)) {
			handleFeedItemClick(item, feedCallback, viewItemListener);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_video);
		} else if (itemType.equals("news")) {
			// News, audio and image open only when getUrl is non-empty, yet the news label is
			// recorded either way. Example: a news item with an empty url logs the click but opens
			// nothing, and it does not fall through to the link branch below. feedCallback must be
			// non-null on these direct-call branches.
			if (!TextUtils.isEmpty(feedContent.getUrl()))
				feedCallback.onOpenContent(item);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_news);
		} else if (itemType.equals("audio")) {
			if (!TextUtils.isEmpty(feedContent.getUrl()))
				feedCallback.onOpenContent(item);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_news);
		} else if (itemType.equals("image")) {
			if (!TextUtils.isEmpty(feedContent.getUrl()))
				feedCallback.onOpenContent(item);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_news);
		} else if (itemType.equals("total")) {
			// The total type is gated on getOpenLink instead of getUrl.
			if (!TextUtils.isEmpty(feedContent.getOpenLink()))
				feedCallback.onOpenContent(item);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_total);
		} else if ("social".equals(itemType)
				&& "social_link".equals(feedContent
						.getItemSubType())) {
			// A social item counts here only with subtype social_link, and it is gated on
			// getContentUrl.
			if (!TextUtils.isEmpty(feedContent.getContentUrl()))
				feedCallback.onOpenContent(item);

			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_news);
		} else if (!TextUtils.isEmpty(item.getFeedContent().getLink())) {
			feedCallback.onOpenLink(item);
			activity.setLocalConfig(gaCategoryId, gaActionId,
					R.string.ga_onmedia_label_click_url);
		} else
			LogHelper.debug(TAG, "Loi roi@@@@");
	}

	/**
	 * Handle click on media item. Routes to handleFeedItemClick for playable
	 * types; a link type whose content url is empty falls back to its link.
	 */
	public void handleMediaItemClick(FeedModelOnMedia item,
			FeedCallback feedCallback, ViewItemListener viewItemListener) {
		// Same routing as the tracking variant but with no analytics, and video, movie and web
		// feeds all go through handleFeedItemClick.
		LogHelper.debug(TAG, "handleClickMediaItem: " + item);
		FeedContent feedContent = item.getFeedContent();
		String itemType = feedContent.getItemType();

		if (FeedTypeChecker.isVideoFeed(item)
				|| FeedTypeChecker.isMovieFeed(item)
				|| FeedTypeChecker.isWebFeed(item)) {
			handleFeedItemClick(item, feedCallback, viewItemListener);
			return;
		}
		// Each typed branch returns only when its url is present; with an empty url, control drops
		// to the link fallback at the end. Example: a news item with an empty url but a non-empty
		// link ends in onOpenLink.
		if (itemType.equals("news")) {
			if (!TextUtils.isEmpty(feedContent.getUrl())) {
				feedCallback.onOpenContent(item);
				return;
			}
		} else if (itemType.equals("audio")) {
			if (!TextUtils.isEmpty(feedContent.getUrl())) {
				feedCallback.onOpenContent(item);
				return;
			}
		} else if (itemType.equals("image")) {
			if (!TextUtils.isEmpty(feedContent.getUrl())) {
				feedCallback.onOpenContent(item);
				return;
			}
		} else if (itemType.equals("total")) {
			if (!TextUtils.isEmpty(feedContent.getOpenLink())) {
				feedCallback.onOpenContent(item);
				return;
			}
		} else if ("social".equals(itemType)
				&& "social_link".equals(feedContent
						.getItemSubType())
				&& !TextUtils.isEmpty(feedContent.getContentUrl())) {
			feedCallback.onOpenContent(item);
			return;
		}
		// feedCallback must be non-null here because it is called without a check.
		if (!TextUtils.isEmpty(item.getFeedContent().getLink())) {
			feedCallback.onOpenLink(item);
		} else
			LogHelper.debug(TAG, "Loi roi@@@@");
	}

	// ---- Feed item click (play/music check flow) ----

	/**
	 * Handle feed item click with music playback checks.
	 *
	 * @param item
	 *            the feed item clicked
	 * @param feedCallback
	 *            callback for delegating playback (may be null)
	 * @param viewItemListener
	 *            callback for Activity-level handling (may be null)
	 */
	private void handleFeedItemClick(FeedModelOnMedia item,
			FeedCallback feedCallback, ViewItemListener viewItemListener) {
		LogHelper.debug(TAG, "handleFeedItemClick: " + item);
		// Movie, video and all other types each first defer to playWithMusicCheck when a music
		// session is active, so the user can confirm before that session is stopped.
		FeedContent feedContent = item.getFeedContent();

		if (FeedTypeChecker.isMovieFeed(item)) {
			if (mMusicManager.hasActiveSession()) {
				playWithMusicCheck(item, viewItemListener, feedCallback);
			} else if (mApplication.getPlayerController().isPlaying()) {
				mApplication.getPlayerController().pauseMusic();
				if (feedCallback != null) {
					feedCallback.onOpenMovie(item);
				} else if (viewItemListener != null) {
					// viewItemListener is used only when feedCallback is null; it gets a null
					// view, the item and the code 135, the same arguments the popup path passes.
					viewItemListener.onViewClick(null, item, 135);
				}
			} else {
				if (feedCallback != null) {
					feedCallback.onOpenMovie(item);
				} else if (viewItemListener != null) {
					viewItemListener.onViewClick(null, item, 135);
				}
			}
		} else if (FeedTypeChecker.isVideoFeed(item)) {
			if (mMusicManager.hasActiveSession()) {
				playWithMusicCheck(item, viewItemListener, feedCallback);
			} else if (mApplication.getPlayerController().isPlaying()) {
				mApplication.getPlayerController().pauseMusic();
				if (feedCallback != null) {
					// Direct videos play inline through onPlayVideo; any other video opens as
					// content.
					if (FeedTypeChecker.isDirectVideo(item)) {
						feedCallback.onPlayVideo(item);
					} else {
						feedCallback.onOpenContent(item);
					}
				} else if (viewItemListener != null) {
					viewItemListener.onViewClick(null, item, 135);
				}
			} else {
				if (feedCallback != null) {
					if (FeedTypeChecker.isDirectVideo(item)) {
						feedCallback.onPlayVideo(item);
					} else {
						feedCallback.onOpenContent(item);
					}
				} else if (viewItemListener != null) {
					viewItemListener.onViewClick(null, item, 135);
				}
			}
		} else {
			if (mMusicManager.hasActiveSession()) {
				playWithMusicCheck(item, viewItemListener, feedCallback);
			} else if ((mApplication.getPlayerController().isPlaying() || mApplication.getPlayerController().isPaused())
					&& mApplication.getFeedManager().getSelectedMedia() != null) {
				// Reached when the player is playing or paused and a media is selected. If the
				// clicked url equals the selected media's url, only onPlayMedia runs and playback
				// is not reloaded; otherwise playFeedMedia restarts with the new media. Example:
				// the selected url is A and the clicked item's url is A, so nothing reloads. The
				// clicked item's url must be non-null.
				FeedContent mFeedContentAccountNew = mApplication.getFeedManager()
						.getSelectedMedia().getFeedContent();
				String urlMedia1 = feedContent.getUrl();
				String urlMedia2 = mFeedContentAccountNew.getUrl();
				if (urlMedia1.equals(urlMedia2)) {
					if (feedCallback != null) {
						feedCallback.onPlayMedia(item);
					}
				} else {
					playFeedMedia(item, feedCallback);
				}
			} else {
				// Nothing is playing or paused, or no media is selected, so the item's media is
				// loaded fresh.
				playFeedMedia(item, feedCallback);
			}
		}
	}

	/**
	 * Show music-stop warning popup, or route to playback when no music
	 * session needs a warning.
	 */
	private void playWithMusicCheck(FeedModelOnMedia item,
			ViewItemListener viewItemListener, FeedCallback feedCallback) {
		// The floating music view is hidden before any popup or playback.
		if (MusicFloatingView.isShowing()) {
			MusicFloatingView.hide(mApplication);
		}
		// A non-empty room jid means a room music session: the warning names the room. Otherwise a
		// stranger session gets the same warning with the stranger label. The popup receives
		// viewItemListener, the item and 135, so the follow-up after confirming goes through the
		// listener, not through feedCallback.
		String roomId = mMusicManager.getRoomJid();
		MessageManager messageManager = mApplication.getMessageManager();
		if (!TextUtils.isEmpty(roomId)) {
			String roomName = messageManager.getRoomName(roomId);
			String message = String.format(
					mRes.getString(R.string.warning_quit_music_and_play_onmedia),
					roomName);
			PopupManager.getInstance().showAlertDialog(
					activity,
					"",
					message,
					mRes.getString(R.string.ok),
					mRes.getString(R.string.cancel), viewItemListener, item, 135);
		} else if (mMusicManager.isStranger()) {
			PopupManager
					.getInstance()
					.showAlertDialog(
							activity,
							"",
							String.format(
									mRes.getString(R.string.warning_quit_music_and_play_onmedia),
									mRes.getString(R.string.stranger)),
							mRes.getString(R.string.ok),
							mRes.getString(R.string.cancel), viewItemListener, item, 135);
		} else {
			// No warning is needed, so playback proceeds directly; feedCallback is preferred, and
			// playOrOpenMedia resets the music session.
			if (feedCallback != null) {
				playOrOpenMedia(item, feedCallback);
			} else if (viewItemListener != null) {
				viewItemListener.onViewClick(null, item,
						135);
			}
		}
	}

	// ---- Activity navigation ----

	/**
	 * Open OnMedia Activity.
	 */
	public void openOnMediaDetail(String url, int gaCategoryId, int gaActionId,
			FeedModelOnMedia.ActionFrom actionFrom) {
		// Passes a null listener; only the url reaches the opened screen.
		openOnMediaActivity(url, gaCategoryId, gaActionId, actionFrom, null);
	}

	/**
	 * Open OnMedia Activity with action listener.
	 */
	public void openOnMediaActivity(String urlOnMedia, int gaCategoryId,
			int gaActionId, FeedModelOnMedia.ActionFrom actionFrom,
			ActionListener actionListener) {
		// The intent carries type_fragment 10, action_type 2 and the url under data. It is built
		// with the application context but started from the activity, so no new-task flag is
		// needed.
		Intent intent = new Intent(mApplication, OnMediaActivityNew.class);
		intent.putExtra("type_fragment", 10);
		intent.putExtra("action_type", 2);
		intent.putExtra("data", urlOnMedia);
		activity.startActivity(intent);
	}

	// ---- Image click ----

	/**
	 * Handle image click on feed item.
	 */
	public void onImageClicked(FeedModelOnMedia item,
	                          int indexImage, int actionFrom) {
		LogHelper.debug(TAG, "Click position image: " + indexImage);

		// get user info
		UserInfo userInfo = item.getFeedContent().getUserInfo();

		// Items without user info open no viewer.
		if (userInfo == null) {
			return;
		}
		int user_type = userInfo.getUser_type();
		String msisdn = userInfo.getMsisdn();
		String name = "";
		// For user type 0 the display name is resolved: own number gives the account's own name, a
		// saved contact gives its display name, and anything else falls back to the name in the
		// user info. Other user types always use the user info name. The msisdn must be non-null
		// for type 0.
		if (user_type == 0) {
			if (msisdn.equals(mApplication.getAccountManager().getMyNumber())) {
				name = mApplication.getAccountManager().getMyName();
			} else {
				Contact contact = mApplication.getContactManager().getContactByNumber(
						msisdn);
				if (contact != null) {
					name = contact.getDisplayName();
				} else {
					name = userInfo.getName();
				}
			}
		} else {
			name = userInfo.getName();
		}

		// Each image content becomes an ImageProfile: type 1 when the item is profile_cover and 2
		// otherwise, with the thumb url stored as the caption and the image url as the image url.
		// The same item type is read on every pass, so every profile in one list gets the same
		// type.
		ArrayList<ImageProfile> listImage = new ArrayList<>();
		ArrayList<FeedContent.ImageContent> list = item.getFeedContent().getListImage();
		for (FeedContent.ImageContent imageContent : list) {
			ImageProfile imageProfile = new ImageProfile();
			String itemType = item.getFeedContent().getItemType();
			if (itemType.equals("profile_cover")) {
				imageProfile.setType(1);
			} else {
				imageProfile.setType(2);
			}
			imageProfile.setIdServer(imageContent.getIdImage());
			String thumb = imageContent.getThumbUrl(mApplication);
			imageProfile.setCaption(thumb);
			String smallUrl = imageContent.getImgUrl(mApplication);
			imageProfile.setImageUrl(smallUrl);
			listImage.add(imageProfile);
		}
		// For actionFrom 2 the item is kept as pending media on the FeedManager before the viewer
		// opens.
		if (actionFrom == 2) {
			mFeedManager.setPendingMedia(item);
		}
		openImageViewer(name, msisdn, listImage, indexImage, item.getFeedContent()
				.getItemType(), actionFrom);
	}

	// ---- User profile ----

	/**
	 * Open user profile based on user type.
	 */
	public void openUserProfile(UserInfo userInfo) {
		// Own number opens the user's own profile. For user type 0, a user with isUserMocha true
		// opens contact detail when saved, otherwise stranger detail; any other type 0 user gets a
		// stranger thread opened directly. Types 2, 3 and 4 open the official detail screen, and
		// any other type does nothing.
		String myNumber = mApplication.getAccountManager().getMyNumber();
		if (userInfo.getMsisdn().equals(myNumber)) {
			ActivityNavigator.openMyProfile(activity);
		} else {
			if (userInfo.getUser_type() == 0) {
				if (userInfo.isUserMocha()) {
					Contact contact = mApplication.getContactManager().getContactByNumber(
							userInfo.getMsisdn());
					// The contact id must be non-null because openContactDetail sends it as
					// number_id; a contact without an id is shown as a stranger with an empty
					// status.
					if (contact != null && contact.getId() != null) {
						openContactDetail(contact);
					} else {
						openStrangerDetail(userInfo.getMsisdn(), userInfo.getName(),
								userInfo.getAvatar(), "");
					}
				} else {
					ThreadModel threadMessage = mApplication.getThreadManager()
							.createStrangerThread(userInfo.getMsisdn(), userInfo.getName(),
									userInfo.getAvatar(),
									"mocha_stranger", true);
					ActivityNavigator.openThread(activity, threadMessage);
				}
			} else if (userInfo.getUser_type() == 2
					|| userInfo.getUser_type() == 3
					|| userInfo.getUser_type() == 4) {
				openOfficialDetail(userInfo.getMsisdn(), userInfo.getName(),
						userInfo.getAvatar(), userInfo.getUser_type());
			}
		}
	}

	// ---- Image viewer ----

	/**
	 * Open image viewer activity.
	 */
	public void openImageViewer(String name, String jid,
								ArrayList<ImageProfile> listImage, int position, String itemType, int actionFrom) {
		LogHelper.debug(TAG, "name: " + name + " | jid: " + jid + " | pos: "
				+ position + " | itemType: " + itemType);
		// The msisdn extra carries the jid argument; feed_from carries actionFrom unchanged.
		Intent intent = new Intent(activity, OnMediaViewImageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("list_image", listImage);
		intent.putExtra("position", position);
		intent.putExtra("name", name);
		intent.putExtra("msisdn", jid);
		intent.putExtra("item_type", itemType);
		intent.putExtra("feed_from", actionFrom);
		activity.startActivity(intent);
	}

	/**
	 * Static image viewer opener for ApplicationController context.
	 */
	public static void openImageViewerFromController(ApplicationController
					application,
											   String name, String jid, ArrayList<ImageProfile> listImage, int
														 positionImage,
                                                String itemType, int feedFrom, boolean isOpenProfile) {
		LogHelper.debug(TAG, "name: " + name + " | jid: " + jid + " | pos: "
				+ positionImage + " | itemType: " + itemType);
		// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required by Android.
		// It sends the same extras as openImageViewer plus isOpenProfile.
		Intent intent = new Intent(application, OnMediaViewImageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("list_image", listImage);
		intent.putExtra("position", positionImage);
		intent.putExtra("name", name);
		intent.putExtra("msisdn", jid);
		intent.putExtra("item_type", itemType);
		intent.putExtra("feed_from", feedFrom);
		intent.putExtra("isOpenProfile", isOpenProfile);
		application.startActivity(intent);
	}

	// ---- Feed playback ----

	/**
	 * Play or open media (video/movie/feed).
	 */
	public void playOrOpenMedia(FeedModelOnMedia item,
			FeedCallback feedCallback) {
		// The floating music view is hidden up front for every item type.
		if (MusicFloatingView.isShowing()) {
			MusicFloatingView.hide(mApplication);
		}
		FeedContent feedContent = item.getFeedContent();
		if (FeedTypeChecker.isMovieFeed(item)) {
			// Movies and videos both stop auto music and reset the music session before anything
			// is opened. A playable movie plays inline; any other movie opens its movie screen.
			mApplication.getPlayerController().stopAutoMusic();
			mMusicManager.resetSession();
			if (!TextUtils.isEmpty(mMusicManager.getTargetJid())) {
			}

			if (FeedTypeChecker.isPlayableMovie(item)) {
				if (feedCallback != null) {
					feedCallback.onPlayVideo(item);
				}
			} else {
				if (feedCallback != null) {
					feedCallback.onOpenMovie(item);
				}
			}
		} else if (FeedTypeChecker.isVideoFeed(item)) {
			mApplication.getPlayerController().stopAutoMusic();
			mMusicManager.resetSession();
			if (!TextUtils.isEmpty(mMusicManager.getTargetJid())) {
			}

			// Videos with an empty url play inline. A video whose url is set plays inline when it
			// has a media url, is cached in MediaCacheManager, or is a direct video; otherwise it
			// opens as content.
			if (TextUtils.isEmpty(feedContent.getUrl())) {
				if (feedCallback != null) {
					feedCallback.onPlayVideo(item);
				}
			} else if (!TextUtils.isEmpty(feedContent.getMediaUrl())
					|| MediaCacheManager.getInstance().isCached(feedContent.getUrl())
					|| FeedTypeChecker.isDirectVideo(item)) {
				if (feedCallback != null) {
					feedCallback.onPlayVideo(item);
				}
			} else {
				if (feedCallback != null) {
					feedCallback.onOpenContent(item);
				}
			}
		} else {
			// Other types reload only when the player is idle or the selected media's url differs
			// from the item's. Example: the player is playing and no media is selected, so nothing
			// reloads and only onPlayMedia runs. The item's url must be non-null when a media is
			// selected.
			if (!(mApplication.getPlayerController().isPlaying() || mApplication.getPlayerController().isPaused())
					|| (mFeedManager.getSelectedMedia() != null && !feedContent
							.getUrl().equals(
									mFeedManager.getSelectedMedia()
											.getFeedContent().getUrl()))) {
				mApplication.getPlayerController().stopAutoMusic();
				mMusicManager.resetSession();
				mApplication.getPlayerController().loadAndPlay(
						feedContent.getMediaMode());
			}

			// With a null feedCallback the side effects above still happen but no callback runs,
			// as in every branch of this method.
			if (feedCallback != null) {
				feedCallback.onPlayMedia(item);
			}
		}
	}

	/**
	 * Play feed media.
	 */
	private void playFeedMedia(FeedModelOnMedia item,
			FeedCallback feedCallback) {
		if (MusicFloatingView.isShowing()) {
			MusicFloatingView.hide(mApplication);
		}
		// Always stops auto music, resets the session and loads the item's media model, whatever
		// the player is doing. The media model must be non-null because the log below reads its
		// fields.
		mApplication.getPlayerController().stopAutoMusic();
		mMusicManager.resetSession();
		MediaModel mediaModel = item.getFeedContent().getMediaMode();
		mApplication.getPlayerController().loadAndPlay(mediaModel);

		LogHelper.debug(TAG,
				"mediamode: mediaurl: " + mediaModel.getMedia_url() + " itemid: "
				+ mediaModel.getId() + " url: " + mediaModel.getUrl());


		if (feedCallback != null) {
			feedCallback.onPlayMedia(item);
		}
	}

	// ---- Link opening ----

	/**
	 * Open a link from a feed item.
	 */
	public void openLink(FeedModelOnMedia item, String link) {
		// Opening is left to DeepLinkHandler, with the host activity as context.
		DeepLinkHandler linkHelper = DeepLinkHandler.getInstance();
		linkHelper.tryOpenLink(activity, link);
	}

	// ---- Total horoscope/lucky wheel ----

	/**
	 * Share total item as image to Facebook.
	 */
	public void shareTotalItem(View view, FeedModelOnMedia item,
			int gaCategoryId, int gaActionId) {
		// Horoscope items capture the layout_horoscope_share view and share it to Facebook. Lucky
		// wheel items open the games list instead of sharing. Other subtypes and types are only
		// logged, and the subtype must be non-null.
		if (item.getFeedContent().getItemType()
				.equals("total")) {
			if (item.getFeedContent().getItemSubType()
					.equals("horoscope")) {
				View shareView = view
						.findViewById(R.id.layout_horoscope_share);
				Bitmap bitmap = captureViewBitmap(shareView);
				activity.shareToFacebook(
						bitmap,
						mRes.getString(R.string.ga_facebook_label_share_horoscope));
			} else if (item.getFeedContent().getItemSubType()
					.equals("luckywheel")) {
				LuckyWheelManager manager = LuckyWheelManager
						.getInstance(mApplication);
				manager.openListGames(activity);
			} else {
				LogHelper.debug(TAG, "type total but not define subtype "
						+ item.getFeedContent().getItemSubType());
			}
		} else {
			LogHelper.debug(TAG, "Item type must be total, not "
					+ item.getFeedContent().getItemType());
		}
	}

	private Bitmap captureViewBitmap(View v) {
		// The white background is set before drawing because RGB_565 has no alpha channel, so
		// transparent areas would otherwise come out black; the background stays on the view
		// afterwards. The view must be laid out, since createBitmap throws on a zero width or
		// height.
		v.setBackgroundColor(ContextCompat.getColor(mApplication, R.color.white));
		LogHelper.debug(TAG, "width: " + v.getWidth() + " height: " + v.getHeight());
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	// ---- Feed menu & dialog ----

	/**
	 * Show popup menu for a feed item.
	 */
	public void showItemMenu(FeedModelOnMedia item, ViewItemListener listener) {
		// The owner gets a delete entry (code 100). Other users get a report entry (206) unless
		// the poster is user type 2, 3 or 4. Linkable types also add copy link (102). The dialog
		// opens only when at least one entry exists. Example: an official account's post of a type
		// without a link opens no menu.
		ArrayList<TextPayload> arrayList = new ArrayList<>();
		if (item.getUserInfo().getMsisdn()
				.equals(mApplication.getAccountManager().getMyNumber())) {
			arrayList.add(new TextPayload(mRes.getString(R.string.delete), -1,
					item, 100));
		} else {
			// Kiem tra xem co phai thong bao nhom khong
			if (!(item.getUserInfo().getUser_type() == 2
					|| item.getUserInfo().getUser_type() == 3 || item.getUserInfo().getUser_type() == 4)) {
				arrayList.add(new TextPayload(mRes
						.getString(R.string.onmedia_setting_report), -1, item,
						206));
			}
		}
		String itemType = item.getFeedContent().getItemType();
		String itemSubType = item.getFeedContent().getItemSubType();
		if (FeedTypeChecker.isWebFeed(item)
			|| FeedTypeChecker.isMovieFeed(item)
			|| "news".equals(itemType)
			|| "video".equals(itemType)
			|| "audio".equals(itemType)
			|| "image".equals(itemType)
			|| ("social".equals(itemType) && "social_link"
						.equals(itemSubType))
		) {
			arrayList.add(new TextPayload(mRes
					.getString(R.string.web_pop_copylink), -1, item,
					102));
		}
		if (!arrayList.isEmpty()){
			PopupManager.getInstance().showItemsDialog(activity, null, arrayList,
					listener);
		}
	}

    /**
     * Show popup menu copy text
     */
    public void showCopyTextMenu(FeedModelOnMedia item, ViewItemListener listener){
        // Builds a single copy-text entry with code 226 and shows it through the same dialog as
        // showItemMenu.
        ArrayList<TextPayload> arrayList = new ArrayList<>();
        arrayList.add(new TextPayload(mRes.getString(R.string.onmedia_copy_text), -1, item,
                226));
        if(!arrayList.isEmpty()){
            PopupManager.getInstance().showItemsDialog(activity, null, arrayList,
                    listener);
        }
    }

	/**
	 * Show feed dialog with sharing options.
	 */
	public void showFeedDialog(FeedModelOnMedia feed, ViewItemListener
			viewItemListener) {
		// Hands the feed to ShareContentBusiness with share type 1, which shows its own share
		// dialog.
		ShareContentBusiness business = new ShareContentBusiness(activity, feed);
		business.setShareType(1);
		business.showShareDialog();
	}

	// ---- OnMedia view holder coordination ----

	/**
	 * Open edit feed screen.
	 */
	public void openEditFeed(BaseSlidingFragmentActivity activity,
	                         FeedContent mFeedContent, String origin, String refId,
	                         boolean isEditFeed, FeedModelOnMedia.ActionFrom mActionFrom) {
		// The content url is preferred over the url. With neither present, a toast is shown and
		// nothing opens. The activity parameter, not the field, is used to start the screen.
		String url;
		if (!TextUtils.isEmpty(mFeedContent.getContentUrl())) {
			url = mFeedContent.getContentUrl();
		} else if (!TextUtils.isEmpty(mFeedContent.getUrl())) {
			url = mFeedContent.getUrl();
		} else {
			activity.showToastOnUi(R.string.e601_error_but_undefined);
			return;
		}

		Intent intent = new Intent(activity, OnMediaActivityNew.class);
		intent.putExtra("type_fragment", 10);
		intent.putExtra("edit_feed", isEditFeed);
		intent.putExtra("data", url);
		intent.putExtra("content_data", mFeedContent);
		activity.startActivity(intent);
	}

	/**
	 * Open OnMedia image list.
	 */
	public void openImageList(ArrayList<String> listImage) {
		// The same OnMediaActivityNew fragment as openOnMediaActivity, but with action_type 1 and
		// a string list of images instead of a url.
		Intent intentOnMedia = new Intent(mApplication,
				OnMediaActivityNew.class);
		intentOnMedia.putExtra("type_fragment", 10);
		intentOnMedia.putExtra("action_type", 1);
		intentOnMedia.putStringArrayListExtra("list_image",
				listImage);
		activity.startActivity(intentOnMedia);
	}

	/**
	 * Open Contact Detail activity.
	 */
	private void openContactDetail(Contact contact) {
		// Detail type 1 looks the contact up by its id, sent as number_id.
		Intent callingIntent = new Intent(activity,
				ContactDetailActivity.class);
		Bundle args = new Bundle();
		args.putInt("CONTACT_DETAIL_TYPE", 1);
		args.putString("number_id", contact.getId());
		callingIntent.putExtras(args);
		activity.startIntent(callingIntent, true);
	}

	/**
	 * Open stranger detail.
	 */
	private void openStrangerDetail(String phoneNumber, String name,
			String lc_avatar, String statusString) {
		// Detail type 4 shows a stranger from the phone number, name, avatar and status passed in.
		Intent intent = new Intent(activity, ContactDetailActivity.class);
		Bundle b = new Bundle();
		b.putInt("CONTACT_DETAIL_TYPE", 4);
		b.putString("name", name);
		b.putString("lc_avatar", lc_avatar);
		b.putString("STRANGER_PHONE_NUMBER", phoneNumber);
		b.putString("status", statusString);
		intent.putExtras(b);
		activity.startIntent(intent, true);
	}

	/**
	 * Open official account detail.
	 */
	private void openOfficialDetail(String msisdn, String name,
			String lc_avatar, int userType) {
		// Detail type 5 shows an official account; the msisdn is sent as official_id along with
		// the user type.
		Intent intent = new Intent(activity, ContactDetailActivity.class);
		Bundle b = new Bundle();
		b.putInt("CONTACT_DETAIL_TYPE", 5);
		b.putString("official_id", msisdn);
		b.putString("official_name", name);
		b.putString("official_avatar", lc_avatar);
		b.putInt("official_user_type", userType);
		intent.putExtras(b);
		activity.startIntent(intent, true);
	}
}
