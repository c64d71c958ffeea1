package com.jalrolix.mocha.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import c0.ImageSticker;
import c0.Sticker;
import c0.TextSticker;

import com.android.editor.sticker.StickerView;
import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.ui.guestbook.CropActivity;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import e0.ColorDialog;
import e0.FontDialog;
import e0.TextInputDialog;
import e0.TextInputListener;

import app.message.UserSession;

import f0.EditAction;
import f0.StickerState;
import f0.StickerUtils;

import app.chat.room.GuestBookManager;

import app.image.ImageCache;
import app.loader.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import dd.Logger;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import model.memory.BackgroundInfo;
import model.memory.Page;
import w6.EmoItem;
import w6.GuestBookSticker;

import app.helper.FileUtils;
import app.helper.PermissionUtils;
import app.helper.ActivityNavigator;
import app.helper.AppConstants;
import app.helper.DomainConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import zb.DismissListener;
import zb.PreviewDialog;
import zb.StickerDialog;
import zb.ThemeDialog;

public class GuestBookEditorActivity extends BaseSlidingFragmentActivity
        implements StickerView.OnStickerOperationListener, TextInputListener, DismissListener, View.OnClickListener {
    /**
     * Used both as the log tag and as the fragment tag for every dialog this activity shows.
     */
    private static final String TAG = "GuestBookEditorActivity";
    /**
     * Used to post the delayed close when the page cannot be loaded.
     */
    private final Handler handler = new Handler();
    // Other
    private ApplicationController appController;
    private Resources resources;
    /**
     * Shared manager that supplies the current page, screen size, centre point, sticker sizes,
     * themes and sticker categories, and performs uploads and page saves.
     */
    private GuestBookManager appManager;
    /**
     * Canvas holding all stickers; its size is set from the manager's screen size, which is also
     * the size the scale factors are based on.
     */
    private StickerView stickerView;
    private ImageView backgroundView;
    private TextView pageNumberView;
    // Top bar
    private View actionBar;
    private ImageView backButton;
    private ImageView addFriendButton;
    private ImageView saveButton;
    private ImageView previewButton;
    private TextView titleView;
    private View threadAvatarLayout;
    private CircleImageView threadAvatar;
    private TextView threadAvatarText;
    // Bottom bar
    private LinearLayout controlLayout;
    private LinearLayout textControlLayout;
    // Main control
    private View changeThemeButton;
    private View addImageButton;
    private View addTextButton;
    private View addStickerButton;
    private View undoButton;
    private View redoButton;
    private ImageView undoImage;
    private ImageView redoImage;
    // Text control
    private View editButton;
    private View boldButton;
    private View italicButton;
    private View underlineButton;
    private View fontButton;
    private View colorButton;
    // Animations.
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    // State
    private StickerState pendingState; // Holds state before changes
    /**
     * Tracks whether the top bar is shown; callers flip it before calling animateActionBar, which
     * picks the animation from the new value.
     */
    private boolean actionBarVisible = true;
    /**
     * Set true whenever an action is recorded, undone or redone, and false after the initial draw
     * and after a successful save; together with the undo stack and backgroundChanged it decides
     * whether save is enabled and whether back asks for confirmation.
     */
    private boolean hasChanges = false;
    /**
     * Set when a theme is chosen; background changes are not on the undo stack, so this flag alone
     * keeps save enabled for them.
     */
    private boolean backgroundChanged = false;
    /**
     * Recorded actions in order, newest at the end; undo takes from the end.
     */
    private final LinkedList<EditAction> undoStack = new LinkedList<>();
    /**
     * Undone actions with the most recently undone at the front, so redo replays them in reverse
     * undo order; any new recorded action empties it.
     */
    private final LinkedList<EditAction> redoStack = new LinkedList<>();
    /**
     * Paths of crop outputs and rendered previews, deleted together in onDestroy; a set so a path
     * added twice is only deleted once.
     */
    private final HashSet<String> tempFiles = new HashSet<>();
    // Data
    private Page guestBook;
    /**
     * Background used for display and saving; a theme choice only changes its path, and it is
     * written into the saved Page.
     */
    private BackgroundInfo background;
    /**
     * At most one save runs at a time; starting a new save or destroying the activity cancels the
     * previous task.
     */
    private SaveGuestBookTask saveTask;
    // Scale between the screen and the background's original size
    private float scale;
    /**
     * Reciprocal of scale, used when saving to turn screen sizes and positions back into
     * background units.
     */
    private float inverseScale;

    /**
     * Builds a sticker for each stored sticker model, converting its size and position from
     * background units to screen pixels with scale and falling back to the page's default font and
     * colour where the model has none.
     */
    private void drawStickers() {
        // Scaled sizes are raised to this minimum so tiny stored stickers stay touchable; for
        // example a 100 wide model at scale 0.5 gives 50, which becomes 60 if the minimum is 60.
        int minStickerSize = appManager.getMinStickerSize();
        ArrayList<GuestBookSticker> stickers = guestBook.getStickers();
        String defaultText = guestBook.getCommonInfo().getDefaultTextColor();
        String defaultFont = guestBook.getCommonInfo().getDefaultFontName();
        if (stickers != null) {
            for (GuestBookSticker stickerModel : stickers) {
                float rotation = StickerUtils.toRotation(stickerModel.getRotation());
                int scaleWidth = (int) (stickerModel.getWidth() * scale);
                int scaleHeight = (int) (stickerModel.getHeight() * scale);
                if (scaleWidth < minStickerSize) {
                    scaleWidth = minStickerSize;
                }
                if (scaleHeight < minStickerSize) {
                    scaleHeight = minStickerSize;
                }
                Logger.log(TAG, "drawSticker: " + scaleWidth + " --- " + scaleHeight);
                // Only the type "text" builds a TextSticker; any other type is treated as an
                // image.
                if ("text".equals(stickerModel.getType())) {
                    String text = stickerModel.getTextContent() == null ? defaultText : stickerModel.getTextContent();
                    String font = stickerModel.getFont() == null ? defaultFont : stickerModel.getFont();
                    TextSticker sticker = new TextSticker(appController, scaleWidth, scaleHeight);
                    sticker.setRotation(rotation);
                    sticker.setPosition((int) (stickerModel.getX() * scale), (int) (stickerModel.getY() * scale));
                    sticker.setWidth(scaleWidth);
                    sticker.setHeight(scaleHeight);
                    sticker.setText(stickerModel.getText());
                    sticker.applyStyle(text, StickerUtils.parseFont(font), stickerModel.getBold(), stickerModel.getItalic(), stickerModel.getUnderline());
                    // applyChanges runs after the text and style are set so the sticker redraws
                    // with them before it is added.
                    sticker.applyChanges();
                    stickerView.addSticker(sticker);
                } else {
                    // Image stickers start with no bitmap and are added at once so they keep their
                    // place in the stacking order; the bitmap is attached when Glide delivers it.
                    final ImageSticker sticker = new ImageSticker(this, null, scaleWidth, scaleHeight);
                    sticker.setRotation(rotation);
                    sticker.setPosition((int) (stickerModel.getX() * scale), (int) (stickerModel.getY() * scale));
                    sticker.setWidth(scaleWidth);
                    sticker.setHeight(scaleHeight);
                    // The stored relative path is kept on the sticker, so the save reuses it as
                    // the URL and does not upload this image again.
                    sticker.setUrl(stickerModel.getImageUrl());

                    stickerView.addSticker(sticker);
                    // The relative path is resolved to a full URL only for loading.
                    final String url = DomainConfig.getInstance(appController).getFileUrlWithPath(sticker.getUrl());
                    new GlideImageLoader(new GlideImageLoader.ImageLoadListener() {
                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            Logger.log(TAG, "onLoadingComplete: " + stickerView.getWidth() + " --" + stickerView.getHeight());
                            sticker.setBitmap(bitmap);
                            stickerView.invalidate();
                        }

                        @Override
                        public void onLoadFailed(String imageUri, GlideException failReason) {

                        }
                    }).loadBitmap(url, new RequestOptions().override(scaleWidth, scaleHeight));
                }
            }
        }
        // Loading the page is not an edit, so the change flag is reset and the buttons refreshed
        // to leave save disabled.
        updateControlVisibility(stickerView.getCurrentSticker());
        hasChanges = false;
        updateActionButtons();
    }

    /**
     * Opens the text dialog prefilled with the selected text sticker's text; it reports back
     * through onTextConfirmed with the CHANGE_TEXT type, which tells it apart from adding new
     * text.
     */
    private void showEditTextDialog() {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null && sticker instanceof TextSticker) {
            TextSticker current = (TextSticker) sticker;
            TextInputDialog dialog = TextInputDialog.newInstance(
                    current.getText(),
                    EditAction.EditActionType.CHANGE_TEXT,
                    resources.getString(R.string.ok),
                    resources.getString(R.string.cancel),
                    resources.getString(R.string.guest_book_enter_content));
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }
    /**
     * When there is no current page or it has no background info, shows an error and leaves after
     * one second; at that point both stacks are empty and both flags false, so onBackPressed
     * closes without asking.
     */
    private void loadGuestBook(Bundle savedInstanceState) {
        guestBook = appManager.getCurrentGuestBook();
        if (guestBook == null || guestBook.getBackgroundInfo() == null) {
            showError(R.string.e601_error_but_undefined);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 1000);
        } else {
            loadGuestBookPage();
        }
    }

    /**
     * Records an ADD or DELETE by snapshotting the sticker's whole state; the same snapshot serves
     * as old and new state, and the StickerView uses it to restore or remove the sticker.
     */
    private void recordAction(Sticker sticker, EditAction.EditActionType actionType) {
        final StickerState state = new StickerState();
        state.setRotation(sticker.getRotation());
        state.setWidth(sticker.getWidth());
        state.setHeight(sticker.getHeight());
        if (sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            state.setText(textSticker.getText());
            state.setStyle(textSticker.getFont(),textSticker.getColor(),textSticker.getBold(),textSticker.getItalic(),textSticker.getUnderline());
        }
        state.setMatrix(sticker.getMatrix());

        final EditAction action = new EditAction();
        action.setSticker(sticker);
        action.setType(actionType);
        action.setOldState(state);
        action.setNewState(state);
        undoStack.addLast(action);

        // A new action starts a new history branch, so anything that could still be redone is
        // discarded.
        redoStack.clear();
        hasChanges = true;
        updateActionButtons();
    }

    /**
     * Completes an action opened by saveStickerState: pendingState is the old state and a fresh
     * snapshot of just the fields this action type touches is the new state; without a pending
     * snapshot nothing is recorded.
     */
    private void recordStickerChange(Sticker sticker, EditAction.EditActionType actionType) {
        if (pendingState != null) {
            final StickerState state = new StickerState();
            // MOVE and any unlisted type keep the matrix, SCALE keeps width and height, ROTATE
            // keeps rotation, CHANGE_TEXT keeps the text and CHANGE_TEXT_LAYER keeps text plus
            // style.
            switch (actionType) {
                case MOVE: {
                    state.setMatrix(sticker.getMatrix());
                    break;
                }
                case SCALE: {
                    state.setWidth(sticker.getWidth());
                    state.setHeight(sticker.getHeight());
                    break;
                }
                case ROTATE: {
                    state.setRotation(sticker.getRotation());
                    break;
                }
                case CHANGE_TEXT: {
                    if (sticker instanceof TextSticker) {
                        state.setText(((TextSticker) sticker).getText());
                    }
                    break;
                }
                case CHANGE_TEXT_LAYER: {
                    if (sticker instanceof TextSticker) {
                        TextSticker textSticker = (TextSticker) sticker;
                        state.setText(textSticker.getText());
                        state.setStyle(textSticker.getFont(),textSticker.getColor(),textSticker.getBold(),textSticker.getItalic(),textSticker.getUnderline());
                    }
                    break;
                }
                default: {
                    state.setMatrix(sticker.getMatrix());
                    break;
                }
            }

            final EditAction action = new EditAction();
            action.setSticker(sticker);
            action.setType(actionType);
            action.setOldState(pendingState);
            action.setNewState(state);
            undoStack.addLast(action);

            redoStack.clear();
            // Clearing the snapshot makes each begin/finish pair produce a single action, so a
            // second finish callback cannot record again.
            pendingState = null;
            hasChanges = true;
            updateActionButtons();
        }
    }

    /**
     * Opens the contact chooser for this page; the picked number returns in onActivityResult under
     * request code 37 and is stored as the page's assigned number.
     */
    private void chooseContact() {
        String guestBookId = guestBook.getIdMemory();
        int guestBookPageId = guestBook.getPageNumber();
        Intent intent = new Intent(this, ChooseContactActivity.class);
        intent.putExtra("action_type", 37);
        intent.putExtra("guest_book_id", guestBookId);
        intent.putExtra("guest_book_page_id", guestBookPageId);
        startActivityIntentForResult(intent,
                37, true);
    }

    /**
     * Opens the profile screen when the assigned number is the signed-in user's, otherwise a
     * contact detail screen whose extras depend on what is known about the number.
     */
    private void openContactDetail() {
        String phoneNumber = guestBook.getAssigned();
        UserSession myNumber = appController.getAccountManager();
        if (phoneNumber != null && phoneNumber.equals(myNumber.getPhoneNumber())) {
            ActivityNavigator.openProfile(this);
        } else {
            Intent i = new Intent(this, ContactDetailActivity.class);
            Bundle bundle = new Bundle();

            Contact contact = appController.getContactManager().getContactByNumber(phoneNumber);
            // A saved contact with a number id is opened by id with type 1; a known stranger uses
            // type 3 with name, phone and avatar; an unknown number falls back to type 1 with the
            // raw number.
            if (contact != null && contact.getNumberId() != null) {
                bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                bundle.putString("number_id", contact.getNumberId());
            } else {
                StrangerChatInfo strangerContact = appController.getStrangerManager().getStranger(phoneNumber);
                if (strangerContact != null) {
                    bundle.putInt("CONTACT_DETAIL_TYPE", 3);
                    bundle.putString("name", strangerContact.getDisplayName());
                    bundle.putString("STRANGER_PHONE_NUMBER",
                            strangerContact.getPhone());
                    bundle.putString("lc_avatar", strangerContact.getAvatar());
                } else {
                    bundle.putInt("CONTACT_DETAIL_TYPE", 1);
                    bundle.putString("number", phoneNumber);
                }
            }
            i.putExtras(bundle);
            startIntent(i, true);
        }
    }

    /**
     * Sends the picked file to CropActivity with an output path under the app's hidden thumbnail
     * folder, made unique by the current time; the result returns under request code 1018.
     */
    private void startCrop(String filePath) {
        File file = new File(AppConstants.StoragePaths.rootDir + "/.cpthumbs", "/guest_book_" + System.currentTimeMillis() + ".png");
        Logger.log(TAG, "filePath:" + filePath + " -- " + file.getPath());
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("file_output_path", file.getPath());
        startActivityForResult(intent, 1018);
    }

    /**
     * Adds the cropped image as a new sticker centred on the canvas, shrunk to fit within 85
     * percent of the screen in each direction while keeping its aspect ratio.
     */
    private void handleCropResult(Intent intent) {
        String filePath = intent.getStringExtra("file_output_path");
        // The crop output is a temporary file and is deleted with the others in onDestroy.
        tempFiles.add(filePath);

        // Defaults of 100 are used when the crop result carries no size.
        int width = intent.getIntExtra("file_width", 100);
        int height = intent.getIntExtra("file_height", 100);
        final ImageSticker sticker;
        int maxWidth = (int) (GuestBookManager.getInstance(appController).getScreenWidth() * 0.85);
        int maxHeight = (int) (GuestBookManager.getInstance(appController).getScreenHeight() * 0.85);

        Logger.log(TAG, "before width: " + width + " -- " + height);
        // Width is fitted first, then height; for example 2000 by 1000 on a 1000 wide screen gives
        // a limit of 850, a factor of 0.5 and 850 by 425, which then passes a 1360 height limit on
        // a 1600 high screen.
        if (width > maxWidth) {
            float factor = height / (float) width;
            width = maxWidth;
            height = (int) (width * factor);
        }
        if (height > maxHeight) {
            float factor = width / (float) height;
            height = maxHeight;
            width = (int) (height * factor);
        }
        Logger.log(TAG, "after width: " + width + " -- " + height);
        sticker = new ImageSticker(this, null, width, height);
        sticker.setPosition(appManager.getCenterX() - (width / 2), appManager.getCenterY() - (height / 2));
        stickerView.addSticker(sticker);
        // The add is recorded before the bitmap arrives so undo works even while the image is
        // still loading.
        recordAction(sticker, EditAction.EditActionType.ADD);
        // The local path with no URL is what makes the save task upload this image.
        sticker.setLocalPath(filePath);
        new GlideImageLoader(new GlideImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                Logger.log(TAG, "handleCropResult onLoadingComplete: ");
                sticker.setBitmap(bitmap);
                stickerView.invalidate();
            }

            @Override
            public void onLoadFailed(String imageUri, GlideException failReason) {

            }
        }).loadBitmap(filePath, new RequestOptions().override(width, height));
    }

    /**
     * Shows the theme picker, fetching the theme list from the manager first when it is empty; the
     * chosen background comes back through onBackgroundItemSelected.
     */
    private void showThemeDialog() {
        // The list is cached by the manager, so only the first opening shows the loading dialog
        // and can fail.
        if (appManager.getThemes().isEmpty()) {
            showLoadingDialog(null, R.string.waiting);
            appManager.loadThemes(new GuestBookManager.ListCallback() {
                @Override
                public void onError(int errorCode) {
                    hideLoadingDialog();
                    showError(R.string.e601_error_but_undefined);
                }

                @Override
                public void onSuccess() {
                    hideLoadingDialog();
                    ThemeDialog dialog = ThemeDialog.newInstance(appManager.getThemes());
                    dialog.show(getSupportFragmentManager(), TAG);
                }
            });
        } else {
            ThemeDialog dialog = ThemeDialog.newInstance(appManager.getThemes());
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Same lazy pattern as the theme picker for sticker categories; a chosen sticker arrives
     * through onEmoItemSelected.
     */
    private void showStickerDialog() {
        if (appManager.getStickerCategories().isEmpty()) {
            showLoadingDialog(null, R.string.waiting);
            appManager.loadStickerCategories(new GuestBookManager.ListCallback() {
                @Override
                public void onError(int errorCode) {
                    hideLoadingDialog();
                    showError(R.string.e601_error_but_undefined);
                }

                @Override
                public void onSuccess() {
                    hideLoadingDialog();
                    StickerDialog dialog = StickerDialog.newInstance(appManager.getStickerCategories());
                    dialog.show(getSupportFragmentManager(), TAG);
                }
            });
        } else {
            StickerDialog dialog = StickerDialog.newInstance(appManager.getStickerCategories());
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Opens the image browser for a single pick; the chosen paths return under request code 1016
     * and go on to cropping.
     */
    private void pickImage() {
        Intent intent = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intent.putExtra("param_action", "action.SIMPLE_PICK");
        intent.putExtra("path_root", "/");
        intent.putExtra("accept_text", getResources().getString(R.string.action_done));
        intent.putExtra("show_take_and_gallery", 0);
        intent.putExtra("crop_size", 0);
        // This flag is set before leaving and reset in onActivityResult.
        setActivityForResult(true);
        startActivityForResult(intent, 1016);
    }

    /**
     * Snapshots the sticker's full state into pendingState before a change, so recordStickerChange
     * can pair it with the state after; style and text edits pass -1 as the change type.
     */
    private void saveStickerState(Sticker sticker, int changeType) {
        pendingState = new StickerState();
        pendingState.setWidth(sticker.getWidth());
        pendingState.setHeight(sticker.getHeight());
        pendingState.setChangeType(changeType);
        pendingState.setMatrix(sticker.getMatrix());
        pendingState.setRotation(sticker.getRotation());
        if(sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            pendingState.setText(textSticker.getText());
            pendingState.setStyle(textSticker.getFont(),textSticker.getColor(),textSticker.getBold(),textSticker.getItalic(),textSticker.getUnderline());
        }
    }

    /**
     * Starts a background save, cancelling any save still running first; with forceExit true the
     * activity finishes once the manager reports success.
     */
    private void saveGuestBook(boolean forceExit) {
        stickerView.clearFocus();
        if(saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        saveTask = new SaveGuestBookTask(forceExit);
        saveTask.execute();
    }

    /**
     * Derives both scale factors from the screen height and the background height, so stored
     * positions and sizes map proportionally onto the screen.
     */
    private void initScale() {
        int screenHeight = appManager.getScreenHeight();
        // Fallback height used when there is no background or its height is not positive, which
        // also avoids dividing by zero.
        float backgroundHeight = 2480f;
        if(background != null && background.getHeight() > 0) {
            backgroundHeight = background.getHeight();
        }
        // For example a 1240 pixel screen height and a 2480 background height give scale 0.5 and
        // inverseScale 2.0.
        scale = screenHeight / backgroundHeight;
        inverseScale = backgroundHeight / screenHeight;
        Logger.log(TAG, "initScaleValue: " + scale + " --- " + inverseScale);
    }

    /**
     * Looks up the views inside the action bar and the two control bars, loads the slide
     * animations and sizes the sticker view; it needs appManager set because setupStickerLayout
     * reads the screen size.
     */
    private void initViews() {
        stickerView = findViewById(R.id.editor_sticker_view);
        backgroundView = findViewById(R.id.editor_sticker_background);
        pageNumberView = findViewById(R.id.editor_sticker_page_number);
        actionBar = findViewById(R.id.editor_action_bar);
        controlLayout = findViewById(R.id.editor_control_parent);
        textControlLayout = findViewById(R.id.editor_control_text);

        backButton = actionBar.findViewById(R.id.ab_back_btn);
        addFriendButton = actionBar.findViewById(R.id.ab_add_friend_btn);
        saveButton = actionBar.findViewById(R.id.ab_save_btn);
        previewButton = actionBar.findViewById(R.id.ab_preview_btn);
        titleView = actionBar.findViewById(R.id.ab_title);
        threadAvatarLayout = actionBar.findViewById(R.id.ab_thread_avatar_layout);
        threadAvatar = actionBar.findViewById(R.id.ab_thread_avatar);
        threadAvatarText = actionBar.findViewById(R.id.ab_thread_avatar_text);
        // Main controls
        changeThemeButton = controlLayout.findViewById(R.id.editor_control_change_theme);
        addImageButton = controlLayout.findViewById(R.id.editor_control_add_image);
        addTextButton = controlLayout.findViewById(R.id.editor_control_add_text);
        addStickerButton = controlLayout.findViewById(R.id.editor_control_add_sticker);
        undoButton = controlLayout.findViewById(R.id.editor_control_undo);
        redoButton = controlLayout.findViewById(R.id.editor_control_redo);
        undoImage = controlLayout.findViewById(R.id.editor_control_undo_image);
        redoImage = controlLayout.findViewById(R.id.editor_control_redo_image);
        // Text controls
        editButton = textControlLayout.findViewById(R.id.editor_control_edit);
        boldButton = textControlLayout.findViewById(R.id.editor_control_bold);
        italicButton = textControlLayout.findViewById(R.id.editor_control_italic);
        underlineButton = textControlLayout.findViewById(R.id.editor_control_underline);
        fontButton = textControlLayout.findViewById(R.id.editor_control_font);
        colorButton = textControlLayout.findViewById(R.id.editor_control_color);
        // Animations
        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        setupStickerLayout();
    }

    /**
     * Replays the most recently undone action by moving it back to the end of the undo stack and
     * asking the StickerView to restore it; an empty redo stack does nothing.
     */
    private void redo() {
        if (!redoStack.isEmpty()) {
            final EditAction action = redoStack.pollFirst();
            undoStack.addLast(action);
            stickerView.restoreSticker(action);
            hasChanges = true;
            updateActionButtons();

            // When redo, hide the action bar
            if(actionBarVisible) {
                actionBarVisible = false;
                animateActionBar();
            }
        }
    }

    /**
     * Ties the bar's visibility to the animations: it becomes visible as the slide down starts and
     * gone only after the slide up ends, so it stays visible while it is moving.
     */
    private void setupAnimations() {
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                actionBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Sizes the sticker view to the manager's screen dimensions, the same dimensions used for the
     * scale and for centring new stickers.
     */
    private void setupStickerLayout() {
        ViewGroup.LayoutParams params = stickerView.getLayoutParams();
        params.width = appManager.getScreenWidth();
        params.height = appManager.getScreenHeight();
    }

    /**
     * Routes every button through onClick, makes this activity the sticker view's listener and
     * attaches the animation listeners.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        threadAvatarLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        stickerView.setOnStickerOperationListener(this);
        changeThemeButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        setupAnimations();
    }

    /**
     * Save is enabled when the background changed, or when there is at least one undoable action
     * and unsaved changes; the same rule decides whether back asks for confirmation.
     */
    private void updateActionButtons() {
        if (!backgroundChanged && (undoStack.isEmpty() || !hasChanges)) {
            saveButton.setColorFilter(ContextCompat.getColor(this, R.color.gray_light));
            saveButton.setEnabled(false);
        } else {
            saveButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
            saveButton.setEnabled(true);
        }
        // Undo and redo are each enabled exactly when their stack is non-empty.
        if (undoStack.isEmpty()) {
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_disable));
            undoButton.setEnabled(false);
        } else {
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_enable));
            undoButton.setEnabled(true);
        }
        if (redoStack.isEmpty()) {
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_disable));
            redoButton.setEnabled(false);
        } else {
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.undo_enable));
            redoButton.setEnabled(true);
        }
    }

    /**
     * Reads the flag after the caller has flipped it: true slides the bar down into view, false
     * slides it up and away.
     */
    private void animateActionBar() {
        if (actionBarVisible) {
            actionBar.startAnimation(slideDownAnimation);
        } else {
            actionBar.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Shows the text styling bar only while a text sticker is selected; no selection or an image
     * sticker shows the main bar.
     */
    private void updateControlVisibility(Sticker selectedSticker) {
        if (selectedSticker == null || !(selectedSticker instanceof TextSticker)) {
            controlLayout.setVisibility(View.VISIBLE);
            textControlLayout.setVisibility(View.GONE);
        } else {
            controlLayout.setVisibility(View.GONE);
            textControlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the newest action from the undo stack, puts it at the front of the redo stack and
     * asks the StickerView to remove its effect; an empty undo stack does nothing.
     */
    private void undo() {
        if (!undoStack.isEmpty()) {
            final EditAction action = undoStack.pollLast();
            redoStack.addFirst(action);
            stickerView.removeSticker(action);
            hasChanges = true;
            updateActionButtons();
            // When undo, hide the action bar
            if(actionBarVisible) {
                actionBarVisible = false;
                animateActionBar();
            }
        }
    }

    /**
     * Renders the sticker view into an RGB_565 bitmap, writes it as JPEG to a time-stamped file,
     * uploads the file and returns the path from uploadFile; an empty result makes the save task
     * report an error.
     */
    private String saveImageToFile() {
        final File file = new File(AppConstants.StoragePaths.rootDir + "/.cpthumbs", "/guest_book_preview_" + System.currentTimeMillis() + ".jpg");
        // The preview file is registered for deletion before it is written, so it is removed in
        // onDestroy either way.
        tempFiles.add(file.getPath());
        Bitmap image = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(image);
        stickerView.draw(canvas);
        ImageCache.getInstance(appController);
        // Creates the folder first so saving the bitmap does not fail for a missing directory.
        file.getParentFile().mkdirs();
        ImageCache.saveBitmap(image, file.getPath(), Bitmap.CompressFormat.JPEG);
        String resultPath = appManager.uploadFile(file);
        // The bitmap is recycled after the upload since only the file is needed.
        image.recycle();
        return resultPath;
    }

    /**
     * Opens the colour picker with the selected text sticker's current colour; with no text
     * sticker selected nothing opens.
     */
    private void showColorDialog() {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null && sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            ColorDialog colorDialog = ColorDialog.newInstance(textSticker.getColor(),
                    resources.getString(R.string.select_color));
            colorDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Opens the font picker with the selected text sticker's current font and its text; with no
     * text sticker selected nothing opens.
     */
    private void showFontDialog() {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null && sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            FontDialog fontDialog = FontDialog.newInstance(textSticker.getFont(),
                    resources.getString(R.string.select_font), textSticker.getText());
            fontDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Flips bold (1), italic (2) or, for any other value, underline on the selected text sticker
     * and records it as one CHANGE_TEXT_LAYER action.
     */
    private void toggleTextStyle(int typeStyle) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null && sticker instanceof TextSticker) {
            // The snapshot must be taken before the flag changes, otherwise old and new states
            // would match.
            saveStickerState(sticker, -1);
            TextSticker textSticker = (TextSticker) sticker;
            if(typeStyle == 1) { // bold
                // Any value other than 1 counts as off, so 1 becomes 0 and everything else becomes
                // 1.
                textSticker.setBold(textSticker.getBold() != 1 ? 1: 0);
            } else if (typeStyle == 2) { // italic
                textSticker.setItalic(textSticker.getItalic() != 1 ? 1: 0);
            } else { // underline
                textSticker.setUnderline(textSticker.getUnderline() != 1 ? 1: 0);
            }
            textSticker.applyChanges();
            stickerView.invalidate();
            recordStickerChange(sticker, EditAction.EditActionType.CHANGE_TEXT_LAYER);
        }
    }

    private void notifyContentChanged() {
    }

    /**
     * With an empty path shows a transparent drawable and clears Glide's request on the view so an
     * earlier load cannot replace it; otherwise loads the background from its resolved URL.
     */
    private void loadBackground() {
        if(TextUtils.isEmpty(background.getPath())) {
            backgroundView.setImageDrawable(ContextCompat.getDrawable(appController, R.drawable.transparent));
            Glide.with(appController).clear(backgroundView);
        } else {
            String url = DomainConfig.getInstance(appController).getFileUrlWithPath(background.getPath());
            new GlideImageLoader(backgroundView, null).loadImage(url, null);
        }
    }

    /**
     * Order matters: the background is resolved before initScale reads its height, and the scale
     * must be set before drawStickers multiplies positions and sizes by it.
     */
    private void loadGuestBookPage() {
        if (guestBook.getBackgroundInfo() == null) {
            // Fallback dimensions used when the page has no background info.
            background = new BackgroundInfo();
            background.setWidth(1476f);
            background.setHeight(2480f);
        } else {
            background = new BackgroundInfo(guestBook.getBackgroundInfo());
        }
        initScale();
        loadBackground();
        notifyContentChanged();
        drawStickers();
        updatePageTitle();
    }

    /**
     * Sizes the page number badge from the screen; for example a 1080 wide, 1920 high screen gives
     * a 54 pixel square, 32.4 pixel text and a 28 pixel bottom and right margin.
     */
    private void updatePageNumberStyle() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pageNumberView.getLayoutParams();
        int size = (int) (appManager.getScreenWidth() * 0.05);
        int margin = (int) (appManager.getScreenHeight() * 0.015f);
        params.width = size;
        params.height = size;
        params.setMargins(0, 0, margin, margin);
        pageNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.6f);
    }

    /**
     * A negative page number shows no title and no badge, page 0 is titled as the cover without a
     * badge, and higher numbers show the badge and a numbered title.
     */
    private void updatePageTitle() {
        if(guestBook.getPageNumber() < 0) {
            pageNumberView.setVisibility(View.GONE);
            titleView.setText("");
        } else if(guestBook.getPageNumber() == 0) {
            pageNumberView.setVisibility(View.GONE);
            titleView.setText(resources.getString(R.string.guest_book_page_cover));
        } else {
            pageNumberView.setVisibility(View.VISIBLE);
            pageNumberView.setText(String.valueOf(guestBook.getPageNumber()));
            updatePageNumberStyle();
            titleView.setText(String.format(resources.getString(R.string.guest_book_page_number), guestBook.getPageNumber()));
        }
    }

    /**
     * Called when a gesture starts on a sticker: snapshots it for the matching finish callback,
     * shows the controls for its type and hides the top bar if it is showing.
     */
    @Override
    public void onStickerBeginChange(Sticker sticker, int type) {
        Logger.log(TAG, "onStickerBeginChange: " + type + " isShowActionBar: " + actionBarVisible);
        saveStickerState(sticker, type);
        updateControlVisibility(sticker);
        if(actionBarVisible) {
            actionBarVisible = false;
            animateActionBar();
        }
    }

    /**
     * Replaces the selected text sticker's text and records the change with before and after
     * snapshots.
     */
    @Override
    public void onTextChanged(@NonNull String text) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null && sticker instanceof TextSticker) {
            saveStickerState(sticker, -1);
            TextSticker current = (TextSticker) sticker;
            current.setTextValue(text);
            current.applyChanges();
            stickerView.invalidate();
            recordStickerChange(sticker, EditAction.EditActionType.CHANGE_TEXT_LAYER);
        }
    }

    /**
     * Only the path of the background changes, so the stored width and height, and with them the
     * scale, stay as they were.
     */
    @Override
    public void onBackgroundItemSelected(BackgroundInfo selectedBackground) {
        Logger.log(TAG, "onBackgroundItemSelected: " + selectedBackground.getPath());
        background.setPath(selectedBackground.getPath());
        backgroundChanged = true;
        loadBackground();
        updateActionButtons();
    }

    /**
     * Changes the selected text sticker's text size and records it as a CHANGE_TEXT_LAYER action.
     */
    @Override
    public void onTextSizeChanged(int newSize) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null && sticker instanceof TextSticker) {
            saveStickerState(sticker, -1);
            TextSticker textSticker = (TextSticker) sticker;
            textSticker.setTextSize(newSize);
            stickerView.invalidate();
            recordStickerChange(sticker, EditAction.EditActionType.CHANGE_TEXT_LAYER);
        }
    }

    /**
     * Closes the scale gesture opened in onStickerBeginChange by recording a SCALE action.
     */
    @Override
    public void onStickerZoomFinished(Sticker sticker) {
        Logger.log(TAG, "onStickerZoomFinished");
        recordStickerChange(sticker, EditAction.EditActionType.SCALE);
    }

    /**
     * Tapping empty canvas clears to the main controls and toggles the top bar.
     */
    @Override
    public void onStickerOutSideClicked() {
        Logger.log(TAG, "onStickerOutSideClicked: ");
        updateControlVisibility(null);
        actionBarVisible = !actionBarVisible;
        animateActionBar();
    }

    @Override
    public void onDoubleTapped(Sticker sticker) {
        Logger.log(TAG, "onDoubleTapped: double tap will be with two click");
    }

    /**
     * Closes the rotate gesture opened in onStickerBeginChange by recording a ROTATE action.
     */
    @Override
    public void onStickerRotateFinished(Sticker sticker) {
        Logger.log(TAG, "onStickerRotateFinished");
        recordStickerChange(sticker, EditAction.EditActionType.ROTATE);
    }

    /**
     * Records the deleted sticker's full state as a DELETE action, then updates the controls for
     * that sticker.
     */
    @Override
    public void onStickerDeleted(Sticker sticker) {
        Logger.log(TAG, "onStickerDeleted");
        recordAction(sticker, EditAction.EditActionType.DELETE);
        updateControlVisibility(sticker);
    }

    /**
     * Closes the drag gesture opened in onStickerBeginChange by recording a MOVE action.
     */
    @Override
    public void onStickerDragFinished(Sticker sticker) {
        Logger.log(TAG, "onStickerDragFinished");
        recordStickerChange(sticker, EditAction.EditActionType.MOVE);
    }

    /**
     * Handles the text dialog: ADD creates a new text sticker centred on the canvas, while any
     * other type edits the selected text sticker and records CHANGE_TEXT.
     */
    @Override
    public void onTextConfirmed(@NonNull String text, EditAction.EditActionType type) {
        if (type == EditAction.EditActionType.ADD) {
            TextSticker sticker = new TextSticker(this);
            sticker.setText(text);
            sticker.applyChanges();
            // Positioned after applyChanges so the centring uses the sticker's size once its text
            // is applied.
            sticker.setPosition(appManager.getCenterX() - (sticker.getWidth() / 2), appManager.getCenterY() - (sticker.getHeight() / 2));
            stickerView.addSticker(sticker);
            recordAction(sticker, type);
            updateControlVisibility(stickerView.getCurrentSticker());
        } else {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker != null && sticker instanceof TextSticker) {
                saveStickerState(sticker, -1);
                TextSticker current = (TextSticker) sticker;
                current.setText(text);
                current.applyChanges();
                stickerView.invalidate();
                recordStickerChange(sticker, EditAction.EditActionType.CHANGE_TEXT);
            }
        }
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
        Logger.log(TAG, "onStickerClicked");
    }

    /**
     * Adds a chosen sticker image centred on the canvas, with width from the manager and height
     * derived by the manager from the image's own width and height.
     */
    @Override
    public void onEmoItemSelected(EmoItem emo) {
        Logger.log(TAG, "onEmoItemSelected: " + emo.getName());
        int width = appManager.getEmoWidth();
        int height = appManager.getEmoHeight(emo.getWidth(), emo.getHeight());
        final ImageSticker sticker = new ImageSticker(this, null, width, height);
        sticker.setPosition(appManager.getCenterX() - (width / 2), appManager.getCenterY() - (height / 2));
        stickerView.addSticker(sticker);
        recordAction(sticker, EditAction.EditActionType.ADD);
        final String url = DomainConfig.getInstance(appController).getFileUrlWithPath(emo.getName());
        // Storing the relative name as the URL means the save task does not upload it.
        sticker.setUrl(emo.getName());
        new GlideImageLoader(new GlideImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                Logger.log(TAG, "onLoadingComplete: " );
                sticker.setBitmap(bitmap);
                stickerView.invalidate();
            }

            @Override
            public void onLoadFailed(String imageUri, GlideException failReason) {

            }
        }).loadBitmap(url, new RequestOptions().override(emo.getWidth(), emo.getHeight()));
    }

    /**
     * Clears the result flags, then handles the three request codes started here; a null intent,
     * such as from a cancelled pick, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setActivityForResult(false);
        setKeepActivityForResult(false);
        Logger.log(TAG, "onActivityResult: " + requestCode + " -- " + resultCode);
        switch (requestCode) {
            case 37: {
                if (data != null) {
                    String phoneNumber = data.getStringExtra("contact_number");
                    // Assigning a contact is not put on the undo stack and does not set the change
                    // flags.
                    guestBook.setAssigned(phoneNumber);
                    notifyContentChanged();
                }
            }
            break;
            case 1016: {
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("data");
                    if (paths != null) {
                        // Only the first picked path is cropped.
                        startCrop(paths.get(0));
                    }
                }
                break;
            }
            case 1018: {
                if (data != null) {
                    handleCropResult(data);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves at once when there is nothing to save; otherwise asks, where "no" finishes without
     * saving and "yes" saves and finishes after the save succeeds.
     */
    @Override
    public void onBackPressed() {
        if (!backgroundChanged && (undoStack.isEmpty() || !hasChanges)) {
            super.onBackPressed();
        } else {
            new DialogConfirm(this, true)
                    .setTitleText(null)
                    .setMessage(resources.getString(R.string.guest_book_confirm_close_editor))
                    .setNegativeText(resources.getString(R.string.no))
                    .setPositiveText(resources.getString(R.string.yes))
                    .setNegativeCallback(new Callback<Object>() {
                        @Override
                        public void onResult(Object entry) {
                            finish();
                        }
                    })
                    .setPositiveListener(new Callback2<Object>() {
                        @Override
                        public void onResult(Object data) {
                            saveGuestBook(true);
                        }
                    })
                    .show();
        }
    }

    /**
     * Dispatches every button click by view id to the matching editor operation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                onBackPressed();
                break;
            case R.id.ab_add_friend_btn:
                chooseContact();
                break;
            case R.id.ab_thread_avatar_layout:
                openContactDetail();
                break;
            case R.id.ab_save_btn:
                saveGuestBook(false);
                break;
            case R.id.ab_preview_btn:
                stickerView.clearFocus();
                // Focus is cleared before the preview dialog gets the sticker view, as
                // saveGuestBook does before rendering.
                PreviewDialog previewDialog = PreviewDialog.newInstance(stickerView, guestBook.getIdMemory());
                previewDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.editor_control_change_theme:
                showThemeDialog();
                break;
            case R.id.editor_control_add_image: {
                // Without storage permission the picker is not opened; request code 15 makes
                // onRequestPermissionsResult open it once granted.
                if (!PermissionUtils.hasPermission(appController, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 15);
                } else {
                    pickImage();
                }
                break;
            }
            case R.id.editor_control_add_text:
                // The empty text and ADD type make onTextConfirmed create a new sticker.
                TextInputDialog dialog = TextInputDialog.newInstance("",
                        EditAction.EditActionType.ADD,
                        resources.getString(R.string.ok),
                        resources.getString(R.string.cancel),
                        resources.getString(R.string.guest_book_enter_content));
                dialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.editor_control_add_sticker:
                showStickerDialog();
                break;
            case R.id.editor_control_undo:
                undo();
                break;
            case R.id.editor_control_redo:
                redo();
                break;
            case R.id.editor_control_edit:
                showEditTextDialog();
                break;
            case R.id.editor_control_bold:
                toggleTextStyle(1);
                break;
            case R.id.editor_control_italic:
                toggleTextStyle(2);
                break;
            case R.id.editor_control_underline:
                toggleTextStyle(3);
                break;
            case R.id.editor_control_font:
                showFontDialog();
                break;
            case R.id.editor_control_color:
                showColorDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the application, manager and resources must be set before initViews sizes the
     * sticker view, and the page is drawn before listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_book_editor);
        setStatusBarVisible(true);
        appController = (ApplicationController) getApplicationContext();
        appManager = GuestBookManager.getInstance(appController);
        resources = getResources();
        initViews();
        loadGuestBook(savedInstanceState);
        setListeners();
    }

    /**
     * Cancels a running save and deletes all crop and preview files collected during the session.
     */
    @Override
    protected void onDestroy() {
        if(saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if(!tempFiles.isEmpty()) {
            FileUtils.deleteFiles(tempFiles);
        }
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Resumes the image pick once storage permission is granted for request code 15; other codes
     * and denials do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (PermissionUtils.isGranted(grantResults)) {
            switch (requestCode) {
                case 15:
                    pickImage();
                    break;
                default:
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Records a BRING_TO_TOP action with the pending snapshot as old state and an empty new state,
     * but only when a snapshot is pending.
     */
    @Override
    public void onStickerBringToFront(Sticker sticker) {
        Logger.log(TAG, "onStickerBringToFront");
        if(pendingState != null) {
            StickerState newState = new StickerState();

            EditAction editAction = new EditAction();
            editAction.setSticker(sticker);
            editAction.setType(EditAction.EditActionType.BRING_TO_TOP);
            editAction.setOldState(pendingState);
            editAction.setNewState(newState);
            undoStack.addLast(editAction);
            redoStack.clear();
            hasChanges = true;
            updateActionButtons();
        }
    }

    /**
     * Clears every sticker directly on the view without recording an action, so it cannot be
     * undone.
     */
    public void reset(View view) {
        stickerView.clearAll();
    }

    /**
     * Toggles the sticker view's locked state.
     */
    public void testLock(View view) {
        stickerView.setLocked(!stickerView.isLocked());
    }

    /**
     * Removes the selected sticker without recording an action and reports the outcome in a toast.
     */
    public void testRemove(View view) {
        boolean result = stickerView.removeCurrentSticker();
        if (result) {
            Toast.makeText(this, "Remove current Sticker successfully!", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, "Remove current Sticker failed!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same effect as reset: clears every sticker without recording an action.
     */
    public void testRemoveAll(View view) {
        stickerView.clearAll();
    }

    @Override
    public void onDismissEditor() {
        Logger.log(TAG, "onDismissEditor");
    }

    /**
     * Performs a save in three steps: onPreExecute shows the loading dialog and captures the
     * sticker list on the UI thread, doInBackground renders and uploads the preview, uploads local
     * images and builds the sticker models, and onPostExecute saves the page through the manager.
     */
    private class SaveGuestBookTask extends AsyncTask<Void, Void, Void> {
        private String previewPath;
        /**
         * Captured in onPreExecute so the background work iterates the list taken at the moment
         * the save started.
         */
        private List<Sticker> stickers;
        private ArrayList<GuestBookSticker> guestBookStickers;
        private final boolean finishOnSave;
        /**
         * Set when the preview upload or any image upload returns an empty result; onPostExecute
         * then reports an error instead of saving.
         */
        private boolean hasError;

        public SaveGuestBookTask(boolean finishOnSave) {
            this.finishOnSave = finishOnSave;
            this.hasError = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            long startTime = System.currentTimeMillis();
            previewPath = saveImageToFile();
            // Without a preview nothing else is converted or uploaded.
            if(TextUtils.isEmpty(previewPath)) {
                hasError = true;
                return null;
            }
            guestBookStickers = new ArrayList<>();
            GuestBookSticker guestBookSticker;
            // Indexes start at 1 and follow the sticker view's list order.
            int index = 1;
            for (Sticker sticker: stickers) {
                guestBookSticker = new GuestBookSticker();
                guestBookSticker.setIndex(index);
                guestBookSticker.setRotation(StickerUtils.formatValue(sticker.getAngle(), 3));
                Logger.log(TAG, "with-height: " + sticker.getWidth() + "***" + sticker.getHeight());
                // Sizes go back to background units; for example a 200 pixel sticker with
                // inverseScale 2.0 is stored as 400.
                guestBookSticker.setWidth(sticker.getWidth() * inverseScale);
                guestBookSticker.setHeight(sticker.getHeight() * inverseScale);
                PointF pointF = sticker.getCenter();
                Logger.log(TAG, "x,y: " + pointF.x + "***" + pointF.y);
                Logger.log(TAG, "scale: " + inverseScale + " screen height: " + appManager.getScreenHeight());
                // The stored position is the top-left corner derived from the centre, so a centre
                // x of 300 with width 200 gives (300 - 100) × 2.0 = 400.
                float tempX = (pointF.x - sticker.getWidth() / 2) * inverseScale;
                float tempY = (pointF.y - sticker.getHeight() / 2) * inverseScale;
                guestBookSticker.setX(tempX);
                guestBookSticker.setY(tempY);
                if(sticker instanceof ImageSticker) {
                    guestBookSticker.setType("image");
                    ImageSticker imageSticker = (ImageSticker) sticker;
                    // Only images with a local file and no URL are uploaded; the returned URL is
                    // set on the sticker so a later save reuses it.
                    if(TextUtils.isEmpty(imageSticker.getUrl()) && !TextUtils.isEmpty(imageSticker.getLocalPath())) {
                        File file = new File(imageSticker.getLocalPath());
                        String url = appManager.uploadFile(file);
                        // A failed upload marks the error and the loop continues, so onPostExecute
                        // shows the error and the page is not saved.
                        if(TextUtils.isEmpty(url)) {
                            hasError = true;
                            Logger.log(TAG, "upload Fail -> return ????");
                        } else {
                            imageSticker.setUrl(url);
                        }
                    }
                    guestBookSticker.setImageUrl(imageSticker.getUrl());
                } else {
                    guestBookSticker.setType("text");
                    TextSticker textSticker = (TextSticker) sticker;
                    guestBookSticker.setTextContent(textSticker.getText());
                    guestBookSticker.setFont(textSticker.getFont());
                    guestBookSticker.setColor(StickerUtils.colorToString(textSticker.getColor()));
                    guestBookSticker.setBold(textSticker.getBold());
                    guestBookSticker.setItalic(textSticker.getItalic());
                    guestBookSticker.setUnderline(textSticker.getUnderline());
                }
                index++;
                guestBookStickers.add(guestBookSticker);
            }
            Logger.log(TAG, "process save take: " + (System.currentTimeMillis() - startTime));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure only the loading dialog is dismissed and the error shown; the change
            // flags stay set so the user can try again.
            if(hasError || TextUtils.isEmpty(previewPath)) {
                hideLoadingDialog();
                showError(R.string.e601_error_but_undefined);
            } else {
                // The saved page is built from the loaded page with the current background, the
                // converted stickers and the uploaded preview path.
                Page changed = new Page(guestBook);
                changed.setBackgroundInfo(background);
                changed.setStickers(guestBookStickers);
                changed.setPreview(previewPath);
                appManager.savePage(changed, new GuestBookManager.MessageCallback() {
                    @Override
                    public void onError(String error) {
                        hideLoadingDialog();
                        showToast(error, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(String message) {
                        // Clearing both flags disables save and lets back close without asking,
                        // while the undo history is kept.
                        hasChanges = false;
                        backgroundChanged = false;
                        hideLoadingDialog();
                        showToast(message, Toast.LENGTH_LONG);
                        updateActionButtons();
                        // Update saved guest book
                        appManager.setCurrentGuestBook(changed);
                        appManager.setEnabled(true);
                        if(finishOnSave) {
                            finish();
                        }
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog(null, R.string.waiting);
            stickers = stickerView.getStickers();
            super.onPreExecute();
        }
    }

}
