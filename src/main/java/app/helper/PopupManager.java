/*
 * Process-wide singleton that shows and tracks the app's transient UI: confirm and alert dialogs,
 * item-list menus for tapped phone numbers, emails and links, and three cached popups (overflow
 * list, chat action popup, tooltip). Callers must first hand it a Context through setContext and,
 * for confirm dialogs, a current screen through setActivity. The show methods for the cached
 * popups toggle: a call while the popup is visible closes it, and the dismiss methods drop the
 * cached reference so the next show builds a fresh one. loadPopupIntro is separate from the UI: it
 * builds a signed GET request and passes it to the shared request queue, answering through a
 * ResponseCallback.
 */
package app.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.QuickMissCallActivity;
import com.jalrolix.mocha.activity.QuickReplyActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.QueryStringBuilder;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha.ui.ConfirmDialog;
import com.jalrolix.mocha.ui.GifPreviewPopup;
import com.jalrolix.mocha.ui.ItemListDialog;
import com.jalrolix.mocha.ui.OverflowMenuPopup;

import java.util.ArrayList;

import app.callbacks.CheckedCallback;
import app.callbacks.ViewItemListener;
import app.chat.media.ChatOptionPopup;
import app.chat.room.ContactApi;
import app.chat.room.SecurityUtils;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.dialog.DismissListener;
import app.message.ActivityState;
import http.ResponseCallback;
import app.util3.LogHelper;

public class PopupManager {

    private static final String TAG = "PopupManager";
    private static PopupManager instance;
    /**
     * Screen that confirm dialogs may attach to; set by setActivity and cleared by unbindActivity
     * only when the same instance unbinds.
     */
    private BaseSlidingFragmentActivity activity;
    /**
     * Used for string resources, for the ApplicationController cast and to create list and tooltip
     * popups; null until setContext is called, so those methods depend on that call.
     */
    private Context context;
    private OverflowMenuPopup listPopup;
    /**
     * Anchor the cached listPopup was created for; compared by reference in showListPopup to
     * decide whether the popup must be rebuilt.
     */
    private View listAnchor;
    private GifPreviewPopup tooltipPopup;
    private ChatOptionPopup actionPopup;

