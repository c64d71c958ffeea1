/*
 * Drives the chat footer: it looks up the input field and the buttons around it from a root view,
 * sends every button click through one onClick, and reports what the user did to a
 * ChatInputListener, mostly as integer action codes. Which right-side button shows (function menu,
 * official action, keyboard, SMS send or the other send button) depends on shared state: chatMode,
 * gsmMode, isCaptionMode and whether the trimmed input is empty. updateSendButtons recomputes that
 * choice on every text change. The function button opens a PopupManager action popup whose results
 * are dispatched by payload priority. Several steps defer keyboard work with postDelayed so it
 * runs after the current click has been handled.
 */
package app.chat.media;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha35.R;

import org.json.JSONException;

import app.dialog.Callback2;
import app.dialog.DismissListener;
import app.dialog.SetTimerDialog;
import app.helper.KeyboardUtils;
import app.helper.PopupManager;
import app.helper.TimeUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;

public class ChatInputController implements TextWatcher, View.OnClickListener {
    private static final String TAG = "ChatInputController";

    private final ImageButton emoticonsButton;
    private final MultiLineEdittextTag inputText;
    private final ImageButton sendSmsButton;
    private final ImageButton sendSmsButtonV2;
    private final ImageButton sendReengButton;
    private final ImageButton sendReengButtonV2;
    private final ImageButton keyboardButton;
    private final ImageButton functionButton;

    private final ImageButton officialActionButton;
    private final ImageButton keyboardRoomchatButton;

    private final int inputType;

    private ChatInputListener listener;
    private boolean gsmMode = false;
    /**
     * Passed to the action popup each time it opens, so setTimedMode affects only popups opened
     * afterwards.
     */
    private boolean timedMode = false;
    private boolean stateFlag = false;

    private ApplicationController appController;

    private BaseSlidingFragmentActivity activity;

    private final View rightImageChatBar;
    private final ImageButton imageButton;
    private final ImageButton cameraButton;
    private final View footerLayout;
    private final View chatBarLayout;
    private final View captionLayout;
    private final AppCompatImageView captionImage;
    private final AppCompatTextView captionFileName;
    private final AppCompatTextView captionFileSize;
    /**
     * When true, a send button shows even with empty input and the hint asks for a caption; set
     * through setCaptionMode.
     */
    private boolean isCaptionMode;
    /**
     * 2 shows the official action button in place of the function button, 3 hides both plus the
     * right image bar, and any other value shows the function button.
     */
    private int chatMode;
    private int threadId;
    private boolean groupMode;

    // =========================================================
    // INIT
    // =========================================================
    public ChatInputController(BaseSlidingFragmentActivity activity,
                               View rootView,
                               ChatInputListener listener,
                               int chatMode, int threadID, boolean groupMode) {

        this.activity = activity;
        this.chatMode = chatMode;
        this.threadId = threadID;
        this.groupMode = groupMode;
        this.appController = (ApplicationController) activity.getApplication();
        // FIND VIEWS
        footerLayout = rootView.findViewById(R.id.person_chat_detail_footer_tool);
        emoticonsButton = rootView.findViewById(R.id.person_chat_emoticons_btn);

        inputText = rootView.findViewById(R.id.person_chat_detail_input_text);

        sendSmsButton = rootView.findViewById(R.id.person_chat_detail_send_sms_text);
        sendSmsButtonV2 = rootView.findViewById(R.id.person_chat_detail_send_sms_text_v2);
        sendReengButton = rootView.findViewById(R.id.person_chat_detail_send_reeng_text);
        sendReengButtonV2 = rootView.findViewById(R.id.person_chat_detail_send_reeng_text_v2);
        keyboardButton = rootView.findViewById(R.id.person_chat_keyboard);
        functionButton = rootView.findViewById(R.id.person_chat_list_function);

        officialActionButton = rootView.findViewById(R.id.person_chat_official_action);
        keyboardRoomchatButton = rootView.findViewById(R.id.person_chat_keyboard_roomchat);

        rightImageChatBar = rootView.findViewById(R.id.right_image_chat_bar);
        cameraButton = rootView.findViewById(R.id.right_camera);
        imageButton = rootView.findViewById(R.id.right_image);
        chatBarLayout = rootView.findViewById(R.id.right_chat_bar_layout);
        captionLayout = rootView.findViewById(R.id.layout_caption_file);
        // Caption views are looked up inside captionLayout rather than the root, so their ids only
        // need to be unique within that layout.
        captionImage = captionLayout.findViewById(R.id.img);
        captionFileName = captionLayout.findViewById(R.id.message_file_name);
        captionFileSize = captionLayout.findViewById(R.id.message_file_size);

        this.listener = listener;
        // FIELDS

        inputType = inputText.getInputType();

        // Also attaches the text watcher and focus listeners, so button visibility tracks input
        // from here on.
        setupClickListeners();

        // Initial layout per chat mode; later changes go through showDefaultButtons,
        // updateSendButtons and onKeyboardShown, which apply the same split.
        if (chatMode == 2) {
            functionButton.setVisibility(View.GONE);
            officialActionButton.setVisibility(View.VISIBLE);
            rightImageChatBar.setVisibility(View.VISIBLE);
        } else if (chatMode == 3) {
            officialActionButton.setVisibility(View.GONE);
            functionButton.setVisibility(View.GONE);
            rightImageChatBar.setVisibility(View.GONE);
        } else {
            rightImageChatBar.setVisibility(View.VISIBLE);
            showFunctionButton();
        }

    }

