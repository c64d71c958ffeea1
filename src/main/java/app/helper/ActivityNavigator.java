/*
 * Static helpers that build an Intent for one of the app's screens, or for an outside app, and
 * start it from a BaseSlidingFragmentActivity. Several shared host screens, such as
 * SavingActivity, SecurityActivity and ContactDetailActivity, are told which page to show by an
 * integer TYPE or CONTACT_DETAIL_TYPE extra. Some entry points check the target against the
 * signed-in account and open the profile instead of a chat or contact page. Launches go through
 * startActivity, the activity's startIntent, or startActivityIntentForResult when a request code
 * is given. The methods that open outside apps (store, URI) catch launch failures and show a toast
 * instead; the only shared state is the log tag.
 */
package app.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.AliasNameActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.CallHistoryActivity;
import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.activity.Gift83Activity;
import com.jalrolix.mocha.activity.ListDataPackagesActivity;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.activity.QRCodeActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.activity.ShakeGameActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MessageList;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha35.R;
import app.model.call.CallHistory;
import app.util3.AppUtils;
import app.util3.LogHelper;

import java.util.ArrayList;

public class ActivityNavigator {

    /**
     * Tag passed to each LogHelper call in this class.
     */
    private static final String logTag = "ActivityNavigator";

    public static void navigateEmpty(BaseSlidingFragmentActivity source, String strEmpty, boolean newTask) {

    }

