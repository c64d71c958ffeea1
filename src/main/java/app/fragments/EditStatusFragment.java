/*
 * Lets the user edit their status text, up to 300 characters, with an emoticon popup that takes
 * the soft keyboard's place. onAttach caches the host activity, resources and account session.
 * onCreateView then runs initViews, loadStatus and setupViews in that order. A global layout
 * listener measures the keyboard, stores its height in preferences and dismisses the popup when
 * the keyboard closes. Posting sends the trimmed raw text through UserInfoApi. On success the
 * screen closes at once, or, if instance state was already saved, on the next onResume via
 * savedState and finishOnResume.
 */
package app.fragments;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.EmoticonBaseAdapter;
import adapter.StickerPagerAdapter;

import app.callbacks.ToggleState;
import app.chat.room.UserInfoApi;
import app.helper.KeyboardUtils;
import app.helper.LuckyWheelManager;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.message.UserSession;
import app.stickers.DefaultStickers;
import app.stickers.ImageGetterHelper;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.viewpagerindicator.TabPageIndicator;
import com.jalrolix.mocha35.R;

public class EditStatusFragment extends Fragment implements EmoticonBaseAdapter.EmoticonClickListener {

    private static final String TAG = "EditStatusFragment";

    private ApplicationController application;
    private SettingActivity settingActivity;
    private Resources resources;
    private DisplayMetrics displayMetrics;
    private UserSession statusManager;

    private View rootView;
    private PopupWindow emoticonPopup;
    /**
     * keyboardHeight starts from the saved preference, falling back to defaultKeyboardHeight, and
     * checkKeyboardHeight overwrites it with each measurement above 100 pixels.
     */
    private int keyboardHeight, defaultKeyboardHeight;
    private View emoticonView;
    private ImageView deleteButton;
    private ImageButton stickerMoreButton;
    /**
     * Previous measured gap below the visible frame, compared with the new one to detect the
     * keyboard closing.
     */
    private int lastKeyboardHeight = 0;

    private TextView backButton;
    private TextView postButton;
    private EditText contentEditText;
    private TextView counterText;
    private RoundedImageView avatarView;
    private TextView nameText;

    /**
     * savedState is set by onSaveInstanceState and cleared on every onResume. finishOnResume is
     * set only when a post succeeds while savedState is true.
     */
    private boolean savedState = false;
    private boolean finishOnResume = false;

    private void initViews(View view, LayoutInflater inflater, ViewGroup container) {
        backButton = view.findViewById(R.id.tvBack);
        postButton = view.findViewById(R.id.tvPost);
        backButton.setPaintFlags(backButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        postButton.setPaintFlags(postButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        contentEditText = view.findViewById(R.id.edit_status_content);
        counterText = view.findViewById(R.id.edit_status_counter);


        // Inflated with attachToRoot false and never added to the layout; it becomes the content
        // of the emoticon popup in initEmoticons.
        emoticonView = inflater.inflate(R.layout.popup_chat_detail_emoticons, container, false);
        deleteButton = emoticonView.findViewById(R.id.emoticon_delete);
        stickerMoreButton = emoticonView.findViewById(R.id.sticker_more);

        avatarView = view.findViewById(R.id.profile_avatar_circle);
        nameText = view.findViewById(R.id.tv_name);

        stickerMoreButton.setVisibility(View.GONE);
        emoticonView.findViewById(R.id.layout_emoticon_control).setVisibility(View.GONE);

        postButton.setVisibility(View.VISIBLE);
        postButton.setTextColor(ContextCompat.getColorStateList(application, R.color.text_color_purple));
        postButton.setAllCaps(true);
        postButton.setTypeface(postButton.getTypeface(), Typeface.BOLD);

        // Walks only the fragment layout, so views inside the emoticon popup do not get the
        // hide-keyboard touch listener.
        setTouchListeners(view);

        // Needs onAttach to have run first, since it reads settingActivity and
        // defaultKeyboardHeight.
        keyboardHeight = KeyboardUtils.getPrefInt(settingActivity, "pref_keyboard_height", defaultKeyboardHeight);
    }

    private void setupLayoutListener() {
        // Created before the listener is registered because checkKeyboardHeight fills this same
        // object on every layout pass.
        displayMetrics = new DisplayMetrics();

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this::checkKeyboardHeight);
    }

    private void initEmoticons() {
        ViewPager emoticonsPager = emoticonView.findViewById(R.id.chat_detail_emoticons_pager);
        TabPageIndicator tabIndicator = emoticonView.findViewById(R.id.indicator);
        tabIndicator.setVisibility(View.GONE);

        emoticonsPager.setAdapter(new StickerPagerAdapter(settingActivity, this, null, false, null, contentEditText));

        // A width of -1 is MATCH_PARENT. The height is fixed to keyboardHeight as it stands when
        // the popup is first built.
        if (emoticonPopup == null) {
            emoticonPopup = new PopupWindow(emoticonView, -1, keyboardHeight, false);
        }
        // Called at once so the popup starts hidden.
        emoticonPopup.dismiss();

        deleteButton.setOnClickListener(this::onDeleteClick);
        deleteButton.setOnLongClickListener(this::onDeleteLongClick);
    }

    /**
     * The post button stays disabled until the text watcher sees a change. The watcher is attached
     * later in setupViews, so the setContentText call here does not trigger it, and the counter is
     * updated directly. A null status shows a count of 0.
     */
    private void loadStatus() {
        postButton.setText(resources.getString(R.string.post));
        postButton.setEnabled(false);

        UserInfo2 info = statusManager.getUserInfo();
        if (info != null) {
            String status = info.getStatus();
            if (status != null) {
                setContentText(status, 0);
                contentEditText.requestFocus();
            }

            updateCounter(status);
        }

        application.getCallManager().setMyAvatar(avatarView, null, null, application.getAccountManager().getUserInfo(), null);
        if (info != null) {
            nameText.setText(info.getName());
        }
    }

    // Tracks the soft keyboard height from the visible frame and remembers it for the emoticon popup
    private void checkKeyboardHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        WindowManager w = (WindowManager) settingActivity.getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getMetrics(displayMetrics);

        int screenHeight = displayMetrics.heightPixels;
        // Example: a screen height of 2000 with a visible bottom of 1200 gives 800, which is
        // stored as the keyboard height. If the next pass gives 0, the drop of 800 exceeds 50 and
        // the popup is dismissed. Gaps of 100 or less are never stored.
        int heightDiff = screenHeight - r.bottom;
        if (lastKeyboardHeight - heightDiff > 50) {
            emoticonPopup.dismiss();
        }
        lastKeyboardHeight = heightDiff;

        if (heightDiff > 100) {
            keyboardHeight = heightDiff;
            KeyboardUtils.putPrefInt(settingActivity, "pref_keyboard_height", heightDiff);
        }
    }