    /**
     * Hides the soft keyboard for the input view, then tells the listener input can resume;
     * onCameraRequest hides the keyboard without that callback.
     */
    private void hideKeyboard() {
        KeyboardUtils.hideKeyboardForView(inputText, activity);
        listener.onResumeInput();
    }

    /**
     * Swaps the function button for the keyboard button and sends action 5; the hide is posted
     * with an 80 ms delay on keyboardButton, so it runs after the current popup callback has
     * returned.
     */
    private void resetToKeyboard() {
        deselectButtons();
        functionButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.VISIBLE);
        listener.onActionRequest(5);
        keyboardButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 80);
    }

    // =========================================================
    // UI ACTIONS
    // =========================================================

    private void deselectButtons() {
        // Clears the highlight on the emoticons and image buttons; most actions call this first so
        // neither stays marked after the user moves on.
        emoticonsButton.setSelected(false);
        imageButton.setSelected(false);
    }

    /**
     * Both a click on the field and it gaining focus send action 8, while losing focus reports
     * nothing; in chatMode 3 a click also swaps the room-chat keyboard button back to emoticons.
     */
    private void setupInputListeners() {
        // Text watcher
        inputText.addTextChangedListener(this);
        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.logDebug(TAG, "mEdtTextInput.setOnClickListener");
                listener.onActionRequest(8);
                if(chatMode == 3) {
                    keyboardRoomchatButton.setVisibility(View.GONE);
                    emoticonsButton.setVisibility(View.VISIBLE);
                }
            }
        });
        inputText.setOnFocusChangeListener((v, hasFocus) -> {
            LogHelper.logDebug(TAG, "mEdtTextInput.setOnFocusChangeListener: " + hasFocus);
            if (hasFocus) {
                listener.onActionRequest(8);
            }
        });

    }

    private void setupExtras() {
    }

    /**
     * Shows only the non-SMS send button on the right, enabled as requested; showSmsSendButton is
     * its mirror image.
     */
    private void showReengSendButton(boolean enable) {
        officialActionButton.setVisibility(View.GONE);
        functionButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.GONE);
        sendReengButton.setVisibility(View.VISIBLE);
        sendSmsButton.setVisibility(View.GONE);
        sendReengButton.setEnabled(enable);
    }

    /**
     * Registers this controller for every button it dispatches on, including the close icon inside
     * the caption layout, then adds the input listeners.
     */
    private void setupClickListeners() {
        emoticonsButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        sendReengButton.setOnClickListener(this);
        functionButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        keyboardRoomchatButton.setOnClickListener(this);
        officialActionButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        captionLayout.findViewById(R.id.icClose).setOnClickListener(this);

        setupExtras();
        setupInputListeners();
    }

    /**
     * Layout for empty input: send and keyboard buttons and chatBarLayout hidden, then the mode
     * split; chatMode 3 still shows the send button even with nothing typed.
     */
    private void showDefaultButtons() {
        keyboardButton.setVisibility(View.GONE);
        sendReengButton.setVisibility(View.GONE);
        sendSmsButton.setVisibility(View.GONE);
        chatBarLayout.setVisibility(View.GONE);
        if (chatMode == 2) {
            functionButton.setVisibility(View.GONE);
            officialActionButton.setVisibility(View.VISIBLE);
        } else if (chatMode == 3) {
            functionButton.setVisibility(View.GONE);
            officialActionButton.setVisibility(View.GONE);
            sendReengButton.setVisibility(View.VISIBLE);
        } else {
            functionButton.setVisibility(View.VISIBLE);
            officialActionButton.setVisibility(View.GONE);
        }
    }

    private void hideKeyboardAndNotify() {
        hideKeyboard();
        listener.onActionRequest(1);
    }

    /**
     * Closes any open action popup before recomputing. Text counts as present only after trimming,
     * so three spaces give the empty layout, and caption mode counts as present regardless. With
     * content, the right image bar hides and gsmMode picks SMS or the other send button, both
     * enabled.
     */
    private void updateSendButtons() {
        PopupManager.getInstance().hideActionPopup();
        if (!TextUtils.isEmpty(inputText.getText().toString().trim()) || isCaptionMode) {
            rightImageChatBar.setVisibility(View.GONE);
            if (gsmMode) {
                showSmsSendButton(true);
            } else {
                showReengSendButton(true);
            }
        } else {
            showDefaultButtons();
            // The right image bar is restored for empty input except in chatMode 3, matching the
            // constructor hiding it there.
            if(chatMode == 3) {
                rightImageChatBar.setVisibility(View.GONE);
            } else {
                rightImageChatBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * string must be non-null because its length places the cursor at the end; setText also fires
     * onTextChanged, so send buttons update before the keyboard is requested 100 ms later.
     */
    private void setInputText(String string) {
        showEditText();
        inputText.setText(string);
        inputText.setSelection(string.length());
        focusEditText();
    }

    /**
     * Does nothing in caption mode so the send button stays in place; otherwise the icon reflects
     * whether the action popup is currently open.
     */
    private void showFunctionButton() {
        if (!isCaptionMode) {
            keyboardButton.setVisibility(View.GONE);
            officialActionButton.setVisibility(View.GONE);
            functionButton.setVisibility(View.VISIBLE);
            if(PopupManager.getInstance().isActionPopupShowing()) {
                functionButton.setImageResource(R.drawable.ic_list_function_close);
            } else {
                functionButton.setImageResource(R.drawable.ic_list_function);
            }
        }
    }

    private void onImageClick() {
        listener.onActionRequest(3);
    }

    /**
     * Moves the highlight to the emoticons button, hides the keyboard and then sends action 1.
     */
    private void onEmoticonsClick() {
        imageButton.setSelected(false);
        emoticonsButton.setSelected(true);
        hideKeyboardAndNotify();
    }

    /**
     * Opens the action popup anchored to the footer with the current mode, thread, timed and group
     * flags and the listener's selected count; the close icon stays until the dismiss callback
     * restores the list icon.
     */
    private void showFunctionMenu() {
        functionButton.setImageResource(R.drawable.ic_list_function_close);

        PopupManager.getInstance().showActionPopup(
                activity,
                footerLayout,
                chatMode,
                threadId,
                timedMode,
                listener.getSelectedCount(),
                groupMode,
                new Callback2<TextPayload>() {
                    @Override
                    public void onResult(TextPayload payload) {
                        // Priority decides the reaction: 100, 102 and 107 map to actions 10, 9 and
                        // 12, 101 switches to the keyboard button, 103 and 104 load the payload
                        // data into the input, 109 requests the camera, 110 opens the timer dialog
                        // and anything else goes to onUnknownAction.
                        switch (payload.getPriority()) {
                            case 100:
                                deselectButtons();
                                listener.onActionRequest(10);
                                break;

                            case 101:
                                resetToKeyboard();
                                break;

                            case 102:
                                deselectButtons();
                                listener.onActionRequest(9);
                                break;

                            case 103:
                                // Payload data must be a String here or the cast throws
                                // ClassCastException.
                                setInputText((String) payload.getData());
                                break;

                            case 104:
                                setInputText((String) payload.getData());
                                break;

                            case 107:
                                deselectButtons();
                                listener.onActionRequest(12);
                                break;

                            case 109:
                                deselectButtons();
                                // onCameraRequest below runs first and already hides the keyboard;
                                // 80 ms later hideKeyboard runs again and sends onResumeInput.
                                keyboardButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideKeyboard();
                                    }
                                }, 80);
                                onCameraRequest();
                                break;

                            case 110:
                                deselectButtons();
                                // No thread for threadId means no dialog is shown.
                                ThreadModel thread = appController.getMessageManager().getThreadById(threadId);
                                if (thread != null) {
                                    new SetTimerDialog(activity,
                                            thread,
                                            new SetTimerDialog.TimerSelectListener() {
                                                // Only 0, 10, 60, 3600 and 86400 seconds have
                                                // labels; any other value gives an empty label,
                                                // leaving the notify text with an empty slot.
                                                private String getTimeLabel(int seconds) {
                                                    if (seconds == 0) {
                                                        return activity.getString(R.string.timed_msg_off).trim();
                                                    } else if (seconds == 10) {
                                                        return activity.getString(R.string.timed_msg_10s).trim();
                                                    } else if (seconds == 60) {
                                                        return activity.getString(R.string.timed_msg_1minute).trim();
                                                    } else if (seconds == 3600) {
                                                        return activity.getString(R.string.timed_msg_1hour).trim();
                                                    } else if (seconds == 86400) {
                                                        return activity.getString(R.string.timed_msg_1day).trim();
                                                    }
                                                    return "";
                                                }

                                                @Override
                                                public void onSelected(int seconds) {
                                                    // Picking the current value does nothing, so no
                                                    // duplicate notification is added.
                                                    if (seconds == thread.getReadTimeSeconds())
                                                        return;
                                                    try {
                                                        // The new read time is set before anything else in
                                                        // the try, so it stays even when a JSONException
                                                        // skips the notification.
                                                        thread.setReadTimeSeconds(seconds);
                                                        String message;
                                                        if (seconds == 0) {
                                                            message = activity.getString(R.string.timed_msg_off_function);
                                                        } else {
                                                            // For example 60 seconds puts the timed_msg_1minute
                                                            // text into the timed_msg_notify format; 0 uses a
                                                            // fixed off message instead.
                                                            message = String.format(activity.getString(R.string.timed_msg_notify), getTimeLabel(seconds));
                                                        }
                                                        // Adds a local notify message to the thread with the
                                                        // current account number and time, then signals a
                                                        // change for threadId.
                                                        appController.getMessageManager().addMessage(appController.getMessageManager().createNotifyMessage(message, thread.getDisplayName(), appController.getAccountManager().getCurrentNumber(), thread, 1, TimeUtils.getCurrentTime()), thread);
                                                        appController.getMessageManager().notifyThreadChanged(threadId);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).show();
                                }
                                break;
                            default:
                                listener.onUnknownAction(payload.getPriority());
                                break;

                        }
                    }
                },
                new DismissListener() {
                    @Override
                    public void onDismiss() {
                        LogHelper.logDebug(TAG, "onDismiss");
                        functionButton.setImageResource(R.drawable.ic_list_function);
                    }
                }
        );
    }

    /**
     * Handler for both send buttons: it only asks the listener to hide its menu and the soft
     * keyboard, and in chatMode 3 brings the emoticons button back; onClick has already sent
     * onFocusInput.
     */
    private void onInputFocusAction() {
        listener.onHideMenu();
        listener.onHideSoftKeyboard();
        if (chatMode == 3) {
            keyboardRoomchatButton.setVisibility(View.GONE);
            emoticonsButton.setVisibility(View.VISIBLE);
        }
    }

    // =========================================================
    // PUBLIC API
    // =========================================================

    public void showSoftKeyboard() {
        LogHelper.logDebug(TAG, "manualShowSoftKeyboard");
        // Focus is cleared and requested again after 100 ms so the focus listener sees a fresh
        // gain and sends action 8 even if the field was already focused.
        showEditText();
        inputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputText.clearFocus();
                inputText.requestFocus();
                KeyboardUtils.showKeyboard(activity, inputText);
            }
        }, 100);
    }

    public void clearInputFocus() {
        deselectButtons();
        if(inputText != null) {
            inputText.clearFocus();
        }
    }

    public void onDestroyView() {
    }

    public void onKeyboardShown() {
        LogHelper.logVerbose(TAG, "onSystemKeyboardShown");
        // In caption mode only the send button is forced visible and everything else is left as
        // is.
        if (isCaptionMode) {
            sendReengButton.setVisibility(View.VISIBLE);
            return;
        }

        // Mirrors updateSendButtons for empty versus non-empty trimmed text, but leaves the right
        // image bar and the buttons' enabled state untouched.
        if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
            keyboardButton.setVisibility(View.GONE);
            sendSmsButton.setVisibility(View.GONE);
            sendReengButton.setVisibility(View.GONE);
            chatBarLayout.setVisibility(View.GONE);
            if (chatMode == 2) {
                functionButton.setVisibility(View.GONE);
                officialActionButton.setVisibility(View.VISIBLE);
            } else if (chatMode == 3) {
                functionButton.setVisibility(View.GONE);
                officialActionButton.setVisibility(View.GONE);
                sendReengButton.setVisibility(View.VISIBLE);
            } else {
                showFunctionButton();
            }
        } else {
            functionButton.setVisibility(View.GONE);
            officialActionButton.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.GONE);
            if (gsmMode) {
                sendSmsButton.setVisibility(View.VISIBLE);
                sendReengButton.setVisibility(View.GONE);
            } else {
                sendSmsButton.setVisibility(View.GONE);
                sendReengButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onKeyboardRequest() {
        hideKeyboardAndNotify();
    }

    /**
     * Highlights the image button instead of emoticons and sends action 4, the same code
     * onCameraRequest uses.
     */
    public void onImageSelected() {
        imageButton.setSelected(true);
        emoticonsButton.setSelected(false);
        listener.onActionRequest(4);
    }

    public void setGsmMode(boolean gsmMode, int mode) {
        LogHelper.logVerbose(TAG, "setGsmMode gsmMode = " + gsmMode);
        // Only the flag is stored; updateSendButtons then shows the SMS or other send button if
        // there is content.
        this.gsmMode = gsmMode;
        updateSendButtons();
    }

    public void showSmsSendButton(boolean enable) {
        officialActionButton.setVisibility(View.GONE);
        functionButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.GONE);
        sendReengButton.setVisibility(View.GONE);
        sendSmsButton.setVisibility(View.VISIBLE);
        sendSmsButton.setEnabled(enable);
    }

    public void setTimedMode(boolean timedMode){
        this.timedMode = timedMode;
    }

    public void setGroupMode(boolean groupMode) {
        // Like timedMode, read only when the function popup opens.
        this.groupMode = groupMode;
    }

    /**
     * Shows the caption layout with the file name and an icon chosen from that name, then enters
     * caption mode so a send button shows even with empty input.
     */
    public void showCaptionFile(String fileName, String fileSize) {
        captionLayout.setVisibility(View.VISIBLE);
        captionFileName.setText(fileName);
        AppUtils.setFileIcon(fileName, captionImage);
        setCaptionMode(true);
    }

    public void showEditText() {
        LogHelper.logDebug(TAG, "showEditText");
        footerLayout.setVisibility(View.VISIBLE);
        deselectButtons();
    }

    public void focusEditText() {
        showSoftKeyboard();
    }

    // Shows the footer and refreshes the send buttons
    public void showEditTextLayout() {
        footerLayout.setVisibility(View.VISIBLE);
        updateSendButtons();
        deselectButtons();
    }

    public void setCaptionMode(boolean isCaption) {
        // The flag is set before updateSendButtons because that method reads it.
        this.isCaptionMode = isCaption;

        updateSendButtons();

        if (isCaption) {
            inputText.setHint(R.string.enter_caption);
        } else {
            inputText.setHint(R.string.enter_message);
            // Clearing the text fires onTextChanged, which recomputes the buttons again now that
            // caption mode is off and the input is empty.
            inputText.setText("");

        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Runs on every edit, including the setText calls made by this class.
      updateSendButtons();
    }

    public MultiLineEdittextTag getInputText() {
        return inputText;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onOfficialAction() {
        // Replaces the official action button with the keyboard button; clicking that later
        // restores the official button in chatMode 2.
        hideKeyboard();
        officialActionButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.VISIBLE);
    }

    public void onCameraRequest() {
        // Sends action 4 and hides the keyboard directly, skipping the onResumeInput that
        // hideKeyboard would send.
        listener.onActionRequest(4);
        KeyboardUtils.hideKeyboardForView(inputText, activity);
    }

    public void showKeyboardAndNotify() {
        // The keyboard is only scheduled to appear after 100 ms, so onKeyboardHidden reaches the
        // listener before it shows.
        showSoftKeyboard();
        listener.onKeyboardHidden();
    }

    public void hideCaption() {
        // Leaving caption mode also clears the input text.
        captionLayout.setVisibility(View.GONE);
        setCaptionMode(false);
    }

    @Override
    public void onClick(View v) {
        // Every click first sends onFocusInput, before the view id is matched.
        listener.onFocusInput();
        int id = v.getId();

        if (id == R.id.icClose) {
            // Only notifies the listener; the caption layout stays until hideCaption is called.
            listener.onCloseCaption();
        } else if (id == R.id.person_chat_emoticons_btn) {
            onEmoticonsClick();
        } else if (id == R.id.person_chat_detail_send_sms_text || id == R.id.person_chat_detail_send_sms_text_v2) {
            onInputFocusAction();
        } else if (id == R.id.person_chat_detail_send_reeng_text || id == R.id.person_chat_detail_send_reeng_text_v2) {
            onInputFocusAction();
        } else if (id == R.id.person_chat_list_function) {
            showFunctionMenu();
            KeyboardUtils.hideKeyboardForView(inputText, activity);
        } else if (id == R.id.person_chat_keyboard) {
            LogHelper.logDebug(TAG, "setButtonKeyboardRightListener");
            showSoftKeyboard();
            listener.onActionRequest(2);
            keyboardButton.setVisibility(View.GONE);
            // Restores the button the constructor chose: official action in chatMode 2, otherwise
            // showFunctionButton, which also runs for chatMode 3.
            if (chatMode == 2) {
                functionButton.setVisibility(View.GONE);
                officialActionButton.setVisibility(View.VISIBLE);
            } else {
                showFunctionButton();
            }
        } else if(id == R.id.person_chat_keyboard_roomchat) {
            showSoftKeyboard();
            listener.onActionRequest(8);
            keyboardRoomchatButton.setVisibility(View.GONE);
            emoticonsButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.person_chat_official_action) {
            deselectButtons();
            onOfficialAction();
            listener.onActionRequest(11);
        } else if (id == R.id.right_camera) {
            deselectButtons();
            onImageClick();
        } else if (id == R.id.right_image) {
            onCameraRequest();
        }
    }

    /**
     * Action codes sent from this class: 1 emoticons, 2 keyboard button, 3 right_camera, 4 image
     * selected or camera request, 5 keyboard reset from the popup, 8 input click or focus, 9, 10
     * and 12 from popup priorities 102, 100 and 107, and 11 official action.
     */
    public interface ChatInputListener {
        /**
         * Called when user requests one of the actions.
         */
        void onActionRequest(int actionType);

        void onHideMenu();

        void onCloseCaption();

        void onFocusInput();

        void onUnknownAction(int priority);

        void onHideSoftKeyboard();

        void onResumeInput();

        /**
         * Read when the function popup opens and passed into it.
         */
        int getSelectedCount();

        void onKeyboardHidden();
    }
}