    /**
     * Opens the platform SMS composer addressed to phone through an smsto: URI with ACTION_SENDTO,
     * prefilling the text through the sms_body extra. Unlike openMarketApp and openUri, nothing is
     * caught here, so a failure to start the activity reaches the caller.
     */
    public static void openSmsComposer(BaseSlidingFragmentActivity source, String phone, String smsBody) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        source.startActivity(intent);
    }

    /**
     * Tries the store app's details page first, then the store's web details page when no app
     * handles the market scheme. If the web attempt also fails, or the first attempt fails with
     * anything other than a missing handler, the not-supported toast is shown.
     */
    public static void openMarketApp(BaseSlidingFragmentActivity source, String appPkg) {
        // Returns without doing anything when there is no activity or the package name is made
        // only of digits.
        if (source == null || TextUtils.isDigitsOnly(appPkg)) {
            return;
        }

        try {
            source.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg)));
        } catch (ActivityNotFoundException e) {
            LogHelper.d(logTag, "ActivityNotFoundException", e);
            try {
                source.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg)));
            } catch (Exception e_) {
                LogHelper.d(logTag, "Exception", e_);
                source.showToastOnUi(R.string.e666_not_support_function);
            }
        } catch (Exception e) {
            LogHelper.d(logTag, "Exception", e);
            source.showToastOnUi(R.string.e666_not_support_function);
        }
    }

    /**
     * Devices with no back-facing camera, including those with only a front camera, get a toast
     * instead of QRCodeActivity.
     */
    public static void openQrScanner(BaseSlidingFragmentActivity source) {
        if (DeviceHelper.hasBackCamera(source)) {
            source.startActivity(new Intent(source, QRCodeActivity.class));
        } else {
            source.showToastOnUi(R.string.qr_err_camera_not_found);
        }
    }

    /**
     * The fragment value is passed through unchanged as the "fragment" extra, and the launch goes
     * through startIntent with true as its second argument.
     */
    public static void openSettings(BaseSlidingFragmentActivity source, int fragment) {
        Intent intent = new Intent(source, SettingActivity.class);
        intent.putExtra("fragment", fragment);
        source.startIntent(intent, true);
    }

    public static void openShakeGame(BaseSlidingFragmentActivity source) {
        source.startActivity(new Intent(source, ShakeGameActivity.class));
    }

    /**
     * Stranger info, when present, wins: mode 3 is sent with name, number and avatar taken from
     * it, and the separate name, phoneNumber and avatar arguments are ignored. Without it, mode 4
     * carries the caller's values plus status and gender, which mode 3 never sends.
     */
    public static void openContactDetail(BaseSlidingFragmentActivity source,
                                         StrangerChatInfo strangerChatInfo, String phoneNumber, String name,
                                         String avatar, String status, int gender) {
        Intent intent = new Intent(source, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        if (strangerChatInfo != null) {
            bundle.putInt("CONTACT_DETAIL_TYPE", 3);
            bundle.putString("name", strangerChatInfo.getName());
            bundle.putString("STRANGER_PHONE_NUMBER", strangerChatInfo.getPhoneNumber());
            bundle.putString("lc_avatar", strangerChatInfo.getAvatar());
        } else {
            bundle.putInt("CONTACT_DETAIL_TYPE", 4);
            bundle.putString("name", name);
            bundle.putString("STRANGER_PHONE_NUMBER", phoneNumber);
            bundle.putString("lc_avatar", avatar);
            bundle.putString("status", status);
            bundle.putInt("gender", gender);
        }
        intent.putExtras(bundle);
        source.startIntent(intent, true);
    }

    /* saving */

    public static void openSavingHome(BaseSlidingFragmentActivity source) {
        // The three saving methods all open SavingActivity and differ only in the TYPE extra: 19
        // here, 20 for the list, 21 for a history detail.
        Intent intent = new Intent(source, SavingActivity.class);
        intent.putExtra("TYPE", 19);
        source.startActivity(intent);
    }

    public static void openSavingHistoryDetail(BaseSlidingFragmentActivity source,
                                               String title, String startDate, String endDate) {
        // The title and the two date strings are passed on unparsed, so their format is whatever
        // the caller supplies.
        LogHelper.i(logTag, "navigateToTabSavingHistoryDetail title: " + title
                + "\nstartDate: " + startDate + "\nendDate: " + endDate);
        Intent intent = new Intent(source, SavingActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("START_DATE", startDate);
        intent.putExtra("END_DATE", endDate);
        intent.putExtra("TYPE", 21);
        source.startActivity(intent);
    }

    public static void openSavingList(BaseSlidingFragmentActivity source) {
        Intent intent = new Intent(source, SavingActivity.class);
        intent.putExtra("TYPE", 20);
        source.startActivity(intent);
    }

    /* security */

    public static void openSecurityHome(BaseSlidingFragmentActivity source) {
        // Every security method targets SecurityActivity and picks the page with TYPE: 228
        // vulnerability, 229 home, 230 alerts, 231 logs, 232 news, and 233 or 234 for a single log
        // entry.
        Intent intent = new Intent(source, SecurityActivity.class);
        intent.putExtra("TYPE", 229);
        source.startActivity(intent);
    }

    public static void openSecurityLogs(BaseSlidingFragmentActivity source) {
        Intent intent = new Intent(source, SecurityActivity.class);
        intent.putExtra("TYPE", 231);
        source.startActivity(intent);
    }

    public static void openSecurityNews(BaseSlidingFragmentActivity source, NewsModel newsModel) {
        Intent intent = new Intent(source, SecurityActivity.class);
        intent.putExtra("TYPE", 232);
        Bundle bundle = new Bundle();
        // The model travels as a Serializable under "DATA", so the receiver gets a copy, not the
        // caller's object.
        bundle.putSerializable("DATA", newsModel);
        intent.putExtras(bundle);
        source.startActivity(intent);
    }

    /**
     * A spam log sends its source and a firewall log its destination as the "DATA" string. Spam is
     * tested first, so a log flagged as both is sent as spam. With neither flag set, no TYPE or
     * DATA is added and the intent carries an empty bundle. log must not be null.
     */
    public static void openSecurityLog(BaseSlidingFragmentActivity source, LogModel log) {
        Intent intent = new Intent(source, SecurityActivity.class);
        Bundle bundle = new Bundle();
        if (log.isLogSpam()) {
            intent.putExtra("TYPE", 233);
            bundle.putString("DATA", log.getSrc());
        } else if (log.isLogFirewall()) {
            intent.putExtra("TYPE", 234);
            bundle.putString("DATA", log.getDest());
        }
        intent.putExtras(bundle);
        source.startActivity(intent);
    }

    public static void openSecurityAlerts(BaseSlidingFragmentActivity source) {
        Intent intent = new Intent(source, SecurityActivity.class);
        intent.putExtra("TYPE", 230);
        source.startActivity(intent);
    }

    public static void openVulnerability(BaseSlidingFragmentActivity source,
                                         VulnerabilityModel vulModel) {
        Intent intent = new Intent(source, SecurityActivity.class);
        intent.putExtra("TYPE", 228);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", vulModel);
        intent.putExtras(bundle);
        source.startActivity(intent);
    }

    public static void openFeedLink(BaseSlidingFragmentActivity source,
                                    FeedModelOnMedia feedModel, boolean isNewTask) {
        // Link choice: for item type "total" the open link is used. For any other type the content
        // URL is used, unless it is null or empty, in which case the plain url is used. Example:
        // item type "news", content URL empty, url set → the url is opened.
        String link = feedModel.getFeedContent().getItemType().equals("total")
                ? feedModel.getFeedContent().getOpenLink()
                : TextUtils.isEmpty(feedModel.getFeedContent().getContentUrl())
                ? feedModel.getFeedContent().getUrl()
                : feedModel.getFeedContent().getContentUrl();
        // Opening is delegated to AppUtils.processOpenLink with the application instance.
        AppUtils.processOpenLink(ApplicationController.getInstance(), source, link);
    }

    public static void openModule(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, ModuleActivity.class);
        // TYPE 29 selects the page inside ModuleActivity.
        intent.putExtra("TYPE", 29);
        activity.startIntent(intent, true);
    }

    public static void openAvno(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, AVNOActivity.class);
        // The data extra is 0 when the account already has an AVNO number and 1 when it does not.
        if (ApplicationController.getInstance().getAccountManager().hasAvnoNumber())
            intent.putExtra("data", 0);
        else intent.putExtra("data", 1);
        activity.startActivity(intent);
    }

    /**
     * A null uri shows the generic error toast without launching. Any exception while starting the
     * VIEW intent, including no app able to handle it, shows the device-not-supported toast.
     */
    public static void openUri(BaseSlidingFragmentActivity source, Uri uri) {
        try {
            if (uri != null) {
                source.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                source.showToastOnUi(R.string.e601_error_but_undefined);
            }
        } catch (Exception e) {
            LogHelper.d(logTag, "Exception", e);
            source.showToastOnUi(R.string.e667_device_not_support_function);
        }
    }

    public static void openAliasName(BaseSlidingFragmentActivity activity, String phoneNumber, String contactName) {
        Intent intent = new Intent(activity, AliasNameActivity.class);
        // The phone number and the current name go under the param_ keys AliasNameActivity is
        // given.
        intent.putExtra("param_phone_number", phoneNumber);
        intent.putExtra("param_name", contactName);
        activity.startIntent(intent, true);
    }

    public static void openCallHistory(BaseSlidingFragmentActivity activity) {
        activity.startIntent(new Intent(activity, CallHistoryActivity.class), true);
    }

    /**
     * Only the call history id is passed, with FRAGMENT_HISTORY_TYPE fixed at 1. callHistory must
     * not be null.
     */
    public static void openCallHistoryDetail(BaseSlidingFragmentActivity activity, CallHistory callHistory) {
        Intent intent = new Intent(activity, CallHistoryDetailActivity.class);
        intent.putExtra("FRAGMENT_HISTORY_TYPE", 1);
        intent.putExtra("FRAGMENT_HISTORY_DETAIL_ID", callHistory.getId());
        activity.startIntent(intent, true);
    }

    public static void openAvnoFromController(ApplicationController controller, BaseSlidingFragmentActivity activity) {
        // Delegates to openAvno, so the data extra follows the account's AVNO number in the same
        // way.
        openAvno(activity);
    }

    /**
     * Sends the call_back value instead of the data extra and starts with plain startActivity.
     */
    public static void openAvnoForResult(ApplicationController controller, BaseSlidingFragmentActivity baseSlidingFragmentActivity, int callBack) {
        Intent intent = new Intent(baseSlidingFragmentActivity, AVNOActivity.class);
        intent.putExtra("call_back", callBack);
        baseSlidingFragmentActivity.startActivity(intent);
    }

    public static void openChatDetail(BaseSlidingFragmentActivity source, int id, int isGroup) {
        // Same as openChat with the pin shown (hidePin false).
        openChat(source, id, isGroup, false);
    }

    /**
     * The thread id, the thread type under THREAD_IS_GROUP and the pin flag go into one bundle for
     * ChatActivity.
     */
    public static void openChat(BaseSlidingFragmentActivity source, int id, int isGroup, boolean hidePin) {
        LogHelper.i(logTag, "-------------------------- navigateToChatDetail");
        Intent intent = new Intent(source, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("THREAD_IS_GROUP", isGroup);
        bundle.putBoolean("not_show_pin", hidePin);
        intent.putExtras(bundle);
        source.startIntent(intent, true);
    }

    /**
     * A null item is ignored. A thread of type 0 whose display name equals the signed-in user name
     * opens the profile instead of a chat. Example: type 0 and both names "An" → profile; type 1
     * with the same names → chat. Any other thread goes to openChatDetail with its type as
     * isGroup.
     */
    public static void openThread(BaseSlidingFragmentActivity source, ThreadModel item) {
        if (item == null) return;
        if (item.getThreadType() == 0) {
            String nameThread = item.getDisplayName();
            String myName = ApplicationController.getInstance().getAccountManager().getUserName();
            if (AppUtils.isNotBlank(nameThread) && AppUtils.isNotBlank(myName)
                    && nameThread.equals(myName)) {
                ActivityNavigator.openProfile(source);
                return;
            }
        }
        openChatDetail(source, item.getThreadId(), item.getThreadType());
    }

    public static void openChatWithMessages(BaseSlidingFragmentActivity activity, ThreadModel threadModel, ArrayList<ChatMessage2> messages) {
        // Nothing is opened for a missing thread or a null or empty message list.
        if (threadModel == null || messages == null || messages.isEmpty())
            return;
        Intent intent = new Intent(activity, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", threadModel.getThreadId());
        bundle.putInt("THREAD_IS_GROUP", threadModel.getThreadType());
        // Besides id and type, the whole ThreadModel is serialized, and the messages are wrapped
        // in a MessageList so the list travels as one serializable value.
        bundle.putSerializable("thread_message", threadModel);
        bundle.putSerializable("array_message", new MessageList(messages));
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    /**
     * Extras depend on the action type: 21 and 31 send an empty member list, 25 a list holding
     * dataString when it is non-null, 29 forwards messages for sharing, 28 passes the media model.
     * Any other type sends only action_type. A requestCode of -1 starts normally, any other value
     * starts for result; showGroup is the second argument in both cases.
     */
    public static void openChooseContact(BaseSlidingFragmentActivity source, int type, String dataString,
                                         MediaModel mediaModel, ArrayList<ChatMessage2> listChatMessages,
                                         boolean hasMedia, boolean showGroup,
                                         int requestCode, boolean fromBackground) {
        ArrayList<String> arrMember = new ArrayList<>();
        Intent intent = new Intent(source, ChooseContactActivity.class);
        intent.putExtra("action_type", type);
        switch (type) {
            case 21:
            case 31:
                intent.putExtra("list_member", arrMember);
                break;

            case 25:
                if (dataString != null) {
                    arrMember.add(dataString);
                }
                intent.putExtra("list_member", arrMember);
                break;

            // share onmedia
            case 29:
                intent.putExtra("thread_type", 0);
                intent.putExtra("array_message", new MessageList(listChatMessages));
                intent.putExtra("data_show_share_onmedia", hasMedia);
                if (fromBackground) {
                    // NEW_TASK together with CLEAR_TASK makes the chooser the root of a task whose
                    // existing activities are cleared first.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                break;

            case 28:
                intent.putExtra("data_together_music", mediaModel);
                break;
        }
        if (requestCode != -1) {
            source.startActivityIntentForResult(intent, requestCode, showGroup);
        } else {
            source.startIntent(intent, showGroup);
        }
    }

    /**
     * A contact whose JID number matches the signed-in account opens the profile instead. Any
     * other contact opens mode 1 with only its number_id. A null contact shows the generic error
     * toast.
     */
    public static void openStrangerOrContact(BaseSlidingFragmentActivity activity, Contact contact) {
        if (contact != null) {
            String number = contact.getJidNumber();
            String myNumber = ApplicationController.getInstance().getAccountManager().getJidNumber();
            if (AppUtils.isNotBlank(number) && number.equals(myNumber)) {
                ActivityNavigator.openProfile(activity);
                return;
            }
            Intent intent = new Intent(activity, ContactDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("CONTACT_DETAIL_TYPE", 1);
            bundle.putString("number_id", contact.getNumberId());
            intent.putExtras(bundle);
            activity.startIntent(intent, true);
        } else {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    public static void openContactList(BaseSlidingFragmentActivity activity, int dataFrag) {
        Intent i = new Intent(activity, ContactListActivity.class);
        // -1 means no data_frag extra is added, so the receiving screen gets nothing under that
        // key.
        if (dataFrag != -1)
            i.putExtra("data_frag", dataFrag);
        activity.startIntent(i, true);
    }

    public static void openChooseContactForResult(BaseSlidingFragmentActivity activity, int actionType, int requet) {
        Intent i = new Intent(activity, ChooseContactActivity.class);
        i.putExtra("action_type", actionType);
        // A requet of -1 starts normally; any other value is used as the request code for a
        // result.
        if (requet != -1)
            activity.startActivityIntentForResult(i, requet, true);
        else activity.startIntent(i, true);
    }

    /**
     * A known contact with a number id goes through openStrangerOrContact, which may redirect to
     * the own profile. Otherwise stranger info from the push manager is looked up; when that
     * lookup gives null, openContactDetail falls back to the name, avatar, status and gender
     * passed in here.
     */
    public static void openContactByNumber(ApplicationController mApp,
                                           BaseSlidingFragmentActivity activity, String number, String name,
                                           String avatar, String status, int gender) {
        Contact contact = mApp.getContactManager().getContactByNumber(number);
        if (contact != null && contact.getNumberId() != null) {
            ActivityNavigator.openStrangerOrContact(activity, contact);
        } else {
            StrangerChatInfo info = mApp.getPushManager().getStrangerInfo(number);
            ActivityNavigator.openContactDetail(activity, info, number, name, avatar, status, gender);
        }
    }

    public static void openGift(BaseSlidingFragmentActivity activity) {
        activity.startActivity(new Intent(activity, Gift83Activity.class));
    }

    /**
     * Always sends an empty member list along with the action type; openChooseContactForResult
     * sends no member list at all.
     */
    public static void openChooseContactWithType(BaseSlidingFragmentActivity activity, int action) {
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> arrayList = new ArrayList<>();
        bundle.putStringArrayList("list_member", arrayList);
        bundle.putInt("action_type", action);
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    public static void openDataPackages(BaseSlidingFragmentActivity activity) {
        // Skipped when there is no activity or it is already finishing.
        if (activity != null && !activity.isFinishing())
            activity.startActivity(new Intent(activity, ListDataPackagesActivity.class));
    }

    /**
     * Both branches add NEW_TASK and CLEAR_TASK, so the login screen starts a cleared task either
     * way. fullClearTask only adds CLEAR_TOP on top of that. The calling activity is finished
     * right after the launch.
     */
    public static void openLogin(BaseSlidingFragmentActivity activity, boolean fullClearTask) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (fullClearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startIntent(intent, false);
        activity.finish();
    }

    public static void openGames(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, ListGamesActivity.class);
        // id_game is set to -1 in this entry point.
        intent.putExtra("id_game", -1);
        activity.startActivity(intent);
    }

    /** The user's own profile, opened for viewing rather than editing. */
    public static void openMyProfile(BaseSlidingFragmentActivity activity) {
        openProfileEdit(activity, false);
    }

    public static void openProfile(BaseSlidingFragmentActivity activity) {
        openProfileEdit(activity, true);
    }

    /**
     * is_edit is the only extra; openMyProfile passes false and openProfile true.
     */
    public static void openProfileEdit(BaseSlidingFragmentActivity activity, boolean isEdit) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("is_edit", isEdit);
        activity.startActivity(intent);
    }

    public static void openOfficialAccount(BaseSlidingFragmentActivity activity,
                                           String officialId, String officialName, String officialAvatar) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        // Mode 5 carries the official account's id, name and avatar instead of a phone number.
        bundle.putInt("CONTACT_DETAIL_TYPE", 5);
        bundle.putString("official_id", officialId);
        bundle.putString("official_name", officialName);
        bundle.putString("official_avatar", officialAvatar);
        intent.putExtras(bundle);
        activity.startIntent(intent, true);
    }

    public static void openOnMedia(BaseSlidingFragmentActivity activity, String data, int typeFragment,
                                   int feedFrom, boolean showCopyMenu) {
        Intent intent;
        intent = new Intent(activity, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", typeFragment);
        intent.putExtra("data", data);
        intent.putExtra("show_menu_copy", showCopyMenu);
        // feed_from is added only when it is zero or more; a negative value leaves the extra out.
        if (feedFrom >= 0)
            intent.putExtra("feed_from", feedFrom);
        activity.startIntent(intent, true);
    }
}
