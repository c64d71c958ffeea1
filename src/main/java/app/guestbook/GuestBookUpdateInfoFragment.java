/*
 * Edits the current guest book's name, class field (shown from getLop), song and public flag, then
 * saves them through the shared GuestBookManager. onAttach caches the host GuestBookActivity, the
 * application and its resources. onCreateView then sets up the toolbar, finds the views, fills
 * them from the manager's current book and wires the listeners, in that order, because bindInfo
 * and setListeners both dereference the view fields. Taps go through onClick to the song picker,
 * the public toggle or submitUpdate. A picked song comes back through onMusicSelected into
 * selectedMusic, and a successful save notifies the manager and pops the screen.
 */
package app.guestbook;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.chat.room.GuestBookManager;
import app.helper.KeyboardUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import model.memory.Memory;
import model.memory.Song;

import dialog.MusicPickerDialog;

public class GuestBookUpdateInfoFragment extends Fragment implements View.OnClickListener, MusicPickerDialog.MusicSelectListener {
    private static final String TAG = GuestBookUpdateInfoFragment.class.getSimpleName();
    private ApplicationController application;
    private GuestBookActivity activity;
    private Resources resources;
    private String bookId;
    private GuestBookManager dataManager;
    private Memory guestBookInfo;
    /**
     * Runs the delayed back navigation that loadData schedules when no current book is available.
     */
    private final Handler handler = new Handler();
    private View musicLayout;
    private View privateLayout;
    private EditText nameInput, classInput;
    private TextView musicSongText;
    private EllipsisTextView titleView;
    private ImageView privateCheckbox;

    private Button updateButton;
    /**
     * Song that submitUpdate sends: bindInfo sets it from the book and onMusicSelected replaces
     * it, so it stays null if the book has none and the user picks nothing.
     */
    private Song selectedMusic;

    /**
     * Copies the current book into the form. The song label is cleared when there is no song, and
     * the toggle is selected for any nonzero getIsPublic value, e.g. both 1 and 2 show as
     * selected.
     */
    private void bindInfo() {
        selectedMusic = guestBookInfo.getSong();
        if(selectedMusic != null) {
            musicSongText.setText(selectedMusic.getName());
        } else {
            musicSongText.setText("");
        }
        nameInput.setText(guestBookInfo.getName());
        classInput.setText(guestBookInfo.getLop());
        privateCheckbox.setSelected(guestBookInfo.getIsPublic() != 0);
    }

    /**
     * Must run before loadData and setListeners, because both dereference these fields.
     */
    private void findViews(View view, ViewGroup container, LayoutInflater inflater) {
        nameInput = view.findViewById(R.id.guest_book_update_name);
        classInput = view.findViewById(R.id.guest_book_update_class);
        musicSongText = view.findViewById(R.id.guest_book_update_music_song);
        musicLayout = view.findViewById(R.id.guest_book_update_music);
        privateLayout = view.findViewById(R.id.guest_book_update_private);
        privateCheckbox = view.findViewById(R.id.guest_book_update_private_checkbox);
        updateButton = view.findViewById(R.id.guest_book_update_button);
    }

    /**
     * A book id restored from saved state is overwritten whenever the manager still holds a
     * current book, so the restored value only survives when it does not. With no current book the
     * form stays empty, an error toast is shown and the screen backs out 1000 ms later through the
     * handler.
     */
    private void loadData(Bundle savedInstanceState) {
        activity.updateBanner(0);
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
        }

