/*
 * Drives one Android MediaPlayer through a list of songs and mirrors its state to registered
 * listeners, a media-style notification and the app's media manager. playSong resets the player,
 * adds the account number to the song link and prepares it asynchronously. onPrepared then starts
 * or pauses the song, and onCompletion or onError chooses whether to play the next song, replay
 * the current one or reload its link. State lives in the integer playState (0 none, 1 getting
 * data, 3 preparing, 4 prepared, 5 playing, 6 paused, 7 closed), and notifyListeners announces
 * each change with an action code. A one-second handler loop pushes progress while playing, retry
 * counters cap how often errors and exceptions may restart playback before a load failure is
 * reported, and closeMusic or closeAndClearSongs release the player, which playSong recreates on
 * demand.
 */
package music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMService;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha35.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Random;

import app.chat.room.MediaDetailApi;
import app.chat.room.ReportApi;
import app.helper.LogUploader;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.ResultCode;
import app.helper.TimeUtils;
import app.common.imageutil.ImageLoader;
import notification.NotificationImageTarget;
import app.util3.AppUtils;
import app.util3.LogHelper;

/**
 * Implements the player and audio-focus callbacks itself, so one instance is registered as every
 * listener of its MediaPlayer and as the focus listener passed to AudioManager.
 */
