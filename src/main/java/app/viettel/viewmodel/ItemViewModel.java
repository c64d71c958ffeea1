/*
 * Holds the state of a screen that shows one call-history entry and lets the user toggle a
 * block-list flag for its number. load(matchId) fetches the record and the thread for its friend
 * number. Nearly every other accessor keys off session.getFriend(), so load must run first;
 * otherwise session is null and they throw NullPointerException. toggleFollow sends the change to
 * the server and, on success, updates the local number store and the followed LiveData. loading
 * and errorMessage report progress and failures to observers.
 */
package app.viettel.viewmodel;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.chat.room.ContactApi;
import app.util3.LogHelper;
import app.message.AvatarLoader;
import app.message.CallHistoryManager;
import app.message.CallManager;
import app.message.ContactBusiness;
import app.message.MessageManager;
import app.message.StrangerManager;
import app.message.StringListStore;
import app.model.call.CallHistory;
import app.model.call.CallHistoryDetail;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedNumber;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemViewModel extends ViewModel {
    private static final String TAG = "ItemViewModel";
    /**
     * Details for the current record. loadItems replaces this reference rather than filling it, so
     * anyone holding the old list does not see new data.
     */
    public ArrayList<CallHistoryDetail> items = new ArrayList<>();
    /**
     * true while a toggleFollow request is in flight, false once either callback runs.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * The new state after a successful toggle: true when the number was added to the store.
     */
    public MutableLiveData<Boolean> followed = new MutableLiveData<>();
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public ThreadModel account;
    public long matchId;
    public CallHistory session;
    /**
     * Local set of numbers that isFollowed checks and that a successful toggle updates.
     */
    private final StringListStore followRepo = ApplicationController.getInstance().getRoomManager();
    public CallManager contactRepo = ApplicationController.getInstance().getReportManager();
    public ContactBusiness messageRepo = ApplicationController.getInstance().getContactManager();
    /**
     * Used only by the three bind methods for avatar drawing.
     */
    public AvatarLoader roomRepo = ApplicationController.getInstance().getCallManager();
    private final MessageManager mediaRepo = ApplicationController.getInstance().getMessageManager();
    private final StrangerManager contentRepo = ApplicationController.getInstance().getPushManager();
    private final CallHistoryManager dataRepo = CallHistoryManager.getInstance();


    /**
     * Changes only the local store. The server has already been updated by toggleFollow before
     * this runs.
     */
    private void addFollow(String number) {
        followRepo.addString(number);
    }

    private void removeFollow(String number) {
        followRepo.removeString(number);
    }

    /**
     * Looks up the non-contact chat entry for the session's number.
     */
    public ChatRoom getThread() {
        return messageRepo.getNonContactByNumber(getSessionId());
    }

    public StrangerChatInfo getContent() {
        return contentRepo.getStranger(getSessionId());
    }

    public String getSessionId() {
        return session.getFriend();
    }

    public Contact getRoom() {
        return messageRepo.getPhoneNumberByNumber(getSessionId());
    }

    public boolean isFollowed() {
        return followRepo.containsString(getSessionId());
    }

    public void toggleFollow() {
        // The number sent to the server is the session friend number, the same value isFollowed
        // checks. Both must refer to the same value for the toggle to stay
        // consistent.
        String number = getSessionId();
        // Flips the current state: a number already in the store sends 0, any other number sends
        // 1. Example: the number is stored, so block is 0; on success it is removed and followed
        // becomes false.
        int block = isFollowed() ? 0 : 1;
        ArrayList<BlockedNumber> items = new ArrayList<>();
        items.add(new BlockedNumber(number, block));
        // LiveData.setValue must be called on the main thread, and that holds here and in both
        // callbacks below.
        loading.setValue(true);
        ContactApi.getInstance(ApplicationController.getInstance()).setBlockList(items, new ContactApi.BlockListCallback() {
            @Override
            public void onSuccess(String msg) {
                loading.setValue(false);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Only code 200 changes the local store. Any other code, or a parse failure,
                    // leaves the store as it was and reports a generic error.
                    if (jsonObject.optInt("code") == 200) {
                        if (block == 1) addFollow(number);
                        else removeFollow(number);
                        followed.setValue(block == 1);
                    } else {
                        String err = ApplicationController.getInstance().getString(R.string.e601_error_but_undefined);
                        errorMessage.setValue(err);
                    }
                } catch (Exception e) {
                    LogHelper.logVerbose(TAG, "Exception", e);
                    String err = ApplicationController.getInstance().getString(R.string.e601_error_but_undefined);
                    errorMessage.setValue(err);
                }
            }

            @Override
            public void onError(int code) {
                loading.setValue(false);
                // Code -2 maps to the internet-disconnected message; every other code maps to the
                // generic error.
                String err = (code == -2) ? ApplicationController.getInstance().getString(R.string.error_internet_disconnect) : ApplicationController.getInstance().getString(R.string.e601_error_but_undefined);
                errorMessage.setValue(err);
            }
        });
    }

    /**
     * session must be set before account, because the thread lookup uses the session's friend
     * number.
     */
    public void load(long matchId) {
        this.matchId = matchId;
        session = dataRepo.getCallHistoryById(matchId);
        account = mediaRepo.getThreadByNumber(getSessionId());
    }

    public void bindThread(ImageView imv, TextView tv, Contact room, int size) {
        roomRepo.setAvatarFromContact(imv, tv, room, size);
    }

    public void bindMedia(ImageView imv, TextView tv, StrangerChatInfo content, String myText, String hisText, int size) {
        roomRepo.setThreadMemberAvatar(imv, tv, content, getSessionId(), myText, hisText, size);
    }

    public void bindStatus(ImageView imv, TextView tv, int size) {
        roomRepo.setUnknownNumberAvatar(imv, tv, getSessionId(), size);
    }

    /**
     * Reads details for the matchId stored by load, so calling it before load uses the default of
     * 0.
     */
    public void loadItems() {
        items = dataRepo.getCallHistoryDetails(matchId);
    }
}