    private void setupTextWatcher() {
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length and comparison use the raw text from DefaultStickers.getRawText,
                // trimmed, not the displayed spans.
                String content = DefaultStickers.getRawText(contentEditText.getText()).trim();

                UserInfo2 info = statusManager.getUserInfo();
                if (info == null) return;
                String oldContent = info.getStatus();

                // Examples: old status "hi" and empty text enables posting, which clears the
                // status; a null old status and empty text disables it; 301 characters or text
                // equal to the old status disables it. If oldContent is null, equals returns
                // false.
                postButton.setEnabled((!TextUtils.isEmpty(content) || !TextUtils.isEmpty(oldContent))
                        && content.length() <= 300
                        && !content.equals(oldContent)
                );

                updateCounter(content);
            }
        });

        contentEditText.setOnFocusChangeListener(this::onEditFocusChange);
        contentEditText.setOnClickListener(this::onEditClick);
    }

    /**
     * Fills the status_counter format with the current length and the 300 limit, for example 12
     * and 300.
     */
    private void updateCounter(String content) {
        int length = TextUtils.isEmpty(content) ? 0 : content.length();
        counterText.setText(String.format(resources.getString(R.string.status_counter),
                length,
                300
        ));
    }

    private void setBackListener() {
        backButton.setOnClickListener(this::onBackClick);
    }

    private void setPostListener() {
        postButton.setOnClickListener(this::onPostClick);
    }

    /**
     * initEmoticons must run first: it creates emoticonPopup, which checkKeyboardHeight,
     * onEditFocusChange and onEditClick use without a null check.
     */
    private void setupViews() {
        initEmoticons();
        setupLayoutListener();
        setBackListener();
        setPostListener();
        setupTextWatcher();
        setupNoop();
    }

    private void setupNoop() {
        // NOOP
    }

    // Every view except the edit text hides the keyboard and the emoticon popup on touch
    private void setTouchListeners(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(this::onTouchOutside);
        }
        // Recurses into every descendant, so nested views also hide the keyboard and popup.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTouchListeners(group.getChildAt(i));
            }
        }
    }

    private void setContentText(String content, int selectIndex) {
        Html.ImageGetter imageGetter = ImageGetterHelper.getInstance(settingActivity).getImageGetter();
        // The content is formatted by MoneyFormatter, converted to emoticon HTML, then parsed back
        // into spans whose images come from the shared ImageGetter.
        Spanned text = MoneyFormatter.fromHtml(
                DefaultStickers.toEmoticonHtml(
                        MoneyFormatter.getInstance().formatText(content)), imageGetter, null);
        contentEditText.setText(text);

        int length = contentEditText.getText().length();
        // A selectIndex of 0 or less, or past the end, puts the cursor at the end. With a length
        // of 10, 0 gives 10 and 4 gives 4. loadStatus passes 0.
        if (selectIndex <= 0 || selectIndex > length) {
            contentEditText.setSelection(length);
        } else {
            contentEditText.setSelection(selectIndex);
        }
    }

    private void onBackClick(View v) {
        settingActivity.onBackPressed();
    }

    private void onPostClick(View v) {
        submitStatus();
    }

    // Sends a soft-keyboard delete key press to the edit text
    private void onDeleteClick(View v) {
        KeyEvent evt = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        contentEditText.dispatchKeyEvent(evt);
    }

    private boolean onDeleteLongClick(View v) {
        KeyEvent evt = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        contentEditText.dispatchKeyEvent(evt);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    private boolean onTouchOutside(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(settingActivity);
        if (emoticonPopup != null && emoticonPopup.isShowing()) {
            emoticonPopup.dismiss();
        }

        // Returning false lets the touched view still handle the event normally.
        return false;
    }

    /**
     * Both focus and click close the popup and show the keyboard. The click handler covers taps on
     * a field that already has focus, where no focus change fires.
     */
    private void onEditFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (emoticonPopup.isShowing()) {
                emoticonPopup.dismiss();
            }
            KeyboardUtils.showKeyboard(settingActivity, contentEditText);
        }
    }

    private void onEditClick(View v) {
        if (emoticonPopup.isShowing()) {
            emoticonPopup.dismiss();
        }
        KeyboardUtils.showKeyboard(settingActivity, contentEditText);
    }

    public static EditStatusFragment newInstance() {
        EditStatusFragment f = new EditStatusFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onStickerSelected(StickerItem stickerItem) {
    }

    @Override
    public void onEmoticonSelected(String emoticonName, String emoticonPath, int emoticonCode) {
        // The emoticon span is sized to the edit text's current text size and inserted at the
        // selection start.
        Spanned spanned = DefaultStickers.getEmoticonSpanned(settingActivity.getApplicationContext(), emoticonPath, contentEditText.getTextSize());

        int currentPosition = contentEditText.getSelectionStart();
        contentEditText.getText().insert(currentPosition, spanned);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a SettingActivity; any other host throws
        // ClassCastException.
        settingActivity = (SettingActivity) activity;
        resources = settingActivity.getResources();
        application = (ApplicationController) settingActivity.getApplicationContext();
        statusManager = application.getAccountManager();

        // Used as the keyboard height until a measurement has been saved to preferences.
        defaultKeyboardHeight = (int) resources.getDimension(R.dimen.keyboard_height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_status, container, false);
        this.rootView = rootView;

        initViews(rootView, inflater, container);
        loadStatus();
        // Runs after loadStatus, so the initial text is set before the text watcher exists.
        setupViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Focus is cleared before super.onResume. The else branch then opens the keyboard
        // explicitly.
        contentEditText.clearFocus();
        super.onResume();

        // This is where a post that succeeded after state was saved gets its toast, hides the
        // keyboard and finishes the activity.
        if (savedState && finishOnResume) {
            finishOnResume = false;
            savedState = false;
            settingActivity.showToastOnUiThread(resources.getString(R.string.update_info_ok), 0);
            KeyboardUtils.hideKeyboardFromView(contentEditText, settingActivity);
            settingActivity.finish();
        } else {
            savedState = false;
            KeyboardUtils.showKeyboard(settingActivity, contentEditText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read by onSuccess: once state is saved, onBackPressed is not called, because the
        // fragment manager refuses back-stack changes after onSaveInstanceState.
        savedState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (emoticonPopup != null && emoticonPopup.isShowing()) {
            emoticonPopup.dismiss();
        }
        super.onStop();
    }

    private void submitStatus() {
        // The content is trimmed and normalized before sending. The 300-character limit is not
        // checked again here; it is enforced only through the post button's enabled state.
        String content = MoneyFormatter.normalizeText(DefaultStickers.getRawText(contentEditText.getText()).trim());

        // The network check comes before the progress dialog, so an offline tap leaves no dialog
        // open.
        if (!NetworkUtils.isNetworkAvailable(settingActivity)) {
            settingActivity.showToastOnUiThread(resources.getString(R.string.error_internet_disconnect), 0);
            return;
        }

        UserInfo2 info = statusManager.getUserInfo();

        settingActivity.showProgress("", R.string.processing);
        UserInfoApi.StatusChangeListener listener = new UserInfoApi.StatusChangeListener() {
            @Override
            public void onError(int code) {
                LogHelper.logDebug(TAG, "onError: " + code);
                settingActivity.dismissProgress();
                settingActivity.showToastOnUiThread(resources.getString(R.string.e490_illegal_state_exception), 0);
            }

            @Override
            public void onSuccess() {
                settingActivity.dismissProgress();
                // After the state is saved the fragment is finished on the next resume
                if (savedState) {
                    finishOnResume = true;
                } else {
                    settingActivity.showToastOnUiThread(resources.getString(R.string.update_info_ok), 0);
                    KeyboardUtils.hideKeyboardFromView(contentEditText, settingActivity);
                    settingActivity.onBackPressed();
                }

                LuckyWheelManager.getInstance(application).doMission(20);
                // Posted as sticky, so EventBus subscribers that register later still receive the
                // latest ToggleState.
                EventBus.getDefault().postSticky(new ToggleState(true));
            }
        };
        UserInfoApi.getInstance(application).changeStatus(info, content, listener);
    }
}
