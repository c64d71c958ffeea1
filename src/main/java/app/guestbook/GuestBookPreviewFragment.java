/*
 * Plays back the manager's current guest book as an auto-advancing image pager with background
 * music, and adds footer actions for save, share, vote and mute. In onCreateView, loadBook takes
 * the current book from GuestBookManager, starts the song and fills the pager, and the vote counts
 * are loaded from the server only when they are not already known. A java.util.Timer moves the
 * pager every five seconds. A manual swipe resets that timer, and onPause and onResume stop and
 * start it. Saving and sharing each run in an AsyncTask that downloads the page preview bitmap.
 * onDestroyView releases the player, the mute state and audio focus, and onDetach cancels any
 * running task.
 */
package app.guestbook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.GuestBookPreviewActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.ReengViewPager;
import com.jalrolix.mocha35.R;

import app.guestbook2.BookPagerAdapter;
import app.chat.room.GuestBookManager;
import app.helper.ConnectivityUtils;
import app.helper.DomainConfig;
import app.image.ImageCache;
import app.image.ImageLoader;
import model.memory.Memory;
import model.memory.Page;
import app.util3.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GuestBookPreviewFragment extends Fragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "GuestBookPreviewFragment";
    private final Handler handler = new Handler();
    private GuestBookPreviewActivity activity;
    private ApplicationController app;
    private Resources resources;
    private AudioManager audioManager;
    private GuestBookManager dataManager;
    private SaveImageTask saveTask;
    private ShareImageTask shareTask;
    private String bookId;
    private Memory book;
    private MediaPlayer player;
    private ImageView muteButton;
    private ReengViewPager viewPager;
    private View backButton;
    private View saveButton;
    private View voteButton;
    private View shareButton;
    private TextView voteCountText;
    private ImageView voteIcon;
    private Timer timer;
    private PageChangeTask pageTimerTask;
    private BookPagerAdapter pagerAdapter;
    /**
     * Page index the timer advances; it is shared between the timer thread and the UI thread.
     */
    private int currentPosition;
    private int pageCount;
    private ArrayList<Page> items;
    /**
     * Set when the user starts dragging, so onPageSelected can tell a manual swipe from a
     * timer-driven page change.
     */
    private boolean userScrolling = false;

    private boolean muted = false;
    /**
     * Set to 1 once the user has voted; -1 means not yet known.
     */
    private int voteStatus = -1;
    /**
     * -1 means the count has not been loaded; updateViews treats any negative value as a signal to
     * fetch vote details.
     */
    private int totalVotes = -1;
    /**
     * While the count is unknown, the vote button stays disabled and shows "0" in the neutral
     * color until voteCallback fills in the real values.
     */
    private void updateViews() {
        setupPager();
        updateMuteIcon();
        if (totalVotes < 0) {
            voteButton.setEnabled(false);
            voteIcon.setColorFilter(ContextCompat.getColor(app, R.color.onmedia_bg_button));
            voteCountText.setText("0");
            dataManager.loadVoteDetail(bookId, voteCallback);
        } else {
            updateVoteUi();
        }
    }



    private void updateMuteIcon() {
        if (muted) {
            muteButton.setImageResource(R.drawable.ic_music_mute);
        } else {
            muteButton.setImageResource(R.drawable.ic_music_unmute);
        }
    }

    private void updateVoteUi() {
        voteButton.setEnabled(true);
        if (totalVotes >= 0)
            voteCountText.setText(String.valueOf(totalVotes));
        else
            voteCountText.setText("0");

        // Only a status of exactly 1 gets the highlight color; 0, -1 and any other value show the
        // neutral color.
        if (voteStatus == 1)
            voteIcon.setColorFilter(ContextCompat.getColor(app, R.color.guest_book_vote));
        else
            voteIcon.setColorFilter(ContextCompat.getColor(app, R.color.onmedia_bg_button));
    }

    private void bindViews(View viewInflated, ViewGroup container, LayoutInflater inflater) {
        muteButton = viewInflated.findViewById(R.id.guest_book_preview_image_mute);
        viewPager = viewInflated.findViewById(R.id.guest_book_preview_image_viewpager);
        View footer = viewInflated.findViewById(R.id.guest_book_preview_image_footer);

        backButton = footer.findViewById(R.id.guest_book_footer_preview_back);
        saveButton = footer.findViewById(R.id.guest_book_footer_preview_save);
        voteButton = footer.findViewById(R.id.guest_book_footer_preview_vote);
        shareButton = footer.findViewById(R.id.guest_book_footer_preview_share);
        voteCountText = footer.findViewById(R.id.guest_book_footer_preview_vote_text);
        voteIcon = footer.findViewById(R.id.guest_book_footer_preview_vote_icon);
    }

    /**
     * Vote values come from the saved state or the arguments, and both default to -1. Because
     * onSaveInstanceState writes only book_id, a restored fragment still gets -1 and fetches the
     * vote details again.
     */
    private void loadBook(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
            voteStatus = savedInstanceState.getInt("vote_detail_voted", -1);
            totalVotes = savedInstanceState.getInt("vote_detail_total_vote", -1);
        } else {
            if (getArguments() != null) {
                voteStatus = getArguments().getInt("vote_detail_voted", -1);
                totalVotes = getArguments().getInt("vote_detail_total_vote", -1);

            }
        }
        dataManager = GuestBookManager.getInstance(app);
        book = dataManager.getCurrentBook();
        // A bookId read from the saved state is replaced by the current book's id whenever a book
        // exists.
        if (book != null) {
            bookId = book.getIdMemory();
            playSong();
            updateViews();
        } else {
            activity.showToastOnUi(R.string.request_send_error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            }, 1000);
        }
    }

    /**
     * Any save still running is cancelled before a new one starts, so only one save task is active
     * at a time.
     */
    private void startSave(Page page) {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveImageTask(page);
        saveTask.execute();
    }

    private void startShare(Page page) {
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        shareTask = new ShareImageTask(page);
        shareTask.execute();
    }

    /**
     * A vote that is already recorded only shows a toast; otherwise the progress dialog blocks
     * input until the request returns.
     */
    private void vote() {
        if (voteStatus == 1) {
            activity.showToastOnUi(R.string.guest_book_you_voted);
        } else {
            activity.showProgress(null, R.string.waiting);
            dataManager.voteBook(bookId, new GuestBookManager.AssignCallback() {
                @Override
                public void onError(int errorCode) {
                    activity.dismissProgress();
                    activity.showToastOnUi(R.string.request_send_error);
                }

                @Override
                public void onSuccess() {
                    activity.dismissProgress();
                    voteStatus = 1;
                    // The count is updated locally instead of fetched again; for example, 4
                    // becomes 5.
                    totalVotes = totalVotes + 1;
                    updateVoteUi();
                }
            });
        }
    }

    /**
     * Mutes the whole music stream rather than just this player. ConnectivityUtils chooses between
     * the volume-adjust call and the older setStreamMute call.
     */
    private void mute() {
        if (ConnectivityUtils.isAdjustMuteSupported()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        muted = true;
        updateMuteIcon();
    }

    /**
     * The arguments start with -1 for both vote values, so the first display always fetches the
     * vote details.
     */
    public static GuestBookPreviewFragment newInstance() {
        GuestBookPreviewFragment fragment = new GuestBookPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("vote_detail_voted", -1);
        args.putInt("vote_detail_total_vote", -1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The mute button stays hidden until onPrepared confirms that playback has started. A book
     * without a song or media URL plays nothing.
     */
    private void playSong() {
        muteButton.setVisibility(View.GONE);
        if (book.getSong() == null || TextUtils.isEmpty(book.getSong().getMediaUrl())) {
            LogHelper.logDebug(TAG, "song not found");
            return;
        }
        String url = book.getSong().getMediaUrl();
        if ((player != null) && (player.isPlaying()))
            player.stop();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        // Looping is on, so onCompletion is not reached through normal playback.
        player.setLooping(true);
        // Preparation is asynchronous; onPrepared requests audio focus and starts playback, and
        // onError handles failures.
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            LogHelper.logException(TAG, "IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            LogHelper.logException(TAG, "IllegalStateException", e);
        } catch (IOException e) {
            LogHelper.logException(TAG, "IOException", e);
        }
    }

    private void releaseFocus() {
        // Gives the play permission back to the settings manager before dropping audio focus.
        app.getSettingsManager().setPlayAllowed(true);
        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * The music stream is unmuted first, because mute() changes the stream for the whole device,
     * not only for this player.
     */
    private void releasePlayer() {
        if (muted) {
            unmute();
        }
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        muteButton.setVisibility(View.GONE);
        releaseFocus();
    }

    private void requestFocus() {
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Page 0 is selected and the timer restarts; up to two pages on each side stay loaded.
     */
    private void setupPager() {
        items = book.getPages();
        pageCount = items.size();
        pagerAdapter = new BookPagerAdapter(app, items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);
        startAutoScroll();
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        voteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a user drag updates currentPosition and restarts the timer, so the next
                // automatic change comes a full five seconds after the swipe.
                if (userScrolling) {
                    LogHelper.logDebug(TAG, "onPageSelected");
                    userScrolling = false;
                    currentPosition = position;
                    startAutoScroll();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }
        });
    }

    /**
     * The old timer is always stopped first, so repeated calls never leave two timers running.
     * Fewer than two pages means nothing to rotate.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        if (pageCount < 2) {
            return;
        }
        // A cancelled TimerTask cannot be scheduled again; stopAutoScroll clears it, so a new task
        // is created here.
        if (pageTimerTask == null)
            pageTimerTask = new PageChangeTask();
        timer = new Timer();
        currentPosition = viewPager.getCurrentItem();
        // The first change happens after 5000 ms and then every 5000 ms, running on the timer's
        // own thread.
        timer.schedule(pageTimerTask, 5000, 5000);
    }

    private void stopAutoScroll() {
        if (pageTimerTask != null) {
            pageTimerTask.cancel();
            pageTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Public so code outside this fragment can also restore the music stream.
     */
    public void unmute() {
        if (ConnectivityUtils.isAdjustMuteSupported()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        muted = false;
        updateMuteIcon();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookPreviewActivity) activity;
        app = (ApplicationController) activity.getApplicationContext();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        resources = app.getResources();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guest_book_footer_preview_back:
                activity.onBackPressed();
                break;
            case R.id.guest_book_footer_preview_save:
                LogHelper.logDebug(TAG, "click save preview: " + viewPager.getCurrentItem());
                // Saves or shares the page that is visible right now; items is indexed in the same
                // order as the pager adapter.
                startSave(items.get(viewPager.getCurrentItem()));
                break;
            case R.id.guest_book_footer_preview_share:
                startShare(items.get(viewPager.getCurrentItem()));
                break;
            case R.id.guest_book_footer_preview_vote:
                vote();
                break;
            case R.id.guest_book_preview_image_mute:
                if (muted) {
                    unmute();
                } else {
                    mute();
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogHelper.logDebug(TAG, "onCompletion");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewInflated = inflater.inflate(R.layout.fragment_guest_book_preview, container, false);
        bindViews(viewInflated, container, inflater);
        // The activity toolbar is hidden because this screen uses its own footer buttons.
        activity.getToolBar().setVisibility(View.GONE);
        loadBook(savedInstanceState);
        setupListeners();
        return viewInflated;
    }

    @Override
    public void onDestroyView() {
        // Pending vote requests are cancelled by tag, and the player is released while the views
        // are still valid, since releasePlayer touches muteButton.
        dataManager.cancelRequest("getVoteDetail");
        dataManager.cancelRequest("vote");
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        super.onDetach();
    }

    /**
     * Returning false lets MediaPlayer go on to call onCompletion after the error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int i, int i1) {
        LogHelper.logInfo(TAG, "media player error " + i + " -i1 " + i1);
        muteButton.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onPause() {
        stopAutoScroll();
        super.onPause();
    }

    /**
     * Audio focus is requested only once the stream is ready, right before playback starts.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogHelper.logDebug(TAG, "onPrepared");
        requestFocus();
        mediaPlayer.start();
        muteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        startAutoScroll();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the book id is written; the vote fields are not saved.
        outState.putString("book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills in the vote fields loaded by updateViews; voted is stored as is, so 1 turns on the
     * highlight in updateVoteUi.
     */
    private final GuestBookManager.VoteDetailCallback voteCallback = new GuestBookManager.VoteDetailCallback() {
        @Override
        public void onError(int errorCode) {
            activity.showToastOnUi(R.string.request_send_error);
        }

        @Override
        public void onSuccess(int total, int voted) {
            voteStatus = voted;
            totalVotes = total;
            updateVoteUi();
        }
    };

    /**
     * A transient loss pauses the player and a regained focus resumes it; a permanent loss stops
     * it, and the player is not restarted here after a stop.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            LogHelper.logDebug(TAG, "OnAudioFocusChangeListener: " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (player != null) {
                    if (player.isPlaying())
                        player.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (player != null) {
                    if (!player.isPlaying())
                        player.start();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (player != null) {
                    if (player.isPlaying())
                        player.stop();
                }
            }
        }
    };

    /**
     * Downloads the page preview at full resolution and writes it to storage under a name based on
     * a timestamp. It returns false when the page has no preview or the download fails, and
     * onPostExecute then shows an error toast.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private final Page page;

        public SaveImageTask(Page page) {
            this.page = page;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (TextUtils.isEmpty(page.getPreview())) {
                return false;
            } else {
                DomainConfig domain = DomainConfig.getInstance(app);
                String urlImage = domain.getFileUrlWithPath(page.getPreview());
                ImageLoader imageLoader = ImageLoader.getInstance(app);
                Bitmap shareBitmap = imageLoader.loadBitmapSync(urlImage);
                if (shareBitmap != null) {
                    String nameFile = "memory_" + System.currentTimeMillis() + ".jpg";
                    ImageCache.saveSticker(activity, nameFile, shareBitmap, app);
                    // The bitmap is recycled after it is written, because it is used only for this
                    // save.
                    shareBitmap.recycle();
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            activity.dismissProgress();
            if (!aBoolean) {
                activity.showToastOnUi(R.string.request_send_error);
            }
        }

        @Override
        protected void onPreExecute() {
            activity.showProgress(null, R.string.waiting);
            super.onPreExecute();
        }
    }

    /**
     * Downloads the page preview in the same way as SaveImageTask and passes it to the activity's
     * share method with a fixed title. A false result leads to the same error toast.
     */
    private class ShareImageTask extends AsyncTask<Void, Void, Boolean> {
        private final Page page;

        public ShareImageTask(Page page) {
            this.page = page;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (TextUtils.isEmpty(page.getPreview())) {
                return false;
            } else {
                DomainConfig domain = DomainConfig.getInstance(app);
                String urlImage = domain.getFileUrlWithPath(page.getPreview());
                ImageLoader imageLoader = ImageLoader.getInstance(app);
                Bitmap shareBitmap = imageLoader.loadBitmapSync(urlImage);
                if (shareBitmap != null) {
                    activity.shareToFacebook(shareBitmap, resources.getString(R.string.guest_book_share_facebook_title));
                    shareBitmap.recycle();
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            activity.dismissProgress();
            if (!aBoolean) {
                activity.showToastOnUi(R.string.request_send_error);
            }
        }

        @Override
        protected void onPreExecute() {
            activity.showProgress(null, R.string.waiting);
            super.onPreExecute();
        }
    }

    /**
     * Moves the pager forward by one page and wraps to the start. With pageCount 3, position 2
     * becomes 3, which equals pageCount, so it is reset to 0; position 0 just becomes 1.
     */
    private class PageChangeTask extends TimerTask {
        @Override
        public void run() {
            LogHelper.logDebug(TAG, "ChangePageTimerTask");
            if (currentPosition < pageCount) {
                currentPosition++;
            }
            if (currentPosition == pageCount) {
                currentPosition = 0;
            }
            // Timer callbacks run off the main thread, so the page change is posted to the UI
            // thread before the pager is touched.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                viewPager.setCurrentItem(currentPosition, true);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(currentPosition, true);
                    }
                });
            }
        }
    }
}
