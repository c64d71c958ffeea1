/*
 * Edits the signed-in user's profile: name, gender, birthday, avatar, and photos of the front and
 * back of an ID card. The hosting context must be a ProfileActivity that also implements
 * SettingsListener. onCreateView binds views, wires listeners and fills the form from the
 * UserSession's UserInfo2, first fetching from the server when the stored name is empty or the
 * account is anonymous. onResume redraws the ID-card section and registers the fragment with
 * EventDispatcher, and onStop unregisters it. Photo taps record pendingImageType and hand camera
 * or gallery work to the SettingsListener, while uploadCardImage and updateCover are public entry
 * points for the chosen files. Submitting writes the form into the session's UserInfo2 and sends
 * it through UserInfoApi; after a save the fragment closes, or onResume closes it when instance
 * state was already saved.
 */
package app.fragments;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.message.MediaUploader;
import app.message.UserSession;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.chat.room.UserInfoApi;

import app.util3.LogHelper;

import app.callbacks.FileListener;
import app.callbacks.SettingsListener;
import app.callbacks.ToggleState;
import app.callbacks.ViewItemListener;

import app.dialog.BottomSheetMenuDialog;
import app.dialog.ResultCallback;

import app.helper.ActivityNavigator;
import app.helper.AvnoManager;
import app.helper.DomainConfig;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import com.bruce.pickerview.popwindow.DatePickerPopWin;

/**
 * Of the ViewItemListener and FileListener callbacks, only onFileDownload and onFileDelete change
 * the screen; onViewClick and onFileOpen just log.
 */