        dataManager = GuestBookManager.getInstance(application);
        guestBookInfo = dataManager.getCurrentBook();
        if(guestBookInfo != null) {
            bookId = guestBookInfo.getIdMemory();
            bindInfo();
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
     * Songs are requested only while the manager's list is empty; otherwise the picker opens at
     * once from the stored list. A failed request only dismisses the progress and shows a toast,
     * and no picker opens. In both paths this fragment is the selection listener, so a choice
     * arrives through onMusicSelected.
     */
    private void showMusicPicker() {
        if(dataManager.getSongs().isEmpty()) {
            activity.showProgress(null, R.string.waiting);
            dataManager.loadMusics(new GuestBookManager.ListCallback() {
                @Override
                public void onError(int errorCode) {
                    activity.dismissProgress();
                    activity.showToastOnUi(R.string.request_send_error);
                }

                @Override
                public void onSuccess() {
                    activity.dismissProgress();
                    // Inside the callback, this refers to the callback, so the fragment is named
                    // explicitly as the listener.
                    MusicPickerDialog dialog = MusicPickerDialog.newInstance(dataManager.getSongs(),
                            GuestBookUpdateInfoFragment.this);
                    dialog.show(getFragmentManager(), TAG);
                }
            });
        } else {
            MusicPickerDialog dialog = MusicPickerDialog.newInstance(dataManager.getSongs(), this);
            dialog.show(getFragmentManager(), TAG);
        }

    }

    /**
     * Reads the trimmed name and class and encodes the toggle as 1 when selected and 0 otherwise.
     * It saves only when hasChanges reports a difference; otherwise it just navigates back. The
     * book's existing id and status go out unchanged alongside the edited fields and the current
     * selectedMusic.
     */
    private void submitUpdate() {
        String newName = nameInput.getText().toString().trim();
        String newClass = classInput.getText().toString().trim();
        int newPrivate = privateCheckbox.isSelected() ? 1 : 0;
        if(hasChanges(newName, newClass, newPrivate, selectedMusic)) {
            activity.showProgress(null, R.string.waiting);
            dataManager.saveBookInfo(guestBookInfo.getIdMemory(),
                    guestBookInfo.getStatus(),
                    newName,
                    newClass,
                    selectedMusic,
                    newPrivate,
                    new GuestBookManager.MessageCallback() {
                        @Override
                        public void onError(String reason) {
                            // Progress is dismissed on both outcomes; on failure the manager's
                            // reason text is shown and the screen stays open so the user can
                            // retry.
                            activity.dismissProgress();
                            activity.showToastOnUiThread(reason, 1);
                        }

                        @Override
                        public void onSuccess(String message) {
                            activity.dismissProgress();
                            activity.showToastOnUiThread(message, 1);
                            // This method writes none of the edited values into guestBookInfo
                            // itself; they reach the server only through the saveBookInfo
                            // arguments above.
                            dataManager.updateBook(guestBookInfo, false);
                            activity.onBackPressed();
                        }
                    });
        } else {
            LogHelper.logDebug(TAG, "handleUpdateInfo no data changed");
            activity.onBackPressed();
        }
    }

    private boolean hasChanges(String newName, String newClass, int newPrivate, Song selectedMusic) {
        // With no loaded book there is nothing to compare against, so the form counts as unchanged
        // and submitUpdate only navigates back.
        if(guestBookInfo == null) return false;
        boolean hasChanged = false;
        // Song checks run first: a null selection or one not equal to the book's song ends the
        // check with true before the other fields are compared.
        if(selectedMusic == null) return true;
        if(!selectedMusic.equals(guestBookInfo.getSong())) return true;
        // newPrivate is only ever 0 or 1, so this matches only when getIsPublic holds exactly that
        // value.
        if(newPrivate != guestBookInfo.getIsPublic()) return true;
        if(!TextUtils.isEmpty(newName) || !TextUtils.isEmpty(guestBookInfo.getName())
                || !newName.equals(guestBookInfo.getName())) {
            return true;
        }
        if(!TextUtils.isEmpty(newClass) || !TextUtils.isEmpty(guestBookInfo.getLop())
                || !newClass.equals(guestBookInfo.getLop())) {
            return true;
        }
        return hasChanged;
    }

    /**
     * The bundle carries no values; the fragment takes its book from GuestBookManager's current
     * book instead.
     */
    public static GuestBookUpdateInfoFragment newInstance() {
        GuestBookUpdateInfoFragment myFragment = new GuestBookUpdateInfoFragment();
        Bundle args = new Bundle();
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Installs a fresh title bar as the activity toolbar's custom view on each onCreateView and
     * routes its back button to onClick.
     */
    private void setupToolbar(LayoutInflater inflater) {
        View abView = inflater.inflate(R.layout.ab_detail_no_action, null);
        activity.setCustomViewToolBar(abView);
        View customView = activity.getToolBar();
        // Set title
        titleView = customView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.guest_book_setting_title));
        // on click
        ImageView backBtn = customView.findViewById(R.id.ab_back_btn);
        backBtn.setOnClickListener(this);
    }

    /**
     * The watcher enables the update button only while the name field is non-empty. Because
     * loadData fills the name before this watcher is added, the text that bindInfo sets does not
     * touch the button; only later edits do.
     */
    private void setListeners() {
        updateButton.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateButton.setEnabled(!TextUtils.isEmpty(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Casts the host to GuestBookActivity, so attaching to any other activity throws
     * ClassCastException. The application and resources cached here are used in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        resources = application.getResources();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guest_book_update_button:
                this.submitUpdate();
                break;
            case R.id.guest_book_update_music:
                this.showMusicPicker();
                break;
            case R.id.guest_book_update_private:
                // Flips only the on-screen state; the new value reaches the server only through
                // submitUpdate.
                privateCheckbox.setSelected(!privateCheckbox.isSelected());
                break;
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_guest_book_update_info, container, false);
        setupToolbar(inflater);
        findViews(rootView, container, inflater);
        loadData(savedInstanceState);
        setListeners();
        KeyboardUtils.setupHideKeyboard(rootView, activity);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores bookId for loadData to read back; the value is null if no book was ever loaded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Changes only the pending selection and its label; the book is saved later by submitUpdate.
     * song must be non-null, since toString and getName are called on it.
     */
    @Override
    public void onMusicSelected(Song song) {
        LogHelper.logDebug(TAG, "onMusicSelected: " + song.toString());
        selectedMusic = song;
        musicSongText.setText(song.getName());
    }
}
