/*
 * Collects a user's name, birthday and gender during login, then saves them locally and sends them
 * to the server. When the view is created it binds widgets and wires click handlers. After a 1.5 s
 * delay it fetches the current user's profile through UserInfoApi to prefill the form, and the
 * activity's progress indicator stays up until that call answers. The birthday comes from a
 * DatePickerDialog limited to between about 100 and 12 years ago, and the continue button checks
 * the name and date before saveInfo runs. Avatar, gallery, camera and Facebook actions go to the
 * host activity through PersonalInfoListener, and while resumed the fragment is registered with
 * EventDispatcher so onFileDownload can fill the form.
 */
package app.personalinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.message.UserSession;

import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.chat.room.UserInfoApi;
import app.chat.room.UserInfoApi.UserInfoListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.IllegalFormatConversionException;

import app.util3.LogHelper;

import app.callbacks.ViewItemListener;
import app.callbacks.FileListener;

import app.helper.EventDispatcher;
import app.helper.MoneyFormatter;
import app.helper.TimeUtils;
import app.helper.ActivityNavigator;
import app.helper.NetworkUtils;
import app.helper.PopupManager;
import app.helper.AvnoViewHelper;
import app.helper.KeyboardUtils;

public class PersonalInfoFragment extends Fragment implements ViewItemListener, FileListener {
    private final String TAG = PersonalInfoFragment.class.getSimpleName();

    /**
     * Characters the name field refuses; nameFilter looks up inserted text in this string.
     */
    private final String filteredChars = "\\\"{}";  /* Filter list characters*/

    private ApplicationController app;

    private UserSession userManager;

    private LoginActivity loginActivity;

    private Resources resources;

    private ViewItemListener iconClickListener;

    private Handler handler;

    private View rootView;

    private CircleImageView avatarCircle;

    private RoundTextView avnoRegister;

    private TextView dateText;

    private TextView avnoLabel;

    private TextView defaultAvatarText;

    private TextView contactAvatarText;

    private TextView avnoValue;

    private EditText nameEdit;

    private Button continueButton;

    private View facebookButton;

    private View identifyCardView;

    private View avnoLayout;

    private View avnoUnderline;

    private RadioGroup sexGroup;

    private DatePickerDialog datePickerDialog;

    /**
     * Reset to false each time the picker opens and set by the first onDateSet, so any later
     * onDateSet for the same dialog is dropped.
     */
    private boolean dateSetPending = false;