public class PersonalInfoFragment extends Fragment implements ViewItemListener, FileListener {
    private static final String TAG = "PersonalInfoFragment";
    private TextView tvMale;
    private TextView tvFemale;
    private Button btnContinue;
    private View rootView;
    private View avnoLayout;
    private View avnoUnderline;
    private TextView tvAvnoLabel;
    private TextView tvAvnoValue;
    private RoundTextView btnAvnoRegister;
    private View viewIdentifyCard;
    private LinearLayout llImgIdCard;
    private ImageView imgDeleteFront;
    private ImageView imgDeleteBack;
    private ImageView imgFrontCard;
    private ImageView imgBackCard;
    private ProgressLoading progressUploadFront;
    private ProgressLoading progressUploadBack;
    private View holderNotUploadFront;
    private View holderNotUploadBack;
    // 0 = avatar, 3 = front of the ID card, 4 = back of the ID card
    private int pendingImageType = 0;
    private MediaUploader mediaUploader;
    /**
     * Set in onSaveInstanceState and cleared at the end of onResume. While it is true, a finished
     * save sets pendingClose instead of committing a fragment transaction.
     */
    private boolean stateSaved = false;
    private boolean pendingClose = false;
    /**
     * True only when created through newInstanceForLogin with true. It must be read before
     * bindViews, which uses it to choose the title and back-button visibility.
     */
    private boolean fromLogin;
    private String avatarUrl;
    /**
     * Width in pixels shared by both card images and both placeholders, computed once in
     * resizeCardImages.
     */
    int cardWidth;
    /**
     * Only refreshIdCards reads or writes these two paths. There they are overwritten with the
     * session user's card paths, which are relative to the file domain.
     */
    String frontCardPath;
    String backCardPath;
    private ProfileActivity activity;
    private SettingsListener settingListener;
    private Resources res;
    /**
     * Non-null only between onResume and onStop; onFileDownload and onFileDelete post their UI
     * work through it.
     */
    private Handler handler;
    private ApplicationController app;
    private UserSession userSession;
    private View fakeActionBar;
    private TextView tvTitle;
    private ImageView btnBack;
    private ImageView btnOption;
    private FrameLayout avatarFrame;
    private LinearLayout llAvatar;
    private RoundedImageView imgAvatar;
    private EditText edtName;
    private TextView tvBirthday;
    private TextView tvAvatarText;
    private TextView tvAvatarDefault;
    private RelativeLayout rlDate;
    private RadioGroup groupSex;
    private final String filterChars = "\\\"{}";
    /**
     * Rejects an insertion only when the whole inserted text is a substring of the four characters
     * backslash, quote and braces. Typing "{" is dropped with a toast, pasting "{}" is dropped
     * silently, and pasting "a{" is kept because "a{" is not a substring.
     */
    private final InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned spanned, int dstart, int dend) {
            if (src != null && "\\\"{}".contains("" + src)) {
                if ("{".equals(src.toString()) || "}".equals(src.toString()) || "\"".equals(src.toString()) || "\\".equals(src.toString())) {
                    // The toast fires only for a single rejected character; multi-character
                    // matches are dropped without a message.
                    PersonalInfoFragment.this.activity.showToastOnUi(R.string.name_filter);
                }
                // Returning an empty string replaces the insertion with nothing, while returning
                // null below keeps the source text unchanged, as the InputFilter contract defines.
                return "";
            }
            return null;
        }
    };
    /**
     * Caps the name at 40 characters. It runs before nameFilter because bindViews puts it first in
     * the filter array.
     */
    private final InputFilter lengthFilter = new InputFilter.LengthFilter(40);
    /**
     * Set in onCreateView before the server fetch and cleared in both fetch outcomes. While it is
     * true, refreshIdCards keeps the whole ID-card section hidden.
     */
    private boolean loadingFromServer;

    /**
     * Result hook for MediaUploader.uploadAvnoImage. On success, link is the card image path that
     * the fragment later prefixes with the file domain.
     */
    public interface UploadCallback {
        void onUploadError(int errorCode, String message);

        void onUploadSuccess(String link);
    }

    private void showPhotoSourceDialog() {
        ArrayList<TextPayload> arrayList = new ArrayList<>();
        // The last constructor argument is the item id that comes back in onResult, and it selects
        // the branch there.
        arrayList.add(new TextPayload(this.res.getString(R.string.camera), R.drawable.ic_camera_profile_v5, null, 113));
        arrayList.add(new TextPayload(this.res.getString(R.string.select_from_gallery), R.drawable.ic_library_image_v5, null, 112));
        // Whichever item is chosen, the current pendingImageType (0, 3 or 4) goes to the host, so
        // the caller must set that field before opening the dialog.
        new BottomSheetMenuDialog(this.activity, true).setItems(arrayList).setListener(new ResultCallback() {
            @Override
            public void onResult(int id, Object value) {
                // 112 = gallery, 113 = camera
                if (id != 112) {
                    // Any id other than 112 or 113, or a missing listener, closes the menu with no
                    // further action.
                    if (id == 113 && PersonalInfoFragment.this.settingListener != null) {
                        PersonalInfoFragment.this.settingListener.onCaptureImage(PersonalInfoFragment.this.pendingImageType);
                        return;
                    }
                    return;
                }
                if (PersonalInfoFragment.this.settingListener != null) {
                    // The gallery path reuses onPageChanged, with the image type as the argument.
                    PersonalInfoFragment.this.settingListener.onPageChanged(PersonalInfoFragment.this.pendingImageType);
                }
            }
        }).show();
    }

    /**
     * The placeholder is made INVISIBLE rather than GONE so it keeps its space in the layout.
     */
    private void showBackCardState(boolean showPlaceholder) {
        // true shows the empty placeholder and hides both the picture and its delete icon; false
        // does the reverse.
        if (showPlaceholder) {
            this.holderNotUploadBack.setVisibility(View.VISIBLE);
            this.imgBackCard.setVisibility(View.GONE);
            this.imgDeleteBack.setVisibility(View.GONE);
        } else {
            this.holderNotUploadBack.setVisibility(View.INVISIBLE);
            this.imgBackCard.setVisibility(View.VISIBLE);
            this.imgDeleteBack.setVisibility(View.VISIBLE);
        }
        // Only the back-card variant forces a redraw of the delete icon and placeholder after the
        // visibility change.
        this.imgDeleteBack.invalidate();
        this.holderNotUploadBack.invalidate();
    }

    /**
     * Front-card counterpart of showBackCardState with the same visibility rules, but without the
     * explicit invalidate calls.
     */
    private void showFrontCardState(boolean showPlaceholder) {
        if (showPlaceholder) {
            this.holderNotUploadFront.setVisibility(View.VISIBLE);
            this.imgFrontCard.setVisibility(View.GONE);
            this.imgDeleteFront.setVisibility(View.GONE);
        } else {
            this.holderNotUploadFront.setVisibility(View.INVISIBLE);
            this.imgFrontCard.setVisibility(View.VISIBLE);
            this.imgDeleteFront.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 selects female, and every other value selects male. saveUserInfo later reads the gender
     * back from these selected flags instead of keeping a separate field.
     */
    private void selectGender(int sex) {
        if (sex == 0) {
            this.tvMale.setSelected(false);
            this.tvFemale.setSelected(true);
            this.tvFemale.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
            this.tvMale.setTextColor(this.activity.getResources().getColor(R.color.v5_text));
            return;
        }
        this.tvMale.setSelected(true);
        this.tvFemale.setSelected(false);
        this.tvMale.setTextColor(this.activity.getResources().getColor(R.color.colorWhite));
        this.tvFemale.setTextColor(this.activity.getResources().getColor(R.color.v5_text));
    }

    private void refreshIdCards() {
        // While the profile is still being fetched, the section stays hidden.
        // loadProfileFromServer clears the flag and calls this method again when the fetch ends.
        if (this.loadingFromServer) {
            this.viewIdentifyCard.setVisibility(View.GONE);
            return;
        }
        UserInfo2 currentUserInfo = this.userSession.getUserInfo();
        if (currentUserInfo != null) {
            // Verified card with a known number: the stored images are shown and the method
            // returns. It does not change viewIdentifyCard's own visibility.
            if (this.userSession.isIdCardVerified() && !TextUtils.isEmpty(currentUserInfo.getIdCardNumber())) {
                this.llImgIdCard.setVisibility(View.VISIBLE);
                String img = this.userSession.getUserInfo().getIdCardFront();
                String back = this.userSession.getUserInfo().getIdCardBack();
                LogHelper.logVerbose(TAG, "img: " + img + " back: " + back);
                if (!TextUtils.isEmpty(img)) {
                    this.holderNotUploadFront.setVisibility(View.INVISIBLE);
                    // The image URL is the file domain followed by the stored relative path. An
                    // empty path shows the placeholder and leaves the ImageView untouched.
                    Glide.with(this.app).load(DomainConfig.getInstance(this.app).getFileDomainV1() + img).into(this.imgFrontCard);
                } else {
                    this.holderNotUploadFront.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(back)) {
                    this.holderNotUploadBack.setVisibility(View.INVISIBLE);
                    Glide.with(this.app).load(DomainConfig.getInstance(this.app).getFileDomainV1() + back).into(this.imgBackCard);
                    // Both outcomes of the back-card check return, so the unverified branch below
                    // never runs for a verified card.
                    return;
                } else {
                    this.holderNotUploadBack.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // The section becomes visible only when the remote setting equals the string "1";
            // otherwise it keeps its current visibility, which is GONE from bindViews.
            if ("1".equals(this.app.getSettingsManager().getConfig("upload.idcard.enable"))) {
                this.viewIdentifyCard.setVisibility(View.VISIBLE);
            }
            this.llImgIdCard.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.frontCardPath)) {
                this.holderNotUploadFront.setVisibility(View.INVISIBLE);
            } else {
                this.holderNotUploadFront.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(this.backCardPath)) {
                this.holderNotUploadBack.setVisibility(View.INVISIBLE);
            } else {
                this.holderNotUploadBack.setVisibility(View.VISIBLE);
            }
            // The fields follow the session on every refresh, so a card removed by deleteCardImage
            // (an empty path) shows its placeholder on the next resume.
            this.frontCardPath = currentUserInfo.getIdCardFront();
            this.backCardPath = currentUserInfo.getIdCardBack();
            LogHelper.logVerbose(TAG, "img: " + this.frontCardPath + " back: " + this.backCardPath);
            if (!TextUtils.isEmpty(this.frontCardPath)) {
                this.holderNotUploadFront.setVisibility(View.INVISIBLE);
                Glide.with(this.app).load(DomainConfig.getInstance(this.app).getFileDomainV1() + this.frontCardPath).into(this.imgFrontCard);
            } else {
                this.holderNotUploadFront.setVisibility(View.VISIBLE);
                // Forces a new layout pass after the placeholder reappears, because the card row's
                // measured size can change.
                this.llImgIdCard.requestLayout();
            }
            if (!TextUtils.isEmpty(this.backCardPath)) {
                this.holderNotUploadBack.setVisibility(View.INVISIBLE);
                Glide.with(this.app).load(DomainConfig.getInstance(this.app).getFileDomainV1() + this.backCardPath).into(this.imgBackCard);
            } else {
                this.holderNotUploadBack.setVisibility(View.VISIBLE);
                this.llImgIdCard.requestLayout();
            }
        }
    }

    private void loadUserInfo() {
        // Fills the form from the session only; nothing happens when there is no user info, and
        // the fields keep whatever they held.
        UserInfo2 ui = this.userSession.getUserInfo();
        if (ui != null) {
            String userName = ui.getName();
            int gender = ui.getGender();
            if (userName != null && userName.length() > 0) {
                this.edtName.setText(userName);
                // Places the cursor after the last character of the restored name.
                this.edtName.setSelection(this.edtName.getText().toString().length());
            } else {
                this.edtName.setText("");
            }
            // Only gender 1 means male, so an unset or unknown gender shows as female.
            if (gender == 1) {
                selectGender(1);
            } else {
                selectGender(0);
            }
            if (!TextUtils.isEmpty(ui.getBirthdayString())) {
                String date = TimeUtils.formatDateString(ui.getBirthdayString());
                this.tvBirthday.setText(date);
            } else if (ui.getBirthday() != -1) {
                this.tvBirthday.setText(TimeUtils.formatDate(ui.getBirthday()));
                // Also writes the derived birthday text back into the session object, not just
                // onto the screen.
                ui.setBirthdayText(TimeUtils.formatBirthdayText(ui.getBirthday()));
            }
            if (!TextUtils.isEmpty(ui.getAvatar())) {
                // The avatar view is refreshed only when a path exists, so an empty avatar leaves
                // the current image.
                this.app.getCallManager().setMyAvatar(this.imgAvatar, this.tvAvatarText, this.tvAvatarDefault, ui, null);
            }
        }
    }

    /**
     * Must run after onAttach, since it reads activity and res, and after fromLogin is set. The
     * inflater parameter is not used.
     */
    private void bindViews(View view, LayoutInflater inflater) {
        this.fakeActionBar = view.findViewById(R.id.layout_fake_actionbar_info);
        this.fakeActionBar.setVisibility(View.VISIBLE);
        this.tvTitle = (TextView) this.fakeActionBar.findViewById(R.id.txtTitleToolbar);
        this.btnBack = (ImageView) this.fakeActionBar.findViewById(R.id.icBackToolbar);
        this.btnOption = (ImageView) this.fakeActionBar.findViewById(R.id.icOption);
        this.btnOption.setVisibility(View.INVISIBLE);
        this.avatarFrame = (FrameLayout) view.findViewById(R.id.profile_avatar_frame);
        this.llAvatar = (LinearLayout) view.findViewById(R.id.ll_avatar);
        this.imgAvatar = (RoundedImageView) view.findViewById(R.id.profile_avatar_circle);
        this.tvAvatarText = (TextView) view.findViewById(R.id.contact_avatar_text);
        this.tvAvatarDefault = (TextView) view.findViewById(R.id.text_avatar_default);
        this.edtName = (EditText) view.findViewById(R.id.edit_name);
        this.tvBirthday = (TextView) view.findViewById(R.id.tv_date);
        this.rlDate = (RelativeLayout) view.findViewById(R.id.rl_date);
        this.groupSex = (RadioGroup) view.findViewById(R.id.group_sex);
        this.btnContinue = (Button) view.findViewById(R.id.btn_continue);
        this.avnoLayout = view.findViewById(R.id.info_avno_layout);
        this.avnoUnderline = view.findViewById(R.id.info_avno_underline);
        this.tvAvnoLabel = (TextView) view.findViewById(R.id.info_avno_label);
        this.tvAvnoValue = (TextView) view.findViewById(R.id.info_avno_value);
        this.btnAvnoRegister = (RoundTextView) view.findViewById(R.id.info_avno_register);
        this.tvMale = (TextView) view.findViewById(R.id.tv_male);
        this.tvFemale = (TextView) view.findViewById(R.id.tv_female);
        // In the login flow the back button is hidden so the user cannot leave without submitting.
        if (this.fromLogin) {
            this.btnBack.setVisibility(View.INVISIBLE);
            this.tvTitle.setText(this.res.getString(R.string.personal_information));
        } else {
            // Outside login, the back button is hidden only while the host forces an ID-card
            // upload.
            if (this.activity.isForceUpIdCard()) {
                this.btnBack.setVisibility(View.INVISIBLE);
            } else {
                this.btnBack.setVisibility(View.VISIBLE);
            }
            this.tvTitle.setText(this.res.getString(R.string.setting_pro_update));
        }
        this.btnContinue.setEnabled(true);
        this.edtName.setFilters(new InputFilter[]{this.lengthFilter, this.nameFilter});
        // Lets taps outside text fields dismiss the keyboard for the whole inflated view.
        KeyboardUtils.setupHideKeyboard(view, this.activity);
        this.viewIdentifyCard = view.findViewById(R.id.view_identify_card);
        this.llImgIdCard = (LinearLayout) view.findViewById(R.id.llImgIDCard);
        this.imgDeleteBack = (ImageView) view.findViewById(R.id.img_delete_back);
        this.imgDeleteFront = (ImageView) view.findViewById(R.id.img_delete_front);
        this.imgBackCard = (ImageView) view.findViewById(R.id.img_back_card);
        this.imgFrontCard = (ImageView) view.findViewById(R.id.img_front_card);
        this.progressUploadBack = (ProgressLoading) view.findViewById(R.id.progress_upload_back);
        this.progressUploadFront = (ProgressLoading) view.findViewById(R.id.progress_upload_front);
        this.holderNotUploadBack = view.findViewById(R.id.holder_not_upload_back);
        this.holderNotUploadFront = view.findViewById(R.id.holder_not_upload_front);
        // Must come after the card views are looked up above, because it reads and rewrites their
        // layout params.
        resizeCardImages();
        // The card section starts hidden, and only refreshIdCards changes this view's visibility.
        this.viewIdentifyCard.setVisibility(View.GONE);
        // The selected state only changes the button's drawable; enabling is controlled separately
        // by setSubmitEnabled.
        this.btnContinue.setSelected(true);
    }

    private void closeFragment() {
        // commit() throws IllegalStateException after onSaveInstanceState, which is why
        // updateProfile and onResume check stateSaved first.
        this.activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void resizeCardImages() {
        int screenSide = this.app.getScreenShortSide();
        // Integer math gives 45% of the screen's short side. For example, a short side of 1080
        // gives 1080 * 9 = 9720, and 9720 / 20 = 486.
        this.cardWidth = (screenSide * 9) / 20;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.imgFrontCard.getLayoutParams();
        lp.width = this.cardWidth;
        // Card images use an 8:5 ratio, so a width of 486 gives round(486 / 8 * 5) = round(303.75)
        // = 304. The cast requires the view's parent to be a RelativeLayout.
        lp.height = Math.round((lp.width / 8.0f) * 5.0f);
        this.imgFrontCard.setLayoutParams(lp);
        LogHelper.logVerbose(TAG, "width: " + lp.width + " height: " + lp.height);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) this.imgBackCard.getLayoutParams();
        lp2.width = this.cardWidth;
        lp2.height = Math.round((lp2.width / 8.0f) * 5.0f);
        this.imgBackCard.setLayoutParams(lp2);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) this.holderNotUploadFront.getLayoutParams();
        lp3.width = this.cardWidth;
        // Placeholders use a 7:5 ratio and are taller than the images: 486 gives round(347.14) =
        // 347.
        lp3.height = Math.round((lp3.width / 7.0f) * 5.0f);
        this.holderNotUploadFront.setLayoutParams(lp3);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) this.holderNotUploadBack.getLayoutParams();
        lp4.width = this.cardWidth;
        lp4.height = Math.round((lp4.width / 7.0f) * 5.0f);
        this.holderNotUploadBack.setLayoutParams(lp4);
        LogHelper.logVerbose(TAG, "width: " + lp4.width + " height: " + lp4.height);
    }

    /**
     * The "url" argument is read in onActivityCreated and, when non-empty, shown as the avatar.
     * This path leaves fromLogin false.
     */
    public static PersonalInfoFragment newInstance(String url) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        Bundle arg = new Bundle();
        arg.putString("url", url);
        fragment.setArguments(arg);
        return fragment;
    }

    public static PersonalInfoFragment newInstanceForLogin(boolean isRecover) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        Bundle args = new Bundle();
        // The key is LoginActivity's simple class name, the same key onCreateView reads into
        // fromLogin.
        args.putBoolean(LoginActivity.class.getSimpleName(), isRecover);
        fragment.setArguments(args);
        return fragment;
    }

    private void deleteCardImage(final boolean isFront) {
        // The progress dialog stays up until AvnoManager reports success or failure.
        this.activity.showProgress("", R.string.loading);
        AvnoManager.getInstance(this.app).removeIdentifyCard(isFront, new AvnoManager.RemoveIdentityCallback() {
            @Override
            public void succeed() {
                PersonalInfoFragment.this.activity.dismissProgress();
                if (isFront) {
                    // Clears only the session copy of the path. The images on the server and in
                    // the ImageView are handled by AvnoManager and showFrontCardState
                    // respectively.
                    PersonalInfoFragment.this.userSession.setIdCardFront("");
                    // The placeholder is restored 100 ms after success, posted on the placeholder view.
                    // The session path is cleared immediately, so a refresh before then already
                    // sees no front image.
                    PersonalInfoFragment.this.holderNotUploadFront.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PersonalInfoFragment.this.showFrontCardState(true);
                        }
                    }, 100L);
                } else {
                    PersonalInfoFragment.this.userSession.setIdCardBack("");
                    PersonalInfoFragment.this.holderNotUploadBack.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PersonalInfoFragment.this.showBackCardState(true);
                        }
                    }, 100L);
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                PersonalInfoFragment.this.activity.dismissProgress();
                // On failure, the session path and the card view are left unchanged.
                PersonalInfoFragment.this.activity.showToastAlert(errorMessage);
            }
        });
    }

    /**
     * birthday is in epoch milliseconds, as produced by TimeUtils.parseDateToMillis in the submit
     * listener.
     */
    private void saveUserInfo(String name, long birthday) {
        final String error = this.res.getString(R.string.error);
        // Without a connection, a dialog is shown and nothing is saved, changed or closed.
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            final String errorMessage = this.res.getString(R.string.error_internet_disconnect);
            this.activity.showDialogMessage(errorMessage, error);
            return;
        }
        this.activity.showProgress("", R.string.processing);
        // The form values are written into the session's own UserInfo2 object before the server
        // call, so the session shows them even if the update fails.
        UserInfo2 currentUser = this.userSession.getUserInfo();
        if (currentUser != null) {
            // Male only when the male tab is selected and the female tab is not; any other
            // combination saves 0.
            boolean isMale = this.tvMale.isSelected() && !this.tvFemale.isSelected();
            int gender = isMale ? 1 : 0;
            currentUser.setName(name);
            currentUser.setGender(gender);
            // The birthday is stored as a decimal millisecond string, which loadUserInfo prefers
            // over the numeric birthday.
            currentUser.setBirthdayString(String.valueOf(birthday));
            currentUser.setBirthdayText(TimeUtils.formatBirthdayText(birthday));
            updateProfile(currentUser);
        } else {
            this.activity.dismissProgress();
        }
        // The avatar change runs whether or not the profile update succeeds, and only when the
        // host has a pending avatar path.
        if (this.activity.isAvatarEditing() && !TextUtils.isEmpty(this.activity.getAvatarPath())) {
            this.activity.setAvatarEditing(false);
            this.userSession.changeAvatar(this.activity.getAvatarPath());
        }
        // This branch runs right after the request is sent, without waiting for updateProfile's
        // result.
        if (this.fromLogin) {
            if (this.userSession.isAnonymous()) {
                this.activity.finish();
                this.userSession.setAnonymous(false);
                EventDispatcher.getInstance().notifyAnonymousLogin();
            } else {
                // Can throw a NullPointerException after onDetach, because the listener is cleared
                // there.
                this.settingListener.onInfoSaved();
            }
        }
    }

    private void setBackButtonListener() {
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoFragment.this.activity.onBackPressed();
            }
        });
    }

    private void setBirthdayListener() {
        this.rlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoFragment.this.showBirthdayPicker();
            }
        });
    }

    private void setCardListeners() {
        this.imgDeleteFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.logVerbose(PersonalInfoFragment.TAG, "delete front card");
                PersonalInfoFragment.this.deleteCardImage(true);
            }
        });
        this.imgDeleteBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.logVerbose(PersonalInfoFragment.TAG, "delete back card");
                PersonalInfoFragment.this.deleteCardImage(false);
            }
        });
        this.imgFrontCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoFragment.this.pendingImageType = 3;
                PersonalInfoFragment.this.showPhotoSourceDialog();
            }
        });
        this.imgBackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoFragment.this.pendingImageType = 4;
                PersonalInfoFragment.this.showPhotoSourceDialog();
            }
        });
        this.holderNotUploadFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoFragment.this.pendingImageType = 3;
                PersonalInfoFragment.this.showPhotoSourceDialog();
            }
        });
        this.holderNotUploadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoFragment.this.pendingImageType = 4;
                PersonalInfoFragment.this.showPhotoSourceDialog();
            }
        });
    }

    private void setupListeners() {
        setBackButtonListener();
        setSubmitListener();
        setAvatarListener();
        setNameListeners();
        setBirthdayListener();
        setupPlaceholder();
        setupReserved();
        this.btnAvnoRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 identifies this launch in the host's activity result.
                ActivityNavigator.openAvnoForResult(PersonalInfoFragment.this.app, PersonalInfoFragment.this.activity, 1);
            }
        });
        setCardListeners();
        // Tapping a tab only changes selection; nothing is saved until submit.
        this.tvMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalInfoFragment.this.selectGender(1);
            }
        });
        this.tvFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalInfoFragment.this.selectGender(0);
            }
        });
    }

    private void setupReserved() {
    }

    /**
     * Sends userInfo2 asynchronously. The callbacks touch activity and views, so they assume the
     * fragment is still attached.
     */
    private void updateProfile(UserInfo2 userInfo2) {
        UserInfoApi.UserInfoListener listener = new UserInfoApi.UserInfoListener() {
            @Override
            public void onError(int code) {
                LogHelper.logDebug(PersonalInfoFragment.TAG, "onError: " + code);
                PersonalInfoFragment.this.activity.dismissProgress();
                PersonalInfoFragment.this.activity.showToastOnUi(R.string.update_infor_fail);
            }

            @Override
            public void onSuccess(UserInfo2 userInfo) {
                PersonalInfoFragment.this.activity.dismissProgress();
                PersonalInfoFragment.this.activity.showToastOnUi(R.string.update_info_ok);
                if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                    PersonalInfoFragment.this.app.getCallManager().setMyAvatar(PersonalInfoFragment.this.imgAvatar, PersonalInfoFragment.this.tvAvatarText, PersonalInfoFragment.this.tvAvatarDefault, userInfo, null);
                }
                // after onSaveInstanceState the fragment cannot be closed yet; onResume does it
                if (PersonalInfoFragment.this.stateSaved) {
                    // The close is deferred, and onResume performs it the next time the fragment
                    // resumes.
                    PersonalInfoFragment.this.pendingClose = true;
                } else if (PersonalInfoFragment.this.settingListener != null) {
                    // With a host listener, the host closes the screen through onToggleSetting;
                    // the fragment removes itself only when no listener is set.
                    PersonalInfoFragment.this.settingListener.onToggleSetting(true);
                } else {
                    PersonalInfoFragment.this.closeFragment();
                }
                // Posted on every successful save, including when the close is deferred.
                EventBus.getDefault().post(new ToggleState(true));
            }
        };
        // The listener is the only way out of the progress dialog opened in saveUserInfo.
        UserInfoApi.getInstance(this.app).setUserInfo(userInfo2, listener);
    }

    private void showBirthdayPicker() {
        // An empty date field falls back to a fixed default timestamp, so the picker always opens
        // on some date.
        String defaultDateTime = TextUtils.isEmpty(this.tvBirthday.getText().toString()) ? TimeUtils.formatDate(631152000000L) : this.tvBirthday.getText().toString();
        // Calendar field 1 is Calendar.YEAR. The picker allows from 100 years ago up to 12 years
        // ago, which is 89 selectable years.
        int currentYear = Calendar.getInstance().get(1);
        new DatePickerPopWin.Builder(this.activity, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int dayOfMonth, String fullDate) {
                // Only the displayed text changes here; it is parsed into milliseconds only when
                // the user submits.
                PersonalInfoFragment.this.tvBirthday.setText(fullDate);
            }
        }).textConfirm("CONFIRM").textCancel("CANCEL").btnTextSize(16).viewTextSize(25).colorCancel(Color.parseColor("#999999")).colorConfirm(Color.parseColor("#009900")).minYear(currentYear - 100).maxYear(currentYear - 12).dateChose(defaultDateTime).build().showPopWin(this.activity);
    }

    /**
     * imageType 3 uploads the front of the card, and any other value, not only 4, uploads the
     * back.
     */
    public void uploadCardImage(String filePath, final int imageType) {
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            this.activity.showToastOnUi(R.string.no_connectivity);
        } else if (imageType == 3) {
            this.progressUploadFront.setVisibility(View.VISIBLE);
            this.mediaUploader.uploadAvnoImage(filePath, true, new UploadCallback() {
                @Override
                public void onUploadSuccess(String id) {
                    // Appending the current time makes each upload's URL unique, so Glide, which
                    // caches by URL, loads the new image instead of an old cached one. The suffix
                    // is also kept in the session path.
                    String link = id + "?t=" + System.currentTimeMillis();
                    LogHelper.logVerbose(PersonalInfoFragment.TAG, "newlink: " + link);
                    PersonalInfoFragment.this.progressUploadFront.setVisibility(View.GONE);
                    PersonalInfoFragment.this.showFrontCardState(false);
                    Glide.with(PersonalInfoFragment.this.app).load(DomainConfig.getInstance(PersonalInfoFragment.this.app).getFileDomainV1() + link).into(PersonalInfoFragment.this.imgFrontCard);
                    // The session keeps the path with the suffix, and refreshIdCards later loads
                    // from it.
                    PersonalInfoFragment.this.userSession.setIdCardFront(link);
                    // the server reads the card's number off it: the account's user info brings it
                    UserInfoApi.getInstance(PersonalInfoFragment.this.app).getUserInfo(PersonalInfoFragment.this.userSession.getUserInfo(), null);
                }

                @Override
                public void onUploadError(int code, String message) {
                    PersonalInfoFragment.this.activity.showToastAlert(message);
                    PersonalInfoFragment.this.progressUploadFront.setVisibility(View.GONE);
                }
            });
        } else {
            // Back-card upload, mirroring the front branch but with the back's spinner, view and
            // session field.
            this.progressUploadBack.setVisibility(View.VISIBLE);
            this.mediaUploader.uploadAvnoImage(filePath, false, new UploadCallback() {
                @Override
                public void onUploadSuccess(String id) {
                    String link = id + "?t=" + System.currentTimeMillis();
                    LogHelper.logVerbose(PersonalInfoFragment.TAG, "newlink: " + link);
                    PersonalInfoFragment.this.progressUploadBack.setVisibility(View.GONE);
                    PersonalInfoFragment.this.showBackCardState(false);
                    Glide.with(PersonalInfoFragment.this.app).load(DomainConfig.getInstance(PersonalInfoFragment.this.app).getFileDomainV1() + link).into(PersonalInfoFragment.this.imgBackCard);
                    PersonalInfoFragment.this.userSession.setIdCardBack(link);
                    // and its issue date
                    UserInfoApi.getInstance(PersonalInfoFragment.this.app).getUserInfo(PersonalInfoFragment.this.userSession.getUserInfo(), null);
                }

                @Override
                public void onUploadError(int code, String message) {
                    PersonalInfoFragment.this.activity.showToastAlert(message);
                    PersonalInfoFragment.this.progressUploadBack.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onFileDownload(final String fullName, final String birthday, final int gender) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fullName != null && !fullName.isEmpty()) {
                    // The name is normalized before it is shown; the birthday text below is shown
                    // as received.
                    PersonalInfoFragment.this.edtName.setText(MoneyFormatter.normalizeText(fullName));
                    PersonalInfoFragment.this.edtName.setSelection(PersonalInfoFragment.this.edtName.getText().toString().length());
                }
                if (birthday != null && !birthday.isEmpty()) {
                    PersonalInfoFragment.this.tvBirthday.setText(birthday);
                }
                // Here 0 selects female and any other value male, the same mapping as
                // selectGender.
                if (gender == 0) {
                    PersonalInfoFragment.this.selectGender(0);
                } else {
                    PersonalInfoFragment.this.selectGender(1);
                }
                LogHelper.logDebug(PersonalInfoFragment.TAG, "onRequestFacebookChange name: " + fullName + " birthday: " + birthday + " gender: " + gender);
            }
        });
    }

    @Override
    public void onFileOpen(String filePath) {
        LogHelper.logDebug(TAG, "onCoverChange=" + filePath);
    }

    /**
     * Draws the avatar from a local path through the call manager. Nothing happens when the
     * session has no user.
     */
    public void updateCover(String path) {
        UserInfo2 currentUser = this.userSession.getUserInfo();
        if (currentUser != null) {
            this.app.getCallManager().setMyAvatar(this.imgAvatar, this.tvAvatarText, this.tvAvatarDefault, currentUser, path);
        }
    }

    /**
     * Shows a blocking progress dialog. Both outcomes dismiss it, clear loadingFromServer and
     * redraw the card section.
     */
    public void loadProfileFromServer(UserInfo2 currentUser) {
        this.activity.showProgress("", R.string.loading);
        UserInfoApi.UserInfoListener listener = new UserInfoApi.UserInfoListener() {
            @Override
            public void onError(int code) {
                PersonalInfoFragment.this.activity.dismissProgress();
                // The flag must be cleared before refreshIdCards, or the section would stay
                // hidden.
                PersonalInfoFragment.this.loadingFromServer = false;
                PersonalInfoFragment.this.refreshIdCards();
            }

            @Override
            public void onSuccess(UserInfo2 userInfo) {
                PersonalInfoFragment.this.activity.dismissProgress();
                PersonalInfoFragment.this.app.getCallManager().setMyAvatar(PersonalInfoFragment.this.imgAvatar, PersonalInfoFragment.this.tvAvatarText, PersonalInfoFragment.this.tvAvatarDefault, userInfo, null);
                // Refills the form from the session after the fetch, so any edits typed during
                // loading are replaced.
                PersonalInfoFragment.this.loadUserInfo();
                PersonalInfoFragment.this.loadingFromServer = false;
                PersonalInfoFragment.this.refreshIdCards();
            }
        };
        UserInfoApi.getInstance(this.app).getUserInfo(currentUser, listener);
    }

    @Override
    public void onViewClick(View view, Object item, int action) {
        LogHelper.logDebug(TAG, "onIconClickListener: " + action);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only fragments made by newInstance carry "url"; a null or empty value leaves the avatar
        // as loadUserInfo set it.
        if (getArguments() != null) {
            this.avatarUrl = getArguments().getString("url");
            if (this.avatarUrl != null && !this.avatarUrl.isEmpty()) {
                updateCover(this.avatarUrl);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ProfileActivity. Any other context fails this cast before the
        // SettingsListener check below.
        this.activity = (ProfileActivity) context;
        this.app = (ApplicationController) this.activity.getApplicationContext();
        this.userSession = this.app.getAccountManager();
        this.res = this.activity.getResources();
        // A new uploader is created on every attach and is used by uploadCardImage.
        this.mediaUploader = new MediaUploader(this.app);
        try {
            // A host that does not implement SettingsListener makes attach fail with a clearer
            // message.
            this.settingListener = (SettingsListener) context;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString() + " must implement OnFragmentSettingListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_personal_info, container, false);
        // swallow clicks so they do not reach views below the fragment
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (getArguments() != null) {
            // Arguments take priority over saved state. newInstance passes no such key, so
            // fromLogin is false there.
            this.fromLogin = getArguments().getBoolean(LoginActivity.class.getSimpleName());
        } else if (savedInstanceState != null) {
            this.fromLogin = savedInstanceState.getBoolean(LoginActivity.class.getSimpleName(), false);
        }
        bindViews(this.rootView, inflater);
        setupListeners();
        loadUserInfo();
        // Fetches from the server only when the stored name is empty or the account is anonymous.
        // The flag set first makes onResume's refreshIdCards hide the card section until the fetch
        // ends.
        if (this.userSession.getUserInfo() != null && (TextUtils.isEmpty(this.userSession.getUserInfo().getName()) || this.userSession.isAnonymous())) {
            this.loadingFromServer = true;
            loadProfileFromServer(this.userSession.getUserInfo());
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the avatar bitmap with the view hierarchy.
        this.imgAvatar.setImageBitmap(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, save callbacks that check the listener fall back to closeFragment.
        this.settingListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The handler exists only between onResume and onStop. The posts in onFileDownload and
        // onFileDelete use it, so they must only arrive while the fragment is resumed.
        this.handler = new Handler();
        // Registration is balanced by removeProfileListener in onStop.
        EventDispatcher.getInstance().addProfileListener(this);
        // Redraws the card section on every resume, picking up session changes such as deleted or
        // uploaded cards.
        refreshIdCards();
        // Completes a close that updateProfile deferred because instance state had already been
        // saved.
        if (this.stateSaved && this.pendingClose) {
            if (this.settingListener != null) {
                this.settingListener.onToggleSetting(true);
            } else {
                closeFragment();
            }
        }
        // Both flags are reset on every resume, whether or not a close was pending.
        this.pendingClose = false;
        this.stateSaved = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that fragment transactions can no longer be committed until the next onResume.
        this.stateSaved = true;
    }

    @Override
    public void onStop() {
        // Any post arriving from onFileDownload or onFileDelete after this point would find no
        // handler.
        this.handler = null;
        EventDispatcher.getInstance().removeProfileListener(this);
        super.onStop();
    }

    public void setSubmitListener() {
        this.btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed, so a name made only of spaces counts as empty
                // and triggers the validation toast.
                String name = PersonalInfoFragment.this.edtName.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    // The displayed birthday text is converted to milliseconds here, just before
                    // saving.
                    PersonalInfoFragment.this.saveUserInfo(name, TimeUtils.parseDateToMillis(PersonalInfoFragment.this.tvBirthday.getText().toString()));
                } else {
                    PersonalInfoFragment.this.activity.showToastOnUiThread(PersonalInfoFragment.this.res.getString(R.string.msg_validate_name), 1);
                }
            }
        });
    }

    public void setSubmitEnabled(boolean isEnable) {
        this.btnContinue.setEnabled(isEnable);
    }

    public void setupPlaceholder() {
    }

    public void setNameListeners() {
        this.edtName.addTextChangedListener(new TextWatcher() {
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
        // Clears focus and opens the keyboard on every touch event, not just taps.
        this.edtName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PersonalInfoFragment.this.edtName.clearFocus();
                KeyboardUtils.showKeyboard(PersonalInfoFragment.this.activity, PersonalInfoFragment.this.edtName);
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });
    }

    public void setAvatarListener() {
        this.llAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 tells the host that the photo picked next is for the avatar.
                PersonalInfoFragment.this.pendingImageType = 0;
                PersonalInfoFragment.this.showPhotoSourceDialog();
            }
        });
    }

    @Override
    public void onFileDelete(final String path) {
        // Forwards the path to updateCover through the handler, so it needs the fragment to be
        // between onResume and onStop.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                PersonalInfoFragment.this.updateCover(path);
            }
        });
    }
}
