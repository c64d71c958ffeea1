package app.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.chat.room.SecurityUtils;
import app.util3.Base64Codec;
import app.util3.LogHelper;

/**
 * Group messages encrypted with the group's master key: the key is kept on the thread in Base64
 * and the text uses the app's cipher form (see SecurityUtils.decrypt) keyed with the decoded key.
 */
public class CryptoHelper {
    private static final String TAG = "CryptoHelper";
    private static CryptoHelper instance;

    private CryptoHelper() {
    }

    public static synchronized CryptoHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    /**
     * The text of a message received encrypted in the group; "" when the thread has no key yet or
     * the text cannot be decrypted with it.
     */
    public String decrypt(ThreadModel thread, String encrypted) {
        if (thread == null || TextUtils.isEmpty(thread.getGroupMasterKey()) || TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            return SecurityUtils.decrypt(encrypted, Base64Codec.decodeBase64(thread.getGroupMasterKey()));
        } catch (IllegalArgumentException e) {
            LogHelper.logInfo(TAG, "decrypt", e);
            return "";
        }
    }
}