    /**
     * Returning "" discards the inserted text and returning null keeps it as typed.
     */
    private final InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted chunk is looked up as a substring of filteredChars, so a single
            // typed character from the list matches, and a longer chunk matches only if it appears
            // as a run inside the list.
            if (source != null && filteredChars.contains("" + source)) {
                // The toast is shown only when the chunk is exactly one of the four listed
                // characters.
                if ("{".equals(source.toString()) || "}".equals(source.toString()) || "\"".equals(source.toString()) || "\\".equals(source.toString()))
                    loginActivity.showToastOnUi(R.string.name_filter);

                return "";
            }
            return null;
        }
    };

    /**
     * Caps the name at 40 characters; it runs before nameFilter in the filter array set in
     * bindViews.
     */
    private final InputFilter lengthFilter = new InputFilter.LengthFilter(40);

    /**
     * Host activity, set in onAttach and cleared in onDetach; the Facebook button checks it for
     * null before use.
     */
    private PersonalInfoListener infoListener;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a LoginActivity; the cast runs before super.onAttach, so any other host
        // fails with ClassCastException straight away.
        loginActivity = (LoginActivity) activity;
        resources = loginActivity.getResources();
        String title = resources.getString(R.string.enter_code).toUpperCase();
        loginActivity.setTitle(title);
        app = (ApplicationController) loginActivity.getApplicationContext();
        userManager = app.getAccountManager();
        super.onAttach(activity);
        // The host must also implement PersonalInfoListener; otherwise the exception is logged and
        // rethrown with a message naming the required interface.
        try {
            infoListener = (PersonalInfoListener) activity;
        } catch (ClassCastException ex) {
            LogHelper.logInfo(TAG, "ClassCastException", ex);

            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentPersonalInfoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Created on the UI thread, so runnables posted later by scheduleProfileLoad and
        // onFileDownload run on the UI thread.
        handler = new Handler();

        rootView = layoutInflater.inflate(R.layout.fragment_personal_info, viewGroup, false);
        bindViews(rootView);
        setupListeners();
        // Shows the progress indicator now; it is dismissed only from the delayed runnable or the
        // loadProfileInfo callbacks.
        scheduleProfileLoad();

        setupToolbar();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the avatar bitmap with the view; handler is cleared, and scheduleProfileLoad
        // builds a new one if it runs with none.
        avatarCircle.setImageBitmap(null);
        handler = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        infoListener = null;
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, so profile events reach this fragment only
        // while it is resumed.
        EventDispatcher.getInstance().removeProfileListener(this);
        iconClickListener = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set before registering so onViewClick has a target while resumed; onPause clears it
        // again.
        iconClickListener = this;
        EventDispatcher.getInstance().addProfileListener(this);
        AvnoViewHelper.showAvnoInfo(app,
                loginActivity,
                avnoLayout,
                avnoUnderline,
                avnoLabel,
                avnoValue,
                avnoRegister);
        super.onResume();
    }

    /**
     * With a current user, loadProfileInfo takes over and its callbacks dismiss the progress;
     * without one, the progress is dismissed here and the form stays empty.
     */
    private void scheduleProfileLoad() {
        if (handler == null) {
            handler = new Handler();
        }
        loginActivity.showProgress("", R.string.processing);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserInfo2 currentUser = userManager.getCurrentUser();
                if (currentUser != null) {
                    loadProfileInfo(currentUser);
                } else {
                    loginActivity.dismissProgress();
                }
            }
        }, 1500);
    }

    private void setDateClickListener() {
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a picker is already on screen, so repeated taps don't stack
                // dialogs.
                if (datePickerDialog != null && datePickerDialog.isShowing()) {
                    return;
                }
                showDatePicker();
            }
        });
    }

    @Override
    public void onViewClick(View view, Object entry, int actionId) {
        LogHelper.logDebug(TAG, "onIconClickListener: " + actionId);
        // 112 and 113 are the action ids given to the gallery and capture items in
        // showAvatarOptions.
        if (actionId == 112) {
            infoListener.onSelectFromGallery();
        } else if (actionId == 113) {
            infoListener.onCaptureImage();
        }
    }

    private void bindViews(View rootView) {
        avatarCircle = (CircleImageView) rootView.findViewById(R.id.profile_avatar_circle);
        contactAvatarText = (TextView) rootView.findViewById(R.id.contact_avatar_text);
        defaultAvatarText = (TextView) rootView.findViewById(R.id.text_avatar_default);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
        // The length filter runs first, then nameFilter drops the listed characters.
        nameEdit.setFilters(new InputFilter[]{lengthFilter, nameFilter});
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        facebookButton = rootView.findViewById(R.id.btn_get_info_from_facebook);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        sexGroup = (RadioGroup) rootView.findViewById(R.id.group_sex);
        avnoLayout = rootView.findViewById(R.id.info_avno_layout);
        avnoUnderline = rootView.findViewById(R.id.info_avno_underline);
        avnoLabel = (TextView) rootView.findViewById(R.id.info_avno_label);
        avnoValue = (TextView) rootView.findViewById(R.id.info_avno_value);
        avnoRegister = (RoundTextView) rootView.findViewById(R.id.info_avno_register);

        // Hides the keyboard on taps outside text fields, using the activity given.
        KeyboardUtils.setupHideKeyboard(rootView, loginActivity);
        continueButton.setEnabled(true);
        nameEdit.requestFocus();

        facebookButton.setVisibility(View.VISIBLE);
        // The skip action and the identity card view are always hidden on this screen, while the
        // Facebook button is always shown.
        rootView.findViewById(R.id.ab_skip).setVisibility(View.GONE);
        identifyCardView = rootView.findViewById(R.id.view_identify_card);
        identifyCardView.setVisibility(View.GONE);
    }

    private void saveInfo(String name, long date) {
        // Title for the error dialog; the only check made before the try block is network
        // availability.
        String message = resources.getString(R.string.error);
        if (!NetworkUtils.isNetworkAvailable(loginActivity)) {
            loginActivity.showDialogMessage(resources.getString(R.string.error_internet_disconnect), message);
            return;
        }
        try {
            UserInfo2 currentUser = userManager.getCurrentUser();
            ApplicationController app = (ApplicationController) loginActivity.getApplication();
            if (currentUser != null) {
                // Gender is 1 only when the male radio is checked, and 0 otherwise, including when
                // nothing is checked (getCheckedRadioButtonId then returns -1).
                boolean isMale = sexGroup.getCheckedRadioButtonId() == R.id.radio_sex_male;
                currentUser.setName(name);
                LogHelper.logVerbose(TAG, "update name" + name);
                // The birthday is kept both as the decimal string of its millisecond value and as
                // a formatted string.
                currentUser.setBirthday(String.valueOf(date));
                currentUser.setGender(isMale ? 1 : 0);
                currentUser.setBirthdayString(TimeUtils.formatBirthday(date));
                // Local save first, then the server request; onInfoSaved fires as soon as the
                // request is sent, and the server result only shows a toast.
                userManager.updateUserInfo(currentUser);
                updateInfoOnServer(app, currentUser);
                infoListener.onInfoSaved();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "sendInfoToServer", ex);
        }
    }

    private void setupToolbar() {
        LayoutInflater inflater = (LayoutInflater) loginActivity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the activity attaches it as its toolbar custom view.
        @SuppressLint("InflateParams")
        View actionBarView = inflater.inflate(R.layout.ab_personal_info, null);
        View actionBar = loginActivity.getToolBar();
        loginActivity.setCustomViewToolBar(actionBarView);
        actionBar.setVisibility(View.GONE);
    }

    private void setupListeners() {
        setupContinueButton();
        setupAvatarClick();
        setupNameField();
        setDateClickListener();
        setupFacebookButton();
        avnoRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the registration screen with request code 1.
                ActivityNavigator.openAvnoForResult(app, loginActivity, 1);
            }
        });
    }

    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        // Opens on the date already shown in dateText; with empty text it opens on a fixed default
        // instant.
        if (dateText.getText().toString().trim().length() > 0) {
            c.setTimeInMillis(TimeUtils.parseDate(dateText.getText().toString().trim()));
        } else {
            c.setTimeInMillis(631152000000L);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Example: if today is in year Y, the earliest date is today's day and month in Y-100 and
        // the latest is 1 January of Y-12.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -100);

        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, -12);
        maxDate.set(Calendar.MONTH, 0);
        maxDate.set(Calendar.DAY_OF_MONTH, 1);

        /* Falls back to "%s" when a date picker string fails with IllegalFormatConversionException */
        ContextWrapper context = new ContextWrapper(getActivity()) {
            // Built on first use and reused, sharing assets, display metrics and configuration
            // with the real resources.
            private Resources cachedResources;

            @Override
            public Resources getResources() {
                Resources resources = super.getResources();
                if (cachedResources == null) {
                    cachedResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                        @NonNull
                        @Override
                        public String getString(int id, Object... formatArgs) throws NotFoundException {
                            try {
                                return super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException e) {
                                LogHelper.logInfo("DatePickerDialogFix", "IllegalFormatConversionException Fixed!", e);
                                // Example: if the template holds "%d" and the arguments don't fit
                                // it, getConversion returns 'd', "%d" becomes "%s", and the text
                                // is formatted again with the configuration locale.
                                String template = super.getString(id);
                                template = template.replaceAll("%" + e.getConversion(), "%s");
                                return String.format(getConfiguration().locale, template, formatArgs);
                            }
                        }
                    };
                }

                return cachedResources;
            }
        };

        datePickerDialog = new DatePickerDialog(context, dateSetListener, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMinDate(minDate.getTimeInMillis());
        datePicker.setMaxDate(maxDate.getTimeInMillis());
        // Re-arms the one-shot guard in dateSetListener for this new dialog.
        dateSetPending = false;
        datePickerDialog.show();
    }

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            LogHelper.logDebug(TAG, "onDateSet");
            // Dismissed before the guard, so any call closes the dialog even when its date is
            // dropped.
            datePickerDialog.dismiss();
            if (!dateSetPending) {
                dateSetPending = true;
            } else {
                return;
            }
            Calendar c = Calendar.getInstance();
            // Month is zero-based as DatePicker gives it; time of day stays at the current time.
            c.set(year, month, day);
            int diff = TimeUtils.getAge(c.getTimeInMillis());
            // An age above 90 years shows a note instead, and dateText keeps its previous value.
            if (diff > 90) {
                showNoteDialog();
            } else {
                // Example: 5 March 1990 arrives as month 2 and is shown as "5/3/1990".
                dateText.setText(day + "/" + (month + 1) + "/" + year);
            }
        }
    };

    private void showNoteDialog() {
        // Empty handler, so the note dialog's button only closes it.
        ViewItemListener viewItemListener = new ViewItemListener() {
            @Override
            public void onViewClick(View view, Object entry, int actionId) {
            }
        };
        String noteTitle = resources.getString(R.string.note_title);
        String close = resources.getString(R.string.close);
        String note = resources.getString(R.string.msg_note_banana);
        PopupManager.getInstance().showAlertDialog(loginActivity, noteTitle, note, close, null, viewItemListener, null, -1);
    }

    private void showAvatarOptions() {
        ArrayList<TextPayload> items = new ArrayList<TextPayload>();
        TextPayload galleryItem = new TextPayload(resources.getString(R.string.select_from_gallery), -1, null,
                112);
        TextPayload captureItem = new TextPayload(resources.getString(R.string.capture_image), -1, null,
                113);
        // Needs a current user; unlike scheduleProfileLoad and saveInfo, there is no null check
        // here.
        UserInfo2 currentUser = userManager.getCurrentUser();
        String avatarPath = currentUser.getAvatarPath();
        if (avatarPath != null && avatarPath.length() > 0) {
            items.add(captureItem);
            items.add(galleryItem);
        } else {
            items.add(captureItem);
            items.add(galleryItem);
        }
        // The tapped item's action id reaches onViewClick on this fragment.
        PopupManager.getInstance().showItemsDialog(loginActivity, null, items, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only clears the gender group's change listener; the result data is not read here.
        sexGroup.setOnCheckedChangeListener(null);
    }

    @Override
    public void onFileDownload(String name, final String date, final int gender) {
        // Posted through handler so the form is updated on the UI thread; handler must still
        // exist, which holds only between onCreateView and onDestroyView.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (date != null && !date.isEmpty()) {
                    dateText.setText(date);
                }
                // Gender 0 selects female; any other value selects male.
                if (gender == 0) {
                    sexGroup.check(R.id.radio_sex_female);
                } else {
                    sexGroup.check(R.id.radio_sex_male);
                }
                if (name != null) {
                    // The name is normalized first, and the cursor is moved to its end.
                    nameEdit.setText(MoneyFormatter.normalizeText(name));
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onFileOpen(String avatarPath) {
        LogHelper.logDebug(TAG, "onCoverChange avatarPath=" + avatarPath);
    }

    @Override
    public void onFileDelete(String filePath) {}

    public void setupContinueButton() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEdit.getText().toString().trim();
                // A -1 from parseDate counts as no valid date, for example when the field is
                // empty.
                long date = TimeUtils.parseDate(dateText.getText().toString());
                // The name is checked first, so an empty name is reported even when the date is
                // also invalid.
                if (!TextUtils.isEmpty(name) && date != -1) {
                    saveInfo(name, date);
                } else if (TextUtils.isEmpty(name)) {
                    loginActivity.showToastOnUiThread(resources.getString(R.string.msg_validate_name), Toast.LENGTH_LONG);
                } else {
                    loginActivity.showToastOnUiThread(resources.getString(R.string.msg_validate_birthday), Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void setupFacebookButton() {
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoListener != null) {
                    infoListener.onFacebookInfoRequested();
                }
            }
        });
    }

    public void setupAvatarClick() {
        avatarCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarOptions();
            }
        });
    }

    public void setupNameField() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears focus and then shows the keyboard explicitly; returning false lets the
                // EditText handle the touch as usual.
                nameEdit.clearFocus();
                KeyboardUtils.showKeyboard(loginActivity, nameEdit);
                return false;
            }
        });
    }

    /**
     * Implemented by the host activity, which handles the actions this fragment can't do itself.
     */
    public interface PersonalInfoListener {
        void onInfoSaved();

        void onSelectFromGallery();

        void onCaptureImage();

        void onFacebookInfoRequested();
    }

    public void loadProfileInfo(UserInfo2 userInfo) {
        UserInfoListener listener = new UserInfoListener() {
            @Override
            public void onSuccess(UserInfo2 info) {
                // Both callbacks dismiss the progress shown by scheduleProfileLoad.
                loginActivity.dismissProgress();
                // The avatar is drawn only when the locally stored user has an avatar path.
                if (!TextUtils.isEmpty(userManager.getCurrentUser().getAvatarPath()))
                    app.getCallManager().setMyAvatar(avatarCircle, contactAvatarText, defaultAvatarText, info, null);

                String date = "";
                // A birthday of zero or less clears the date text.
                if (info.getBirthday() > 0) {
                    date = TimeUtils.formatDate(info.getBirthday());
                }
                dateText.setText(date);
                if (info.getGender() == 1) {
                    sexGroup.check(R.id.radio_sex_male);
                } else {
                    sexGroup.check(R.id.radio_sex_female);
                }
                // The name is filled only when the field is empty, so text typed or set by
                // onFileDownload during the delay is kept.
                if (info.getName() != null && nameEdit.getText().toString().length() <= 0) {
                    nameEdit.setText(info.getName());
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                }
                // The AVNO block is refreshed only while the activity is not finishing.
                if (!loginActivity.isFinishing()) {
                    AvnoViewHelper.showAvnoInfo(app,
                            loginActivity,
                            avnoLayout,
                            avnoUnderline,
                            avnoLabel,
                            avnoValue,
                            avnoRegister);
                }
            }

            @Override
            public void onError(int errorCode) {
                loginActivity.dismissProgress();
            }
        };

        UserInfoApi api = UserInfoApi.getInstance(app);
        api.getUserInfo(userInfo, listener);
    }

    /**
     * The result only shows a toast; saveInfo has already told the host the info was saved.
     */
    public void updateInfoOnServer(ApplicationController app, UserInfo2 currentUser) {
        UserInfoListener listener = new UserInfoListener() {
            @Override
            public void onSuccess(UserInfo2 info) {
                loginActivity.showToastOnUi(R.string.update_info_ok);
            }

            @Override
            public void onError(int errorCode) {
                LogHelper.logDebug(TAG, "onError: " + errorCode);
                loginActivity.showToastOnUi(R.string.update_infor_fail);
            }
        };
        UserInfoApi api = UserInfoApi.getInstance(app);
        api.setUserInfo(currentUser, listener);
    }
}