    private PopupManager() {
        LogHelper.logVerbose(TAG, "Creator!!");
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Call items are inserted at index 0, so the last one inserted ends up first. Example: a Mocha
     * user with free calls enabled and out-calls preferred gives [call free, call out, free chat,
     * copy, view detail or add contact]. Copy and add contact carry the raw phone, while chat and
     * call items carry callingNumber, which showPhoneMenu passes as the E.164-normalized form when
     * it looked the number up.
     */
    private ArrayList<TextPayload> buildContactItems(ApplicationController app, String phone, Contact contact, boolean isUsingMocha, String callingNumber) {
        boolean prefersOutDirect = app.getAccountManager().isCallOutPreferred();

        ArrayList<TextPayload> dialogItems = new ArrayList<>();
        TextPayload copyItem = new TextPayload(app.getString(R.string.copy), -1, phone, 102);
        TextPayload addContactItem = new TextPayload(app.getString(com.jalrolix.mocha35.R.string.add_contact), -1, phone, 107);
        TextPayload freeChatItem = new TextPayload(app.getString(com.jalrolix.mocha35.R.string.free_chat), -1, callingNumber, 109);
        TextPayload callItem = new TextPayload(app.getString(com.jalrolix.mocha35.R.string.call), -1, callingNumber, 228);
        TextPayload callFreeItem = new TextPayload(app.getString(com.jalrolix.mocha35.R.string.call_option_free), -1, callingNumber, 237);
        TextPayload callOutItem = new TextPayload(app.getString(com.jalrolix.mocha35.R.string.call_option_out), -1, callingNumber, 238);
        // The isUsingMocha flag comes from a server lookup; a saved contact's own flag counts as
        // well.
        if (isUsingMocha || (contact != null && contact.isUsingMocha())) {
            dialogItems.add(freeChatItem);
            if (app.getAccountManager().isCallFreeEnabled()) {
                if (prefersOutDirect) {
                    dialogItems.add(0, callOutItem);
                    dialogItems.add(0, callFreeItem);
                } else {
                    dialogItems.add(0, callFreeItem);
                }
            } else {
                if (prefersOutDirect) {
                    dialogItems.add(0, callOutItem);
                } else {
                    dialogItems.add(0, callItem);
                }
            }
        } else {
            // For a non-Mocha number, free chat is offered only when it is enabled for the account
            // and either the contact allows it or an existing chat room for callingNumber has chat
            // enabled. Example: no saved contact, enabled room found, out-calls not preferred
            // gives [call, free chat, copy, add contact].
            if (app.getAccountManager().isFreeChatEnabled()) {
                if (contact != null && contact.canFreeChat()) {
                    dialogItems.add(freeChatItem);
                } else {
                    ChatRoom chatRoom = app.getContactManager().findChatRoom(callingNumber);
                    if (chatRoom != null && chatRoom.isChatEnabled()) {
                        dialogItems.add(freeChatItem);
                    }
                }
            }

            if (prefersOutDirect) {
                dialogItems.add(0, callOutItem);
            } else {
                dialogItems.add(0, callItem);
            }
        }

        // Every list ends with copy followed by exactly one of view detail (carrying the Contact
        // object) or add contact (carrying the phone).
        dialogItems.add(copyItem);
        if (contact != null)
            dialogItems.add(new TextPayload(app.getString(com.jalrolix.mocha35.R.string.view_contact_detail), -1, contact, 106));
        else
            dialogItems.add(addContactItem);

        return dialogItems;
    }

    /**
     * Type 2 adds a send-mail item and type 3 adds link items; any other type yields only copy.
     * Example: type 3 with OnMedia enabled and a link the cache manager recognizes gives four
     * items: copy, view, share from URL and the extra share entry.
     */
    private ArrayList<TextPayload> buildContentItems(ApplicationController app, String content, int type) {
        ArrayList<TextPayload> dialogItems = new ArrayList<>();
        dialogItems.add(new TextPayload(app.getString(R.string.copy), -1, content, 102));
        if (type == 2) {
            dialogItems.add(new TextPayload(app.getString(com.jalrolix.mocha35.R.string.send_mail), -1, content, 104));
        } else if (type == 3) {
            dialogItems.add(new TextPayload(app.getString(com.jalrolix.mocha35.R.string.view_url), -1, content, 105));
            if (app.getSettingsManager().isOnMediaEnabled()) {
                dialogItems.add(new TextPayload(app.getString(com.jalrolix.mocha35.R.string.onmedia_share_from_url), -1, content, 127));
            }
            if (MediaCacheManager.getInstance().isSieuHaiLink(content)) {
                dialogItems.add(new TextPayload(app.getString(com.jalrolix.mocha35.R.string.share_sieu_hai), -1, content, 145));
            }
        }
        return dialogItems;
    }

    /**
     * Returns true only when the dialog was actually shown, so callers can fall back to another
     * way of telling the user when it returns false. The Context set through setContext is read
     * first.
     */
    public boolean showConfirmDialog(String title, String msg, Object data, Callback2<Object> cb) {
        ApplicationController app = (ApplicationController) context.getApplicationContext();
        ActivityState activityState = app.getActivityState();
        String activeStackName = activityState.getTopActivityName();
        boolean isResumed = activityState.isResumed();
        boolean isPaused = activityState.isPaused();
        // Only shown on the bound activity while it is on top and resumed
        if ((activity != null && activeStackName != null && !activeStackName.equals(QuickReplyActivity.class.getCanonicalName()) && !activeStackName.equals(QuickMissCallActivity.class.getCanonicalName()))) {
            // The top activity name must match the bound activity's class, so a dialog requested
            // for a screen that is no longer on top is dropped rather than shown elsewhere.
            if (activeStackName.equals(activity.getClass().getName())) {
                if (!isPaused && isResumed && !activityState.isDialogShowing() && !activityState.isOverlayShowing()) {
                    // Being resumed is not enough; the app as a whole must also be in the
                    // foreground.
                    if (!activityState.isInForeground()) {
                        return false;
                    }
                    String btnYes = context.getString(com.jalrolix.mocha35.R.string.ok);
                    String btnCancel = context.getString(com.jalrolix.mocha35.R.string.cancel);
                    // Only the positive button gets cb; data is attached as the dialog entry.
                    new DialogConfirm(activity, true).setTitleText(title).setMessage(msg).setNegativeLabel(btnCancel).setPositiveLabel(btnYes).setEntry(data).setPositiveListener(cb).show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The reference is dropped whether or not the popup was visible, so the next showActionPopup
     * builds a new popup with its new anchor and callbacks.
     */
    public void dismissActionPopup() {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
            actionPopup = null;
        } else if (actionPopup != null) {
            actionPopup = null;
        }
    }

    public void dismissListPopup() {
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
            listPopup = null;
        } else if (listPopup != null) {
            listPopup = null;
        }

    }

    public void dismissTooltip() {
        if (tooltipPopup != null && tooltipPopup.isShowing()) {
            tooltipPopup.dismiss();
            tooltipPopup = null;
        } else if (tooltipPopup != null) {
            tooltipPopup = null;
        }
    }

    /** Closes every popup this manager shows: the list popup, the action popup and the tooltip. */
    public void dismissAll() {
        dismissListPopup();
        dismissActionPopup();
        dismissTooltip();
    }

    /**
     * Unlike dismissActionPopup this keeps the instance, so a later showActionPopup reuses the old
     * anchor, callback and dismiss listener.
     */
    public void hideActionPopup() {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
    }

    public boolean isActionPopupShowing() {
        return (actionPopup != null && actionPopup.isShowing());
    }

    /**
     * Returns silently with no callback when ref is empty or the callback is null. The caller
     * must not wait for a response in those cases. A guest asks without a number or token.
     */
    public void loadPopupIntro(ApplicationController app, final String ref, final ResponseCallback callback) {
        if (TextUtils.isEmpty(ref)) return;
        UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        boolean isUserLogin = app.getAccountManager().isLoggedIn();
        if (!isUserLogin || userInfo == null) userInfo = new UserInfo2();
        if (callback == null) return;
        DomainConfig domainConfig = DomainConfig.getInstance(app);

        String url = domainConfig.getUrl(AppConstants.UrlKey.GET_POPUP_INTRO);

        // The timestamp is read once so the value hashed into raw and the value sent as a
        // parameter match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = userInfo.getMsisdn();
        String clientType = "Android";
        String revision = AppConstants.revision;
        String key = userInfo.getToken();
        // The signature input is msisdn, ref, client type, revision, token and timestamp
        // concatenated in that order; changing the order or any part changes the signature. The
        // token goes only into the signature and is not sent as a parameter.
        String raw = msisdn + ref + clientType + revision + key + timestamp;

        QueryStringBuilder qsBuilder = new QueryStringBuilder(url);
        qsBuilder.addParam("msisdn", userInfo.getMsisdn());
        qsBuilder.addParam("ref", ref);
        qsBuilder.addParam("clientType", clientType);
        qsBuilder.addParam("revision", revision);
        qsBuilder.addParam("timestamp", timestamp);
        qsBuilder.addParam("appId", "mocha");
        qsBuilder.addParam("countryCode", app.getAccountManager().getRegionCode());
        qsBuilder.addParam("languageCode", app.getAccountManager().getLanguageCode());

        qsBuilder.addParam("security",
                SecurityUtils.createSignature(app, raw, userInfo.getToken()));

        TextRequest request = new TextRequest(Request.Method.GET, qsBuilder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // An exception thrown from onSuccess is caught and turned into onError("ERROR"),
                // so a callback can see onError after its own onSuccess started.
                try {
                    callback.onSuccess(result);
                } catch (Exception e) {
                    callback.onError("ERROR");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley's error message can be null, so the callback may receive null here.
                callback.onError(volleyError.getMessage());
            }
        });
        LogHelper.logVerbose(TAG, "loadPopupIntro: " + url);
        RequestQueueManager.getInstance(app).addRequest(request, TAG, false);
    }

    /**
     * Identity check: a late unbind from an old screen does not clear a newer screen that has
     * already bound itself.
     */
    public void unbindActivity(BaseSlidingFragmentActivity act) {
        if (this.activity == act) {
            this.activity = null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
    }

    public void showItemsDialog(BaseSlidingFragmentActivity activity, String title, ArrayList<TextPayload> dialogItems, ViewItemListener listener) {
        ItemListDialog dialog = new ItemListDialog(activity, title, dialogItems, listener);
        dialog.show();
    }

    /**
     * TYPE 1 treats the text as a phone number; any other TYPE is passed to buildContentItems as
     * content.
     */
    public void showPhoneMenu(final BaseSlidingFragmentActivity activity, FragmentManager fm, final String title, final String phone, int TYPE, final ViewItemListener listener) {
        final ApplicationController app = (ApplicationController) context.getApplicationContext();
        if (TYPE == 1) {
            PhoneNumberUtil phoneNumberUtil = app.getPhoneNumberUtil();
            Phonenumber.PhoneNumber phoneNumber = ContactManager.getInstance().parsePhoneNumber(phoneNumberUtil, phone, app.getAccountManager().getRegionCode());
            String myNumber = app.getAccountManager().getPhoneNumber();
            Contact contactInfo = app.getContactManager().getContact(phone);
            // Only a valid number that is neither the user's own nor a saved contact triggers a
            // server lookup, shown behind a progress dialog; every other case builds the menu at
            // once.
            if (!phone.equals(myNumber) && contactInfo == null && ContactManager.getInstance().isValidPhoneNumber(phoneNumberUtil, phoneNumber)) {
                final String formatPhone = ContactManager.getInstance().normalizeNumber(phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
                activity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
                ArrayList<String> listPhoneNumber = new ArrayList<>();
                listPhoneNumber.add(formatPhone);
                ContactApi.getInstance(app).getContactsInfo(listPhoneNumber, new ContactApi.ContactsInfoCallback() {
                    @Override
                    public void onError(int code) {
                        // If the dialog cannot be shown because the screen's state no longer
                        // allows it, the IllegalStateException is swallowed and the menu simply
                        // does not appear.
                        try {
                            activity.dismissProgress();
                            LogHelper.logDebug(TAG, "Error get info: " + code);
                            ArrayList<TextPayload> dialogItems = buildContactItems(app, phone, null, false, formatPhone);
                            ItemListDialog dialog = new ItemListDialog(activity, title, dialogItems, listener);
                            dialog.show();
                        } catch (IllegalStateException e) {
                            // ignored, the dialog is simply not shown
                        }

                    }

                    @Override
                    public void onContactsLoaded(ArrayList<Contact> contacts) {
                        activity.dismissProgress();
                        // Only the first returned contact is checked; a null or empty list counts
                        // as not using Mocha.
                        boolean isUsingMocha = contacts != null && !contacts.isEmpty() && contacts.get(0).isUsingMocha();
                        ArrayList<TextPayload> dialogItems = buildContactItems(app, phone, null, isUsingMocha, formatPhone);
                        ItemListDialog dialog = new ItemListDialog(activity, title, dialogItems, listener);
                        dialog.show();
                    }
                });
            } else {
                ArrayList<TextPayload> dialogItems = new ArrayList<>();
                // Reached for the user's own number, an invalid number or a saved contact. A valid
                // saved contact gets the full menu with its detail item and the raw phone as
                // callingNumber; the own or an invalid number gets copy only.
                if (!phone.equals(myNumber) && ContactManager.getInstance().isValidPhoneNumber(phoneNumberUtil, phoneNumber)) {
                    dialogItems = buildContactItems(app, phone, contactInfo, false, phone);
                } else {
                    dialogItems.add(new TextPayload(activity.getString(R.string.copy), -1, phone, 102));
                }

                ItemListDialog dialog = new ItemListDialog(activity, title, dialogItems, listener);
                dialog.show();
            }
        } else {
            ArrayList<TextPayload> dialogItems = buildContentItems(app, phone, TYPE);
            ItemListDialog dialog = new ItemListDialog(activity, title, dialogItems, listener);
            dialog.show();
        }
    }

    public void showAlertDialog(BaseSlidingFragmentActivity activity, String title, String msg, String btnYes, String btnNo, ViewItemListener listener, Object entry, int type) {
        // Any exception from building or showing the dialog is logged and swallowed, so the caller
        // gets no signal that nothing appeared; the same holds for the other alert variants below.
        try {
            ConfirmDialog dialog = new ConfirmDialog(activity, title, msg, btnYes, btnNo, listener, entry, type, 0, true);
            dialog.show();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void showAlertDialogFlagged(BaseSlidingFragmentActivity activity, String title, String msg, String btnYes, String btnNo,
                                       ViewItemListener listener, Object entry, int type, boolean cancelAble) {
        try {
            ConfirmDialog dialog = new ConfirmDialog(activity, title, msg, btnYes, btnNo, listener, entry, type,
                    cancelAble);
            dialog.show();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void showAlertDialogExtended(BaseSlidingFragmentActivity activity, String title, String msg, String btnYes, String btnNo,
                                        ViewItemListener listener, Object entry, int type, boolean cancelAble,
                                        boolean showAlwayOption, CheckedCallback checkedCallback) {
        try {
            ConfirmDialog dialog = new ConfirmDialog(activity, title, msg, btnYes, btnNo,
                    listener, entry, type, cancelAble, checkedCallback, showAlwayOption);
            dialog.show();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void showUpdateDialog(BaseSlidingFragmentActivity activity, String msg, String version, ViewItemListener listener, int type) {
        try {
            String updateTxt = activity.getString(com.jalrolix.mocha35.R.string.title_update_app);
            String updateBtnTxt = activity.getString(com.jalrolix.mocha35.R.string.update);
            String skipBtnTxt = activity.getString(com.jalrolix.mocha35.R.string.cancel);
            // The version string is passed as the dialog entry, so the listener receives it with
            // the chosen button.
            ConfirmDialog dialog = new ConfirmDialog(activity, updateTxt, msg, updateBtnTxt, skipBtnTxt, listener, version, type, true);
            dialog.show();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    public void showActionPopup(BaseSlidingFragmentActivity activity, View anchor, int contentType, int xOff, boolean immediateShow, int yOff, boolean pointToAnchor,
                                Callback2<TextPayload> callback, DismissListener dismissListener) {
        // Only the first call after a dismiss uses anchor, callback and dismissListener; later
        // calls reuse the cached popup and just toggle it closed or update its content type,
        // offsets and pointer flag.
        if (actionPopup == null) {
            actionPopup = ChatOptionPopup.create(activity, anchor, callback, dismissListener);
        }
        if (actionPopup.isShowing()) {
            actionPopup.dismiss();
        } else {
            actionPopup.setContentType(contentType);
            actionPopup.setOffsetX(xOff);
            actionPopup.setImmediateShow(immediateShow);
            actionPopup.setOffsetY(yOff);
            actionPopup.setPointToAnchor(pointToAnchor);
        }
    }

    /**
     * A second call while the menu is showing closes it instead of reopening. The popup is made
     * again for another anchor (another screen's menu), and the listener and items are refreshed
     * on every show.
     */
    public void showListPopup(View anchor, ViewItemListener listener, ArrayList<TextPayload> menuItems) {
        // A popup for a different anchor, compared by reference, replaces the cached one; the same
        // anchor reuses it with refreshed items and listener.
        if (listPopup == null || listAnchor != anchor) {
            listPopup = OverflowMenuPopup.create(context, anchor, listener, menuItems);
            listAnchor = anchor;
        }
        if (listPopup.isShowing()) {
            listPopup.dismiss();
        } else {
            listPopup.setItemClickListener(listener);
            listPopup.setMenuItems(menuItems);
            listPopup.show();
        }
    }

    public void showTooltip(View anchor, String message) {
        // The anchor is used only when the tooltip is created; later calls with another anchor
        // reuse the old popup until dismissTooltip clears it.
        if (tooltipPopup == null) {
            tooltipPopup = GifPreviewPopup.create(context, anchor);
        }
        if (tooltipPopup.isShowing()) {
            tooltipPopup.dismiss();
        } else {
            tooltipPopup.showMessage(message);
        }
    }

    public interface MenuActionListener {
        void onItemUpdated(ThreadModel item); void onItemDeleted(ThreadModel item); void onItemSelected(ThreadModel item);
    }
}