public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = "MusicPlayer";
	/**
	 * Static, so the listeners are shared by every MusicPlayer instance and outlive any one of
	 * them; addListener skips duplicates, and notifyListeners iterates this list directly.
	 */
	private static final ArrayList<PlayerListener> listeners = new ArrayList<>();
	private final ApplicationController app;
	private final AudioManager audioManager;
	/**
	 * Owned list: setPlayList and loadAndPlay clear and refill it rather than keep the caller's
	 * list, so later edits to the caller's list do not change playback.
	 */
	private ArrayList<MediaModel> playList = new ArrayList<>();
	private MediaPlayer mediaPlayer;
	private MediaSessionCompat mediaSession;
	/**
	 * Message handed to onLoadFail; only loadAndPlay and forceReloadPlaylist set it, so other
	 * failure paths pass along whatever message was stored last.
	 */
	private String errorMessage = "";
	// coutdown
	private Handler handler;
	/**
	 * True while no countdown task is posted; startCountdown checks it so at most one
	 * self-reposting chain of ticks runs.
	 */
	private boolean countdownStopped = true;
	// gio
	private int currentPosition;
	/**
	 * Playback percent computed by TimeUtils on each tick; it is sent with currentPosition on
	 * action 40 and zeroed on action 52.
	 */
	private int progress = 0;
	/**
	 * Last percent from onBufferingUpdate; playSong zeroes it for each song, and onCompletion
	 * reads it to spot a song under repeat-one that ended only partly buffered.
	 */
	private int bufferPercent = 0;
	// state
	private int playState = 0;//mStatePlaying
	// state repeat
	private int repeatMode = 0;
	// state shuffle
	private int shuffleMode = 0;
	// state pause
	private boolean pauseOnPrepared = false;
	/**
	 * Set from outside through setCallPaused and its aliases; while true, a newly prepared song is
	 * paused instead of started and is marked for resumeAfterCall.
	 */
	private boolean pausedByCall = false;
	/**
	 * Read and cleared by resumeAfterCall(); set either by onPrepared when a call pause held back
	 * a song, or directly by the setters.
	 */
	private boolean resumeAfterCall = false;
	/**
	 * Set only when a transient focus loss paused active playback, so regaining focus resumes only
	 * what the focus loss took away.
	 */
	private boolean pausedByFocus = false;
	// media screen
	private boolean mediaScreen = false;
	// clcik data
	private int currentIndex = 0;
	// other
	private int retryCount = 0;
	/**
	 * Skip credit: each manual next or previous adds 2, each onError that is not an IO error takes
	 * 1, and onPrepared zeroes it; while the credit is above 0, an error moves on to the next song
	 * instead of replaying.
	 */
	private int clickNextCount = 0;
	/**
	 * Counts delayed replays of the same song; at 5, onError reports a load failure and resets it.
	 * Skips, setPlayList and loadAndPlay zero it.
	 */
	private int errorCount;
	/**
	 * Counts exceptions thrown inside playSong, each of which moves on to the next index; at 5,
	 * playSong gives up, reports the failure and resets the count.
	 */
	private int exceptionCount;
	/**
	 * Set by onError for onCompletion, which then replays the current song after 2 s instead of
	 * advancing.
	 */
	private boolean replayPending = false;
	/**
	 * Song whose link forceReloadPlaylist is fetching again; the response writes the new link into
	 * this same object.
	 */
	private MediaModel reloadModel;
	/**
	 * Counts IO-error reloads; below 5, onError fetches the link again, and at 5 it reports the
	 * failure and resets the count.
	 */
	private int mediaErrorCount = 0;

	/**
	 * True from onPrepared until the next playSong or stopMusic; it guards seekTo and getDuration,
	 * which MediaPlayer rejects before preparation.
	 */
	private boolean isPrepared = false;
	private boolean bufferReady = true;//true khi bắt đầu buffer

	// report log buffer data
	private long playStartTime = 0;
	private long lastNotifyTime = 0;
	/**
	 * First field of every error report sent to ReportApi, followed by the network type, the media
	 * link and a reason, joined with |.
	 */
	String deviceInfo = Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL;

	//--------------------------Constructor-----------------------------------------
	public MusicPlayer(ApplicationController app) {
		this.app = app;
		// new Handler() binds to the looper of the constructing thread, so the countdown ticks and
		// the delayed replay run on that thread.
		handler = new Handler();
		audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	//__________________________listener take action ______________________________________
	//--------------------------update onListener----------------------------------------------
	private void notifyListeners(int action) {
		switch (action) {
			case 0:
				LogHelper.logDebug(TAG, "state: UPDATE_STATE_NONE");
				break;
			case 3:
				LogHelper.logDebug(TAG, "state: UPDATE_STATE_PREPARING");
				break;
			case 5:
				LogHelper.logDebug(TAG, "state: UPDATE_STATE_PLAYING");
				break;
			case 1:
				LogHelper.logDebug(TAG, "state: UPDATE_STATE_GET_DATA");
				break;
			case 51:
				LogHelper.logDebug(TAG, "state: UPDATE_STATE_REPEAT");
				break;
			case 56:
				LogHelper.logDebug(TAG, "state: UPDATE_SONG_DATA");
				break;
			case 52:
				LogHelper.logDebug(TAG, "state: UPDATE_CLOSE_MUSIC");
				break;
			case 54:
				LogHelper.logDebug(TAG, "state: UPDATE_LOAD_FAIL");
				break;
			default:
				break;
		}
		// These side effects run even when no listener is registered: 52 clears the media
		// manager's playback state, 54 lets the manager handle the failure, and 55 drops any
		// pending pause-on-prepared.
		if (action == 52) {
			app.getMediaManager().clearPlaybackState();
		} else if (action == 54) {
			app.getMediaManager().handleLoadFailure();
		} else if (action == 55) {
			setPauseOnPrepared(false);
		}
		// Listeners are called in registration order; if one adds or removes a listener during the
		// loop, the resulting ConcurrentModificationException ends the loop and the remaining
		// listeners are skipped.
		if (listeners != null && !listeners.isEmpty()) {
			try {
				for (PlayerListener listener : listeners) {
					switch (action) {
						case 0: // state none
							// Actions 0, 3 and 1 also copy the code into playState, but they do it
							// inside the loop, so this happens only when at least one listener is
							// registered.
							playState = action;
							listener.onStateNone();
							break;
						case 3: // preparing
							playState = action;
							listener.onStatePreparing(getCurrentSong());
							break;
						case 5: // playing / paused
							if (app != null) {
								// Video playback is told to pause before the music state is
								// announced; action 5 covers both playing and paused and leaves
								// playState as the caller set it.
								app.sendBroadcast(new Intent("com.jalrolix.mocha.ui.tabvideo.service.PAUSE_VIDEO_SERVICE"));
							}
							listener.onStatePlaying(getCurrentSong());
							break;
						case 1: // getting data
							playState = action;
							listener.onStateGetData();
							break;
						case 51: // repeat mode
							listener.onRepeatChanged(repeatMode);
							break;
						case 53:
							listener.onSongChanged(getCurrentSong());
							break;
						case 56: // song data
							listener.onSongDataUpdated(getCurrentSong());
							break;
						case 40: // playback time
							listener.onProgress(progress, currentPosition);
							break;
						case 41: // buffering
							listener.onBufferingUpdate(bufferPercent);
							break;
						case 52: // close
							listener.onClose();
							// The position fields are zeroed after each listener's onClose, so
							// they read 0 once the loop has run.
							progress = 0;
							currentPosition = 0;
							break;
						case 54: // load fail
							LogHelper.logDebug(TAG, "onCallLoadDataFail playmusicService");
							listener.onLoadFail(errorMessage);
							break;
						default:
							break;
					}
				}
			} catch (ConcurrentModificationException e) {
				// ignore
			}
		} else {
			LogHelper.logDebug(TAG, "updateStatePlayMusic no listener mStatePlaying: " + playState);
		}
	}

	/**
	 * In local mode only refreshSong runs; otherwise the notification is rebuilt for the current
	 * song under the fixed id 2147483646, the same id that pauseMusic, closeMusic and
	 * clearMusicNotification cancel.
	 */
	private void updateNotification() {
		if (playList.size() == 0) {
			return;
		}
		if (app.getMediaManager().isLocalMode()) {
			refreshSong();
		} else {
			Notification notification = buildNotification(getCurrentSong());
			if (app.isSupported()) {
				app.notifyOnChannel(2147483646, notification, 2147483646);
			}
		}

		// The notification's buttons send their intents to IMService, so the service is started
		// here if it is not already running.
		if (!IMService.isRunning()) {
			if (app != null) {
				app.startIMService();
			}
		}
	}
	//--------------------------- Auto update time , count time----------------------------------------------
	private void startCountdown() {
		// Recreates the handler if it is missing, then posts the first tick one second out; a call
		// made while a chain is already active returns at the flag check, so ticks never double
		// up.
		if (handler == null) {
			handler = new Handler();
		}
		if (!countdownStopped) {
			return;
		}
		countdownStopped = false;
		handler.postDelayed(countdownTask, 1000);
	}

	private void stopCountdown() {
		if (handler != null) {
			handler.removeCallbacks(countdownTask);
		}
		countdownStopped = true;
	}

	private final Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// The task reposts itself before doing any work, so the one-second cadence continues
			// for as long as countdownStopped stays false.
			if (!countdownStopped) {
				if (handler == null) {
					handler = new Handler();
				}
				handler.postDelayed(this, 1000);
			}
			// Progress is pushed only while playState is playing; for example, at 45000 ms of a
			// 180000 ms song, listeners get TimeUtils' percent for (45000, 180000) and the
			// position 45000.
			if (mediaPlayer != null && isPlaying()) {
				currentPosition = mediaPlayer.getCurrentPosition();
				progress = TimeUtils.getProgressPercentage(currentPosition, mediaPlayer.getDuration());
				notifyListeners(40);
			}
		}
	};

	//__________________________________State media player_____________________________________
	//-----------------------init player----------------------------------------
	public void initPlayer() {
		// The buffering listener is attached only when the player is created, while the other four
		// listeners are attached on every call; each call also builds a new media session.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			//------------------------SET LISTENER MEDIA PLAYER--------------------------------------
			mediaPlayer.setOnBufferingUpdateListener(this);//onBufferingUpdate
		}
		mediaPlayer.setOnPreparedListener(this);//onPrepared
		mediaPlayer.setOnErrorListener(this);//onError
		mediaPlayer.setOnCompletionListener(this);//onCompletion
		mediaPlayer.setOnInfoListener(this);//onInfo
		setupMediaSession();
	}
	//-----------------------Media Session-----------------------------------
	private void setupMediaSession() {
		// The session takes media buttons through MediaButtonReceiver; a failure anywhere in this
		// setup is logged and not rethrown, so initPlayer still completes.
		try {
			ComponentName mediaButtonReceiverComponent =
					new ComponentName(app, MediaButtonReceiver.class);

			mediaSession = new MediaSessionCompat(app, "Mocha",
					mediaButtonReceiverComponent, null);
			mediaSession.setCallback(new MediaSessionCompat.Callback() {
				@Override
				public void onPause() {
				}

				@Override
				public void onPlay() {
				}

				@Override
				public void onSeekTo(long name) {
				}

				@Override
				public void onSkipToNext() {
				}

				@Override
				public void onSkipToPrevious() {
				}

				@Override
				public void onStop() {
				}
			});
			mediaSession.setFlags(
					MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
							MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			mediaSession.setActive(true);
		} catch (IllegalStateException e) {
			LogHelper.logError(TAG, "MediaSessionCompat IllegalStateException Error");
		} catch (RuntimeException e) {
			LogHelper.logError(TAG, "MediaSessionCompat RuntimeException Error");
		}
	}

	/**
	 * notifyListeners invokes these callbacks by action code, and onInfo calls onBufferEvent with
	 * 8 when buffering starts and 9 when it ends.
	 */
	public interface PlayerListener {
		/**
		 * Called when the play state becomes none
		 */
		void onStateNone();

		/**
		 * Called when player start prepare
		 */
		void onStatePreparing(MediaModel song);

		/**
		 * Called when the play state changes to playing or paused
		 */
		void onStatePlaying(MediaModel song);

		/**
		 * Called when song data is being fetched
		 */
		void onStateGetData();

		/**
		 * Called when media song changed
		 */
		void onSongChanged(MediaModel song);

		/**
		 * Called when update time song
		 */
		void onProgress(int pCurrent, int Current);

		/**
		 * Called when update buffer time song
		 */
		void onBufferingUpdate(int pBufferingUpdate);

		/**
		 * Called when the current song data is updated
		 */
		void onSongDataUpdated(MediaModel song);

		/**
		 * Called with the current repeat mode
		 */
		void onRepeatChanged(int modeRepeat);

		/**
		 * Called when loading fails
		 */
		void onLoadFail(String message);

		/**
		 * Close media player
		 */
		void onClose();

		/**
		 * Buffer start hoặc end
		 */
		void onBufferEvent(int event);
	}

	//--------------------------Add Listener on play service-----------------------------------
	public static void addListener(PlayerListener l) {
		// The equality check keeps a listener from being registered twice, so each notification
		// reaches it once.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public static void removeListener(PlayerListener l) {
		// Because the list is static, a listener stays referenced until it is removed here.
		listeners.remove(l);
	}
	//-----------------------------------------end set listener-------------------------------

	//0. --------------------------------util--------------------------------
	//0.0 . random index current song
	private int randomIndex(int preIndex) {
		// Draws again, by recursion, until the result differs from preIndex; lists of 0 or 1 songs
		// return 0. Example: size 3 and preIndex 1, with draws of 1 and then 2, returns 2.
		if (playList.size() == 0 || playList.size() == 1) {
			return 0;
		}
		Random r = new Random();
		int value = r.nextInt(this.playList.size());
		if (value != preIndex) {
			return value;
		}
		return randomIndex(preIndex);
	}

	//0.1 . refreshSong current song
	private void refreshSong() {
		MediaModel song = getCurrentSong();
	}

	// add msisdn on path music
	private String appendMsisdn(String url) {
		// The number becomes one more query parameter: a link without a query gains ?msisdn=, and
		// a link that already has one gains &msisdn=. A malformed link leaves query null and takes
		// the '?' branch, and Uri.encode percent-encodes the number.
		StringBuilder builder = new StringBuilder();
		String query = null;
		try {
			URL input = new URL(url);
			query = input.getQuery();
		} catch (MalformedURLException e) {
			LogHelper.logInfo(TAG, "MalformedURLException", e);
		}

		if (TextUtils.isEmpty(query)) {
			builder.append(url);
			builder.append("?msisdn=");
			builder.append(Uri.encode(app.getAccountManager().getMsisdn()));
		} else {
			builder.append(url);
			builder.append("&msisdn=");
			builder.append(Uri.encode(app.getAccountManager().getMsisdn()));
		}
		return builder.toString();
	}

	//3. Controll----------------------------------------------------------
	private void onPlayError(String messaging) {
	}
	//xử lý khi click next cuối
	//1.1.button paly next------------------------------------------------
	public void playNextMusic() {
		if (playList.size() == 0) {
			return;
		}
		// A manual skip adds 2 to the skip credit, so the next two non-IO errors advance to the
		// next song instead of replaying the current one; errorCount restarts at 0.
		this.clickNextCount = this.clickNextCount + 2;
		LogHelper.logDebug(TAG,"playNextMusic  clickNext-> " + this.clickNextCount);
		this.errorCount = 0;
		// Shuffle picks a different random index and the last index wraps to 0; otherwise the
		// index goes up by 1, and repeat-one takes the same step, so a manual skip always leaves
		// the song.
		if (shuffleMode == 1) {
			LogHelper.logDebug(TAG,"playNextMusic-> Random ");
			currentIndex = randomIndex(currentIndex);
			playSong(currentIndex);
		} else if (currentIndex == playList.size() - 1) {
			LogHelper.logDebug(TAG,"playNextMusic-> lastIndex");
			currentIndex = 0;
			playSong(currentIndex);
		} else if (repeatMode == 1) {
			LogHelper.logDebug(TAG,"playNextMusic-> lap lai 1 bai hat ");
			playSong(currentIndex + 1);
		} else {
			LogHelper.logDebug(TAG,"playNextMusic-> index+1)");
			playSong(currentIndex + 1);
		}
	}

	/**
	 * pause auto nhac
	 */
	private void pauseAuto() {
		// Unlike pauseMusic, this keeps the notification and rebuilds it so the button shows the
		// play icon; toggles and focus loss use it.
		LogHelper.logDebug(TAG,"pauseAutoMusic: " + playList.size());
		if (playList.size() == 0) {//list bài hát trống data song trong
			return;
		}
		if (isPlaying()) {//đang play
			mediaPlayer.pause();
			playState = 6;
			notifyListeners(5);//update onListener
		}
		updateNotification();
	}

	/**
	 * previous bài hát
	 */
	public void playPreviousMusic() {
		if (playList.size() == 0) {//list bài hát trống data song trong
			return;
		}
		// Mirrors playNextMusic: with 4 songs, index 0 wraps to 3; otherwise the index goes down
		// by 1, which never goes negative because index 0 is handled first.
		this.clickNextCount = this.clickNextCount + 2;
		this.errorCount = 0;
		if (shuffleMode == 1) {
			LogHelper.logDebug(TAG,"playNextMusic-> Random ");
			currentIndex = randomIndex(currentIndex);
			playSong(currentIndex);
		} else if (currentIndex == 0) {
			currentIndex = playList.size() - 1;
			LogHelper.logDebug(TAG," playForwardMusic-> firstIndex");
			playSong(currentIndex);
		} else if (repeatMode == 1) {
			LogHelper.logDebug(TAG,"playNextMusic-> lap lai 1 bai hat ");
			playSong(currentIndex - 1);
		} else {
			LogHelper.logDebug(TAG," playForwardMusic-> index-1");
			playSong(currentIndex - 1);
		}
	}

	/**
	 * start music
	 */
	public void startMusic() {
		LogHelper.logDebug(TAG,"startMusic() ");
		if (playList.size() == 0) {
			return;
		}
		try {
			// Focus is requested on every start; the player starts only outside states 3 and 2, so
			// a start asked for during preparation is left to onPrepared.
			audioManager.requestAudioFocus(MusicPlayer.this,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (playState != 3 && playState != 2) {
				mediaPlayer.start();
				playState = 5;
				notifyListeners(5);
			}
			updateNotification();
		} catch (Exception e) {
			LogHelper.logInfo(TAG,"Exception", e);
			onPlayError(e.getMessage());
			notifyListeners(54);
			String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
					null + "|startMusic exeption: " + e.getMessage();
			ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
		}
	}

	/**
	 * play list
	 */
	public void setPlayList(ArrayList<MediaModel> playList, int index) {
		// Copies the entries, zeroes the replay counter and resets playState to 0, which also
		// lifts the closed state that would make playSong return.
		this.playList.clear();
		this.playList.addAll(playList);
		errorCount = 0;
		playState = 0;
		playSong(index);
	}

	/**
	 * stop
	 */
	public void stopAutoMusic() {
		// The countdown stops even when the list is empty; only active playback is stopped and
		// reset, and listeners get action 0 in either case.
		stopCountdown();
		LogHelper.logVerbose(TAG,"stopAutoMusic ");
		if (playList.size() == 0) {//list bài hát trống data song trong
			return;
		}
		if (isPlaying()) {//đang play
			stopMusic();
			mediaPlayer.reset();
			playState = 6;
		}
		notifyListeners(0);//update onListener
	}

	/**
	 * pause mediplayer
	 */
	public void pauseMusic() {
		// Announces action 5 and removes the notification whether or not anything was playing;
		// onPrepared relies on this to hold back a freshly prepared song.
		LogHelper.logDebug(TAG,"pauseMusic");
		if (playList.size() == 0) {//list bài hát tróng data song trong
			return;
		}
		if (isPlaying()) {//đang play
			mediaPlayer.pause();
			playState = 6;
		}
		notifyListeners(5);//update onListener

		if (app.isSupported()) {
			app.cancelNotification(2147483646);
		}
	}

	/**
	 * toggle play / pause
	 */
	public void toggleMusic() {
		LogHelper.logDebug(TAG,"toggleMusic() ");//pause play
		if (playList.size() == 0) {//list bài hát tróng data song trong
			return;
		}
		// Restarts the countdown first so progress ticks resume with playback; the branch below
		// depends on playState, not on MediaPlayer.isPlaying.
		startCountdown();
		if (this.isPlaying()) {//pause
			pauseAuto();
		} else {//start
			startMusic();
		}

	}
	public boolean isPlaying() {
		// Based on playState rather than the MediaPlayer, so it turns true only after startMusic
		// succeeds.
		return playState == 5;
	}
	public boolean isPaused() {
		return playState == 6;
	}


	//4. playSong by index----------------------------------------------------------
	public void playSong(int newIndex) {
		// Pending detail requests are cancelled first, so a slower earlier response cannot replace
		// the list after this song has been chosen.
		RequestQueueManager.getInstance(app).cancelAll("GET_ALBUM");
		RequestQueueManager.getInstance(app).cancelAll("GET_SONG");
		LogHelper.logVerbose(TAG,"playSong");
		try {
			// A closed player (7) stays closed until setPlayList or loadAndPlay reset playState.
			if (playState == 7) {
				LogHelper.logVerbose(TAG,"mStatePlaying CLOSED");
				return;
			}
			if (playList == null || playList.size() == 0) {
				return;
			}
			if (mediaPlayer == null) {
				initPlayer();//init player
			}
			// After five exceptions the retry chain ends here: the counter resets, and one load
			// failure is reported for the song at currentIndex.
			if (exceptionCount >= 5) {
				LogHelper.logVerbose(TAG,"playSong  error > mExceptionCount: " + exceptionCount);
				exceptionCount = 0;
				notifyListeners(54);
				MediaModel currentSong = playList.get(currentIndex);
				if (currentSong != null) {
					String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
							currentSong.getMedia_url() + "|MUSIC_RETRY_MAX_COUNT";
					ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
				}
				return;
			}
			startCountdown();//count time if enter here count update time player->notify to listener
			LogHelper.logVerbose(TAG,"playSong : startCountdownUpdate");

			// An index past the end wraps to 0, so currentIndex + 1 from the last song restarts
			// the list.
			if (newIndex >= playList.size()) {
				newIndex = 0;
			}

			// reset
			isPrepared = false;
			bufferReady = true;

			// get time before load data song
			playStartTime = System.currentTimeMillis();

			// reset data media player
			mediaPlayer.reset();
			currentIndex = newIndex;

			MediaModel currentSong = playList.get(newIndex);

			String mediaUrl = currentSong.getMedia_url();
			// An empty link returns after the reset and the index change, which leaves the player
			// idle and playState unchanged.
			if (TextUtils.isEmpty(mediaUrl)) {
				return;
			}
			LogHelper.logVerbose(TAG,"media_url: " + mediaUrl);
			mediaUrl = appendMsisdn(mediaUrl);
			LogHelper.logVerbose(TAG,"media_url after add param msisdn: " + mediaUrl);

			// start play
			bufferPercent = 0;
			mediaPlayer.setDataSource(mediaUrl);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// update state
			playState = 3;
			notifyListeners(51);//update repeat state
			notifyListeners(3);//update state preparing-> play media player(prepareAsync())
			mediaPlayer.prepareAsync();//Prepares the player for playback, asynchronously.onPrepared called when data loaded
			notifyListeners(56);//update Data Song
			updateNotification();//update notification start on buid

			logClick(currentSong);

		} catch (Exception e) {
			LogHelper.logInfo(TAG,"Exception", e);
			// Each failure tries the next index unless the player is paused, recursing until a
			// song prepares or exceptionCount reaches 5. Example with 3 songs: a failure at index
			// 2 sets the count to 1, and playSong(3) wraps to index 0.
			exceptionCount++;
			LogHelper.logDebug(TAG," playNextWhenError mExceptionCount: " + exceptionCount);
			if (!isPaused()) {
				playSong(newIndex + 1);
			}
		}
	}
	//5.--onBufferingUpdate--------------------------------------------------------------
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		LogHelper.logDebug(TAG,"onBufferingUpdate : percent :> " + percent);
		bufferPercent = percent;
		notifyListeners(41);
	}

	//6.onCompletion------------------------------------------------------------
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		LogHelper.logDebug(TAG,"onCompletion : mStatePlaying :> " + playState);
		// The cases are checked in order: a closed player only tells the media manager; a lone
		// song outside any queue or playlist ends the session; an empty list or a paused player
		// stops here; otherwise the song is replayed, repeated or followed by another.
		if (playState == 7) {//close Music
			app.getMediaManager().onSongFinished();
		} else if (!app.getMediaManager().hasQueue() && !app.getMediaManager().isPlaylistMode()) {
			app.getMediaManager().onSongFinished();
			closeAndClearSongs();
		} else if (playList.size() == 0 || isPaused()) {
			LogHelper.logVerbose(TAG,"dataSong empty || isPaused");
		} else {//play now. play next
			// Set by onError when no skip credit covers the error: the same song is retried after
			// 2 s, and errorCount moves toward its limit of 5.
			if (replayPending) {
				replayPending = false;
				if (handler == null) {
					handler = new Handler();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						playSong(currentIndex);
						errorCount++;
					}
				}, 2000);
			} else {
				LogHelper.logDebug(TAG,"onCompletion : mStateRepeat :> " + repeatMode);
				if (repeatMode == 1) {// đang lặp lại 1 bài hát
					// Repeat-one restarts the song through startMusic, but a song that ended with
					// buffering between 1 and 98 percent is stopped and reset instead.
					if (bufferPercent > 0 && bufferPercent < 99) {
						stopAutoMusic();
						bufferPercent = 0;
					} else {
						startMusic();
					}
				} else {
					if (shuffleMode == 1) {//ngau nhien
						currentIndex = randomIndex(currentIndex);
						playSong(currentIndex);
					} else {
						// next song
						playSong(currentIndex + 1);
					}
				}
			}
		}
	}

	//7.onError------------------------------------------------------------
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogHelper.logVerbose(TAG,"onError: what: " + what + " extra: " + extra);
		MediaModel currentSong = getCurrentSong();
		// extra -1004 is MediaPlayer.MEDIA_ERROR_IO. The first five times, the link is fetched
		// again and true is returned, so MediaPlayer does not call onCompletion; the sixth time
		// resets the counter and reports a load failure.
		if (currentSong != null && extra == -1004) {// io error
			LogHelper.logVerbose(TAG,"getPlayingListDetail go go go!!!!! mMediaErrorCount: " + errorCount);
			if (mediaErrorCount < 5) {
				forceReloadPlaylist(currentSong);
				mediaErrorCount++;
				return true;
			} else {
				mediaErrorCount = 0;
				onPlayError(" extra-> " + extra);
				notifyListeners(54);
				String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
						currentSong.getMedia_url() + "|" + extra;
				ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
			}
		} else {
			LogHelper.logDebug(TAG," onError mErrorCount: " + errorCount + " clickNext: " + clickNextCount);
			// Other errors return false, after which MediaPlayer calls onCompletion, and the flag
			// set here decides whether it replays or advances. With a skip credit of 2, the first
			// and second errors advance (credit 1, then 0), and the third replays.
			replayPending = clickNextCount <= 0;
			clickNextCount = clickNextCount - 1;
			// Five replays of the same song end the retries: the pending replay is cancelled, the
			// count resets and a failure is reported.
			if (errorCount >= 5) {
				replayPending = false;
				errorCount = 0;

				onPlayError(" extra-> " + extra);
				notifyListeners(54);
				String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
						currentSong.getMedia_url() + "|" + extra;
				ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
			}
		}
		return false;
	}

	//8.onInfo------------------------------------------------------------------------------
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only buffering start and end reach listeners, through onBufferEvent; every other code is
		// only logged, and returning true marks each info event as handled.
		switch(what){
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_UNKNOWN extra: " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_VIDEO_TRACK_LAGGING extra: " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_VIDEO_RENDERING_START extra: " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				LogHelper.logVerbose(TAG,"state: MEDIA_INFO_BUFFERING_START extra: " + extra);
				for (PlayerListener listener : listeners) {
					listener.onBufferEvent(8);
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				bufferReady = false;
				LogHelper.logVerbose(TAG,"state: MEDIA_INFO_BUFFERING_END extra: " + extra);
				for (PlayerListener listener : listeners) {
					listener.onBufferEvent(9);
				}
				break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_BAD_INTERLEAVING extra: " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_NOT_SEEKABLE extra: " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_METADATA_UPDATE extra: " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_UNSUPPORTED_SUBTITLE extra: " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
				LogHelper.logVerbose(TAG,"MEDIA_INFO_SUBTITLE_TIMED_OUT extra: " + extra);
				break;
			case 703: // network bandwidth
				LogHelper.logVerbose(TAG,"MEDIA_INFO_NETWORK_BANDWIDTH extra: " + extra);
				break;
		}
		return true;
	}

	//9.onprepared------------------------------------------------------------------------------
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		isPrepared = true;
		// Zeroing the skip credit ends it once a song actually loads.
		this.clickNextCount = 0;
		LogHelper.logDebug(TAG,"onPrepared--clickNext haike: " + clickNextCount);

		// A close that arrived during preparation wins, so the player is stopped rather than
		// started.
		if (playState == 7) {
			this.mediaPlayer.stop();
		} else {
			LogHelper.logDebug(TAG,"onPrepared:-> mStatePlaying " + playState + "  statePauseChangeSong: " + pauseOnPrepared);
			// A pause requested while switching songs is used once and then cleared; a call pause
			// is kept and marks the song for resumeAfterCall.
			if (pauseOnPrepared) {
				playState = 6;
				LogHelper.logDebug(TAG,"state: PLAYING_PAUSED");//mStatePlaying = 6
				pauseOnPrepared = false;
				pauseMusic();
			} else if (pausedByCall) {
				playState = 6;
				LogHelper.logDebug(TAG,"state: PLAYING_PAUSED");
				resumeAfterCall = true;
				pauseMusic();
			} else {
				// State 4 marks a prepared song that has not started yet, just before startMusic
				// moves it to 5.
				playState = 4;
				LogHelper.logDebug(TAG,"state: PLAYING_PREPARED");//mStatePlaying = 4
				startMusic();
			}
		}
		reportBufferTime();
	}
	private void reportBufferTime() {
		// Logs the time from playSong's start to preparation under one of two keys chosen by the
		// song's source; any failure, such as an index out of range, is swallowed.
		try {
			if (playList.get(currentIndex).getFromSource() == 1) {
				LogUploader.getInstance(app).createLogEntry("MUSIC_GET_SONG_BUFFER",
						"" + (System.currentTimeMillis() - playStartTime),
						"" + System.currentTimeMillis(),
						ResultCode.SUCCESS.getValue());
			} else {
				LogUploader.getInstance(app).createLogEntry("MOCHA_SONG_BUFFER",
						"" + (System.currentTimeMillis() - playStartTime),
						"" + System.currentTimeMillis(),
						ResultCode.SUCCESS.getValue());
			}
		} catch (Exception e) {

		}
	}

	//10.handleIntent notification----notify click------------------------------------------------------------
	public void handleNotificationIntent(Intent intent) {
		// Intents built by buildNotification carry this action and an int extra: 1 next, 2 toggle,
		// 3 previous, 4 or 5 close. A missing extra reads as -10 and matches no case.
		if (intent != null && "com.jalrolix.mocha.keeng".equals(
				intent.getAction())) {//xử lý click vào button next//pre//close//play_pause
			LogHelper.logDebug(TAG,"actionNotification ");
			int action = intent.getIntExtra("com.jalrolix.mocha.action", -10);
			switch (action) {
				case 1: // next
					playNextMusic();
					break;
				case 2: // play / pause
					this.toggleMusic();
					// Action 55 clears any pending pause-on-prepared, so onPrepared does not undo
					// the toggle.
					notifyListeners(55);
					break;
				case 3: // previous
					playPreviousMusic();
					break;
				case 4:
				case 5: // close
					notifyListeners(52);
					closeMusic();
					break;
			}
		} else {
			// Any other intent restarts the progress ticks, and with no songs left it clears
			// everything, which also stops IMService.
			startCountdown();
			if (playList == null || playList.isEmpty()) {
				closeAndClearSongs();
			}
		}
	}
	//--------------------------11. audio manager-------------------------------------
	//audio event----------------------------------------------------------------
	@Override
	public void onAudioFocusChange(int focusChange) {
		LogHelper.logDebug(TAG,"onAudioFocusChange haike: " + focusChange);
		// Regaining focus resumes only music that a transient loss paused; a permanent loss pauses
		// without marking, so that music stays paused until resumed from elsewhere.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN://1
				if (mediaPlayer != null && pausedByFocus) {
					try {
						pausedByFocus = false;
						startMusic();
						mediaPlayer.setVolume(1.0f, 1.0f);
					} catch (Exception e) {
						LogHelper.logInfo(TAG,"Exception", e);
					}
				} else if (mediaPlayer == null) {
					initPlayer();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS://-1
				if (mediaPlayer != null && isPlaying()) {
					pauseAuto();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://-2
				if (mediaPlayer != null && isPlaying()) {
					// This must come before pauseAuto, which sets playState to paused and would
					// make markPausedForFocus see nothing playing.
					markPausedForFocus();
					pauseAuto();
				}
				break;
		}
	}
	private void markPausedForFocus() {
		if (isPlaying()) {
			pausedByFocus = true;
		}
	}
	//--------------------------Close AutoMusic-----------------------------------
	public void closeAndClearSongs() {
		LogHelper.logDebug(TAG,"closeNotifyMusicAndClearDataSong");
		// An already empty list marks the player closed (7), while a non-empty list is cleared and
		// left at state 0; in both cases setPlayList or loadAndPlay can start again.
		if (playList == null || playList.isEmpty()) {
			playState = 7;
		} else {//clear remove xóa
			playList.clear();
			playState = 0;
		}
		// Ticks stop first, then the player is stopped and released; release nulls mediaPlayer, so
		// the next playSong builds a new one through initPlayer.
		stopCountdown();
		stopMusic();
		releaseMusic();

		if (app.isSupported()) {
			app.cancelNotification(2147483646);
		}
		notifyListeners(0);
		clearMusicNotification();
	}
	//--------------------------control mediaPlayer-----------------------------------
	//stop media player---------------
	private void stopMusic() {
		LogHelper.logVerbose(TAG,"stopMusic ");
		// stop() is called only on a player that reports it is playing, and the prepared and
		// buffer flags are reset in either case.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaScreen = false;

		isPrepared = false;
		bufferReady = true;
	}
	//release Music---------------------------------------------------
	private void releaseMusic() {
		LogHelper.logVerbose(TAG,"releaseMusic ");
		// Gives up audio focus, releases the player and nulls it; the session is deactivated and
		// released, but the field keeps the old object until initPlayer makes a new one.
		audioManager.abandonAudioFocus(MusicPlayer.this);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		//remove session
		if (mediaSession != null) {
			mediaSession.setActive(false);
		}
		if (mediaSession != null) {
			mediaSession.release();
		}
	}

	//11.Close music-----------------------------------------------
	public void closeMusic() {
		LogHelper.logVerbose(TAG,"closeMusic ");

		// Pending detail requests are cancelled so a late response cannot queue a new song; state
		// 7 then makes both playSong and onPrepared refuse to play.
		RequestQueueManager.getInstance(app).cancelAll("GET_ALBUM");
		RequestQueueManager.getInstance(app).cancelAll("GET_SONG");

		stopCountdown();

		stopMusic();
		releaseMusic();

		playState = 7;
		if (app.isSupported()) {
			app.cancelNotification(2147483646);
		}
		notifyListeners(52);
		clearMusicNotification();
	}
	private void clearMusicNotification() {
		LogHelper.logVerbose(TAG,"clearMusicNotification");
		if (app.isSupported()) {
			app.cancelNotification(2147483646);
		}
		lastNotifyTime = 0;
		// Also stops IMService, which updateNotification starts.
		IMService.stopIMService(app);
	}

	//Notification ------------------------------------------------------
	private Notification buildNotification(MediaModel currentSong) {
		// Builds a collapsed and an expanded custom view with the same title, artist, cover and
		// three buttons.
		String channelId = AppUtils.createNotificationChannel(app);
		NotificationCompat.Builder notifyBuilder =
				new NotificationCompat.Builder(app, channelId);
		RemoteViews remoteViews;
		RemoteViews bigView;
		remoteViews = new RemoteViews(app.getPackageName(),
				R.layout.notification_keeng_normal);
		bigView = new RemoteViews(app.getPackageName(), R.layout.notification_keeng);
		String name = currentSong.getName();

		ComponentName componentName = new ComponentName(app, IMService.class);
		// Each button intent targets IMService with the shared action and a code that
		// handleNotificationIntent reads back; the distinct request codes 1, 2 and 4 keep the
		// PendingIntents apart, since intents that differ only in extras would otherwise share
		// one.
		Intent nextIntent = new Intent(app, IMService.class);
		nextIntent.setAction("com.jalrolix.mocha.keeng");
		nextIntent.putExtra("com.jalrolix.mocha.action", 1);
		nextIntent.setComponent(componentName);

		Intent playPauseIntent = new Intent(app, IMService.class);
		playPauseIntent.setAction("com.jalrolix.mocha.keeng");
		playPauseIntent.putExtra("com.jalrolix.mocha.action", 2);
		playPauseIntent.setComponent(componentName);

		Intent closeIntent = new Intent(app, IMService.class);
		closeIntent.setAction("com.jalrolix.mocha.keeng");
		closeIntent.putExtra("com.jalrolix.mocha.action", 4);
		closeIntent.setComponent(componentName);

		bigView.setOnClickPendingIntent(R.id.play_next,
				PendingIntent.getService(app, 1,
						nextIntent, 0));
		bigView.setOnClickPendingIntent(R.id.play_pause,
				PendingIntent.getService(app,
						2, playPauseIntent, 0));
		bigView.setOnClickPendingIntent(R.id.play_close,
				PendingIntent.getService(app, 4,
						closeIntent, 0));

		remoteViews.setOnClickPendingIntent(R.id.play_next,
				PendingIntent.getService(app, 1,
						nextIntent, 0));
		remoteViews.setOnClickPendingIntent(R.id.play_pause,
				PendingIntent.getService(app, 2,
						playPauseIntent, 0));
		remoteViews.setOnClickPendingIntent(R.id.play_close,
				PendingIntent.getService(app, 4,
						closeIntent, 0));

		// A cached bitmap is used directly; otherwise a placeholder is shown, and the cover is
		// loaded later into both views under the same notification id.
		Bitmap cover = app.getCallManager().getImageBitmap(currentSong.getImage());
		if (cover == null) {
			bigView.setImageViewResource(R.id.cover, R.drawable.ic_keeng);
			remoteViews.setImageViewResource(R.id.cover, R.drawable.ic_keeng);
		} else {
			bigView.setImageViewBitmap(R.id.cover, cover);
			remoteViews.setImageViewBitmap(R.id.cover, cover);
		}
		int playIcon = R.drawable.ic_player_notify_play;
		// The button shows pause while playing and play otherwise, reflecting playState at the
		// moment the notification is built.
		if (isPlaying()) {
			playIcon = R.drawable.ic_player_notify_pause;
		}
		bigView.setImageViewResource(R.id.play_pause, playIcon);
		remoteViews.setImageViewResource(R.id.play_pause, playIcon);

		// Next is shown in album mode only while the media manager has a next track, always in
		// playlist mode, and hidden otherwise (the space is kept in the large view and removed in
		// the small one).
		if (app.getMediaManager().isAlbumMode()) {
			if (app.getMediaManager().hasNextTrack()) {
				bigView.setViewVisibility(R.id.play_next, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.play_next, View.VISIBLE);
			} else {
				bigView.setViewVisibility(R.id.play_next, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.play_next, View.GONE);
			}
		} else if (app.getMediaManager().isPlaylistMode()) {
			bigView.setViewVisibility(R.id.play_next, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.play_next, View.VISIBLE);
		} else {
			bigView.setViewVisibility(R.id.play_next, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.play_next, View.GONE);
		}

		bigView.setTextViewText(com.jalrolix.mocha35.R.id.title, name);
		bigView.setTextViewText(R.id.artist, currentSong.getSinger());
		remoteViews.setTextViewText(com.jalrolix.mocha35.R.id.title, name);
		remoteViews.setTextViewText(R.id.artist, currentSong.getSinger());

		// set icon
		notifyBuilder.setContentTitle(name)
				.setSmallIcon(R.drawable.ic_stat_notify_listen)
				.setCustomContentView(remoteViews)
				.setCustomBigContentView(bigView);

		Notification notification = notifyBuilder.build();

		// no cached cover: load it into both views asynchronously
		if (cover == null) {
			NotificationImageTarget bigTarget = new NotificationImageTarget(app,
					R.id.cover,
					bigView, notification,
					2147483646);
			ImageLoader.loadIntoTarget(app,
					currentSong.getImage(),
					R.drawable.ic_keeng,
					bigTarget);

			NotificationImageTarget remoteTarget = new NotificationImageTarget(app,
					R.id.cover,
					remoteViews, notification,
					2147483646);
			ImageLoader.loadIntoTarget(app,
					currentSong.getImage(),
					R.drawable.ic_keeng,
					remoteTarget);
		}

		// The ongoing flag keeps the notification from being swiped away.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = name;

		Intent intent;
		Bundle data = null;

		// Tap target data can be a group thread (flag 1), the album partner's thread (flag 3), the
		// pending number with id -1 (flag 0), or fragment type 8 on the media screen; without data
		// the home screen opens.
		if (app.getMediaManager().isGroupChat()) {
			ThreadModel threadMessage = app.getMessageManager().getThreadById(
					app.getMediaManager().getThreadId());
			if (threadMessage != null) {
				data = new Bundle();
				data.putInt("id", threadMessage.getThreadId());
				data.putInt("THREAD_IS_GROUP", 1);
			}
		} else if (app.getMediaManager().isAlbumMode()) {
			ThreadModel threadMessage =
					app.getMessageManager().getThreadByNumber(
							app.getMediaManager().getPartnerId());
			if (threadMessage != null) {
				data = new Bundle();
				data.putInt("id", threadMessage.getThreadId());
				data.putInt("THREAD_IS_GROUP", 3);
			}
		} else {
			if (!TextUtils.isEmpty(app.getMediaManager().getPendingNumber())) {
				String token = app.getMediaManager().getPendingNumber();
				data = new Bundle();
				data.putInt("id", -1);
				data.putString("number_new_user", token);
				data.putInt("THREAD_IS_GROUP", 0);
			} else if (isMediaScreen()) {
				data = new Bundle();
				data.putInt("type_fragment", 8);
			}
		}

		if (data != null) {
			// When data exists, the media-screen flag wins over the chat screen.
			if (isMediaScreen()) {
				intent = new Intent(app, OnMediaActivityNew.class);
				intent.putExtras(data);
			} else {
				intent = new Intent(app, ChatActivity.class);
				intent.putExtras(data);
			}
		} else {
			intent = new Intent(app, HomeActivityV2.class);
		}

		// SINGLE_TOP reuses the activity already on top instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent =
				PendingIntent.getActivity(app, 2147483646, intent,
						AppUtils.getPendingIntentFlagsLegacy());
		return notification;
	}

	// ------------------------------------------------------------------

	/**
	 * current playback position
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	public int getBufferPercent() {
		return progress;
	}

	public MediaModel getCurrentSong() {
		// Returns null past the end of the list, for example an empty list with currentIndex 0, so
		// callers must handle null.
		if (playList == null || currentIndex >= playList.size()) {
			return null;
		}
		return playList.get(currentIndex);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void loadAndPlay(MediaModel media) {
		// Starts fresh: every retry counter and playState are reset (lifting the closed state),
		// and pending detail requests are cancelled before listeners hear action 1.
		errorCount = 0;
		retryCount = 0;
		exceptionCount = 0;
		playState = 0;
		RequestQueueManager.getInstance(app).cancelAll("GET_ALBUM");
		RequestQueueManager.getInstance(app).cancelAll("GET_SONG");
		notifyListeners(1);//update getData
		// check media link
		if (!TextUtils.isEmpty(media.getMedia_url())) {
			LogHelper.logVerbose(TAG,"link found");
			playList.clear();
			playList.add(media);
			playSong(0);
		} else if (media.getSongType() == 1) {// link upload-->not found
			LogHelper.logVerbose(TAG,"song upload -> link not found");
			errorMessage = app.getString(R.string.e601_error_but_undefined);
			notifyListeners(54);
			String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
					media.getMedia_url() + "|MediaModel.SONG_TYPE_UPLOAD";
			ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
		} else {// link KEENG
			LogHelper.logVerbose(TAG,"link not found");
			// The tag matches the ones that playSong and loadAndPlay cancel, so a newer request
			// drops this one.
			String cancelTag = media.getType() == 1 ?
					"GET_SONG" : "GET_ALBUM";
			MediaDetailApi.getInstance(app).getMediaDetail(media.getIdInt(), media.getIdentify(),
					new MediaDetailApi.MediaDetailListener() {
						@Override
						public void onSuccess(MediaModel object) {
							playList.clear();
							if (media.getType() == 1) {
								playList.add(object);
							} else {
								//object is album
								playList.addAll(object.getSong_list());
							}
							playSong(0);
						}

						@Override
						public void onError(String message) {
							errorMessage = app.getString(
									R.string.e601_error_but_undefined);
							notifyListeners(54);
							String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(
									app) + "|" + media.getMedia_url()
									+ "|Get detail fail MediaModel.SONG_TYPE_UPLOAD";
							ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
						}
					}, cancelTag);
		}
	}

	//setter------------------------------------------------------------------------------
	public int getPlayState() {
		return playState;
	}

	public boolean isMediaScreen() {
		return mediaScreen;
	}
	public void setCallPaused(boolean callPaused) {
		this.pausedByCall = callPaused;
	}

	public void setFocusPaused(boolean focusPaused) {
		this.pausedByFocus = focusPaused;
	}


	public void setPauseOnPrepared(boolean mediaPath) {
		this.pauseOnPrepared = mediaPath;
	}

	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	public void setResumeAfterCall(boolean resumeAfterCall) {
		this.resumeAfterCall = resumeAfterCall;
	}

	public void setShuffleMode(int shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	public void setMediaScreen(boolean mediaScreen) {
		this.mediaScreen = mediaScreen;
	}

	public void resumeAfterCall() {
		// Clears the call pause, then toggles playback back on only if a resume was requested and
		// the player is still paused.
		pausedByCall = false;
		if (resumeAfterCall) {
			resumeAfterCall = false;
			if (isPaused()) {
				LogHelper.logDebug(TAG,"resume music");
				toggleMusic();
			}
		}
	}

	public void forceReloadPlaylist(MediaModel currentSong) {
		// Albums (type 2) and uploads (song type 1) fail at once without a detail request; other
		// songs get their details fetched again.
		if (currentSong.getType() == 2) { // album
			errorMessage = app.getString(
					R.string.e601_error_but_undefined);
			notifyListeners(54);
			String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(
					app) + "|" + currentSong.getMedia_url()
					+ "|MediaModel.TYPE_ALBUM";
			ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
			return;
		} else if (currentSong.getSongType() == 1) { // link upload
			LogHelper.logVerbose(TAG,"song upload -> link not found");
			errorMessage = app.getString(R.string.e601_error_but_undefined);
			notifyListeners(54);
			String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(
					app) + "|" + currentSong.getMedia_url()
					+ "|MediaModel.SONG_TYPE_UPLOAD";
			ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
			return;
		}
		reloadModel = currentSong;
		RequestQueueManager.getInstance(app).cancelAll("GET_ALBUM");
		RequestQueueManager.getInstance(app).cancelAll("GET_SONG");
		notifyListeners(1);
		MediaDetailApi.getInstance(app).getMediaDetail(currentSong.getIdInt(), currentSong.getIdentify(),
				new MediaDetailApi.MediaDetailListener() {
					@Override
					public void onSuccess(MediaModel object) {
						// An invalid response is reported as a load failure, and the song keeps
						// its old link.
						if (!object.isValid()) {
							errorMessage = app.getString(
									R.string.e601_error_but_undefined);
							notifyListeners(54);
							String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(
									app) + "|" + currentSong.getMedia_url()
									+ "|!object.isValid";
							ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
							return;
						}
						// The new link is written into the stored model, which is the same object
						// as the list entry. Playback then restarts that song.
						reloadModel.setMedia_url(object.getMedia_url());
						LogHelper.logDebug(TAG," forceGetPlayingListDetail() ");
						// If the list was replaced before the response arrived, indexOf returns -1
						// and the first song plays instead.
						int reloadIndex = playList.indexOf(reloadModel);
						playSong(reloadIndex >= 0 ? reloadIndex : 0);
					}

					@Override
					public void onError(String message) {
						errorMessage = app.getString(
								R.string.e601_error_but_undefined);
						onPlayError(message);
						notifyListeners(54);

						String msgLog = deviceInfo + "|" + NetworkUtils.getNetworkType(
								app) + "|" + currentSong.getMedia_url()
								+ "|forceGetSongDetail fail MediaModel.SONG_TYPE_UPLOAD";
						ReportApi.reportError(app, "TOGHETHER_MUSIC", msgLog);
					}
				}, "GET_SONG");
	}

	private void logClick(final MediaModel model) {
		try {
			// Only songs from source 1 are logged, by posting their url with the source label; the
			// response and any error are only written to the log.
			if (model.getFromSource() == 1) {
				final OnMediaApi onMediaApi = new OnMediaApi(app);
				String source = "MC_MUSIC";
				onMediaApi.postClickLink(model.getUrl(), source, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						LogHelper.logVerbose(TAG,"callApiLogView response: " + s);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogHelper.logInfo(TAG,"VolleyError", volleyError);
					}
				});
			}
		} catch (Exception e) {
			LogHelper.logError(TAG,"Exception logClick exception");
		}
	}

	// Other audio (a voicemail being played or recorded) takes over the player: it marks the
	// music as paused by it, pauses it, asks for a resume afterwards, and resumes it when done.

	/** Marks (or clears) that the music was paused by other audio, as setCallPaused does. */
	public void setPaused(boolean paused) {
		setCallPaused(paused);
	}

	public void setPausedByRecording(boolean paused) {
		// Same effect as setPaused.
		setCallPaused(paused);
	}

	public void pause() {
		// Same as pauseMusic, so the notification is removed as well.
		pauseMusic();
	}

	public void pausePlayback() {
		pauseMusic();
	}

	public void stop() {
		// Delegates to stopAutoMusic, which resets the player rather than releasing it.
		stopAutoMusic();
	}

	/** Asks for the music to be resumed when the other audio ends (see resumeAfterCall). */
	public void setWaitingResume(boolean waiting) {
		setResumeAfterCall(waiting);
	}

	public void setRecordingVoicemail(boolean recording) {
		setResumeAfterCall(recording);
	}

	/** A voicemail recording ended: music paused for it starts again. */
	public void onVoicemailRecordStopped() {
		resumeAfterCall();
	}

	// A sticker sound takes over the player the same way.
	public void setPausedByOther(boolean paused) {
		setCallPaused(paused);
	}

	public void setOtherSoundPlaying(boolean playing) {
		setResumeAfterCall(playing);
	}

	/** The sticker sound ended (or failed): music paused for it starts again. */
	public void notifySoundStopped() {
		resumeAfterCall();
	}

	// What the listen-together session (MusicSessionManager) asks of the player.

	/** True while a song is being prepared or played. */
	public boolean isBusy() {
		return playState == 3 || playState == 4 || isPlaying();
	}

	/** Plays or pauses the current song; asking for the state it is in already does nothing. */
	public void setPlaying(boolean playing) {
		// Only a paused player (6) is started; states such as 0 or 3 are left to playSong and
		// onPrepared.
		if (playing) {
			if (isPaused()) {
				startMusic();
			}
		} else if (isPlaying()) {
			pauseMusic();
		}
	}

	/** Plays the session's song, unless it is the one (same id and link) already being prepared or played. */
	public void setMedia(MediaModel media) {
		if (media == null) {
			return;
		}
		MediaModel current = getCurrentSong();
		// Ids and urls are compared with TextUtils.equals, so two nulls count as equal.
		if (current != null && isBusy() && TextUtils.equals(current.getId(), media.getId())
				&& TextUtils.equals(current.getUrl(), media.getUrl())) {
			return;
		}
		loadAndPlay(media);
	}

	/** Outside a playlist a shared song plays once, in order: repeat and shuffle are turned off. */
	public void setPlaylistMode(boolean playlistMode) {
		// Turning playlist mode on keeps the current repeat and shuffle settings.
		if (!playlistMode) {
			repeatMode = 0;
			shuffleMode = 0;
		}
	}

	public void setSelectedIndex(int index) {
		// An out-of-range index is ignored; only the index changes here, and nothing is loaded.
		if (index >= 0 && index < playList.size()) {
			currentIndex = index;
		}
	}

	/** Moves the current song to this position (ms); before it is prepared only the value is kept. */
	public void setStartPosition(int position) {
		currentPosition = position;
		// Once playing, the next countdown tick overwrites currentPosition with the player's real
		// position.
		if (mediaPlayer != null && isPrepared) {
			mediaPlayer.seekTo(position);
		}
	}

	/** Whether the list holds a song after the current one. */
	public boolean hasNextSong() {
		return currentIndex + 1 < playList.size();
	}

	/** Length of the current song in ms, 0 until it is prepared. */
	public int getDuration() {
		if (mediaPlayer == null || !isPrepared) {
			return 0;
		}
		return mediaPlayer.getDuration();
	}
}
