/*
 * Builds signed HTTP requests to a backend for group membership, group details and settings, a
 * group call token and message deletion. Each public method reads the user's number, country code
 * and device id from the inherited settings and stamps the request with the current time in
 * milliseconds. It then signs a concatenation of selected values through SecurityUtils.sign and
 * sends a POST or GET through the inherited builder to the base URL. Results reach the caller only
 * through the supplied ResponseCallback. The methods return nothing and keep no state besides the
 * base URL.
 */
package app.group.api;

import app.chat.room.SecurityUtils;
import app.call.model.CallMessageHandler;
import app.helper.AppConstants;
import app.viettel.game.BaseApi;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import http.ResponseCallback;

import java.util.ArrayList;

/**
 * Extends BaseApi for the settings, the application reference app, the base URL and the post/get
 * request builders that every method here relies on.
 */
public class GroupBackendRequest extends BaseApi {
    /**
     * Resolved once in the constructor and reused by every request, so a base URL that changes
     * later is not seen by an existing instance.
     */
    private String baseUrl = "";

    public GroupBackendRequest(ApplicationController application) {
        super(application);
        baseUrl = getBaseUrl();
    }

    public void inviteMember(String groupId, ResponseCallback callback) {
        // The timestamp is taken once and reused for both the signed string and the timestamp
        // parameter, so the two always carry the same value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = getSettings().getMsisdn();
        String revision = AppConstants.REVISION;
        String countryCode = getSettings().getCountryCode();

        // The signed input is a raw concatenation with no separators, in the order number, group
        // id, device id, timestamp; the device id is also passed as the signer's second argument.
        String security = SecurityUtils.sign(app, msisdn + groupId +
                getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        // Sends no member list; inviteMembers posts to this same path and adds a listNewMember
        // field.
        post(baseUrl, "/ReengBackendBiz/invite-group/addPendingMember")
                .param("msisdn", msisdn)
                .param("groupId", groupId)
                .param("clientType", "Android")
                .param("revision", revision)
                .param("countryCode", countryCode)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }

    /**
     * call api invite list member
     *
     * @param groupId
     */
    public void inviteMembers(String groupId, ArrayList<String> listMembers, ResponseCallback callback) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = getSettings().getMsisdn();
        String revision = AppConstants.REVISION;
        String countryCode = getSettings().getCountryCode();
        // Joins the members with commas and no trailing comma, so ["a", "b", "c"] becomes "a,b,c".
        // An empty list gives an empty string, which reduces the signed input to the fields
        // inviteMember signs. A null list throws before any request is sent.
        StringBuilder members = new StringBuilder();
        for (int i = 0; i < listMembers.size(); i++) {
            if (i == listMembers.size() - 1) {
                members.append(listMembers.get(i));
            } else {
                members.append(listMembers.get(i));
                members.append(",");
            }
        }
        // The same joined string is both signed and sent as listNewMember, so the order of
        // listMembers changes the signature.
        String security = SecurityUtils.sign(app, msisdn + groupId + members.toString() +
                getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        post(baseUrl, "/ReengBackendBiz/invite-group/addPendingMember")
                .param("msisdn", msisdn)
                .param("groupId", groupId)
                .param("listNewMember", members.toString())
                .param("clientType", "Android")
                .param("revision", revision)
                .param("countryCode", countryCode)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }

    public void deleteMessage(String threadType, String listMsgId, String typeDelete, ResponseCallback callback) {
        String msisdn = getSettings().getMsisdn();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Signs number, thread type, message ids, delete type, device id and timestamp, in that
        // order.
        String security = SecurityUtils.sign(app, msisdn + threadType +
                listMsgId + typeDelete + getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());

        // listMsgId is sent under the threadId key and typeDelete under isDeleteAll, both passed
        // through exactly as given.
        post(baseUrl, "/ReengBackendBiz/delete-message/delete")
                .param("msisdn", msisdn)
                .param("type", threadType)
                .param("threadId", listMsgId)
                .param("isDeleteAll", typeDelete)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }


    /**
     * call lấy thông tin group
     */
    public void requestGroupDetails(String groupId, ResponseCallback callback) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = getSettings().getMsisdn();
        String revision = AppConstants.REVISION;
        String countryCode = getSettings().getCountryCode();

        // Same signed input as inviteMember, but sent with GET to the group details path.
        String security = SecurityUtils.sign(app, msisdn + groupId +
                getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        get(baseUrl, "/ReengBackendBiz/invite-group/getGroupDetails")
                .param("msisdn", msisdn)
                .param("groupId", groupId)
                .param("clientType", "Android")
                .param("revision", revision)
                .param("countryCode", countryCode)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }

    /**
     * call request lấy token group
     */
    public void requestGroupToken(String groupId, ResponseCallback callback) {
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String msisdn = getSettings().getMsisdn();
        final String revision = AppConstants.REVISION;
        final String countryCode = getSettings().getCountryCode();

        // Uses the same signing scheme and parameter set as requestGroupDetails; only the path
        // differs.
        String security = SecurityUtils.sign(app, msisdn + groupId +
                getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        get(baseUrl, "/ReengBackendBiz/callgroup/getToken")
                .param("msisdn", msisdn)
                .param("groupId", groupId)
                .param("clientType", "Android")
                .param("revision", revision)
                .param("countryCode", countryCode)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }

    /**
     * lấy danh sách thành viên đang chờ xét duyệt của group
     *
     * @param groupId
     * @param callback
     */
    public void getPendingMembers(String groupId, ResponseCallback callback) {
        String msisdn = getSettings().getMsisdn();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String revision = AppConstants.REVISION;
        String countryCode = getSettings().getCountryCode();
        String security = SecurityUtils.sign(app, msisdn + groupId + getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        get(baseUrl, "/ReengBackendBiz/invite-group/getPendingMembers")
                .param("msisdn", msisdn)
                .param("groupId", groupId)
                .param("clientType", "Android")
                .param("revision", revision)
                .param("countryCode", countryCode)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }

    /**
     * gọi api xóa tin nhắn trên server
     */
    public void restoreDeletedMessage(boolean removeBoth, ChatMessage2 chatMessage, ThreadModel threadModel, ResponseCallback callback) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String revision = AppConstants.REVISION;
        String countryCode = getSettings().getCountryCode();
        String toNumber = "";
        String type = "";
        // Thread type 0 is sent as a one-to-one chat addressed to the display name, and type 1 as
        // a group chat addressed to the thread code. Any other type leaves both type and recipient
        // as empty strings, which are still signed and sent.
        if (threadModel.getThreadType() == 0) {
            type = CallMessageHandler.ChatType.chat.toString();
            toNumber = threadModel.getDisplayName();
        } else if (threadModel.getThreadType() == 1) {
            type = CallMessageHandler.ChatType.groupchat.toString();
            toNumber = threadModel.getThreadCode();
        }
        String isLocal;
        // removeBoth true is sent as isLocal "1", false as "0".
        if (removeBoth) isLocal = "1";
        else isLocal = "0";
        String from = getSettings().getMsisdn();
        // The message's caption is used as the sender and its content text as the message id.
        String sender = chatMessage.getCaption();
        String msgId = chatMessage.getContentText();
        String languageCode = getSettings().getLanguageCode();
        int desktopFlag = getSettings().getDesktopFlag();
        String deviceId = getSettings().getDeviceId();
        // Thirteen values are joined without separators; desktopFlag is appended in decimal, so a
        // flag of 1 followed by isLocal "0" contributes "10" to the string.
        String objectSign = from + toNumber + sender + msgId + type + "Android" + revision +
                languageCode + countryCode + desktopFlag + isLocal + deviceId + timeStamp;
        String security = SecurityUtils.sign(app, objectSign, getSettings().getDeviceId());
        post(baseUrl, "/ReengBackendBiz/restore/del_message")
                .param("from", from)
                .param("to", toNumber)
                .param("msgid", chatMessage.getContentText())
                .param("sender", sender)
                .param("type", type)
                .param("clientType", "Android")
                .param("revision", revision)
                .param("languageCode", getSettings().getLanguageCode())
                .param("isLocal", isLocal)
                .param("countryCode", countryCode)
                .param("desktop", String.valueOf(getSettings().getDesktopFlag()))
                .param("timestamp", timeStamp)
                .param("security", security)
                .callback(callback).execute();
    }

    public void setMemberAction(String groupId, String member, int action, ResponseCallback callback) {
        String msisdn = getSettings().getMsisdn();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String revision = AppConstants.REVISION;
        String countryCode = getSettings().getCountryCode();
        // action is appended in decimal. For example, group "g1", member "m" and action 2 give
        // "<number>g1m2<device id><timestamp>", and the same number is sent as the action string.
        String security = SecurityUtils.sign(app, msisdn + groupId + member + action +
                getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        post(baseUrl, "/ReengBackendBiz/invite-group/setAction")
                .param("msisdn", msisdn)
                .param("groupId", groupId)
                .param("member", member)
                .param("action", String.valueOf(action))
                .param("clientType", "Android")
                .param("revision", revision)
                .param("countryCode", countryCode)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }

    /**
     * set on/off approvals
     */
    public void setGroupApprovals(String groupId, int enable, ResponseCallback callback) {
        String msisdn = getSettings().getMsisdn();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String revision = AppConstants.REVISION;
        String countryCode = getSettings().getCountryCode();
        // enable is appended in decimal, as action is in setMemberAction; whatever integer arrives
        // is signed and sent without being limited to 0 or 1.
        String security = SecurityUtils.sign(app, msisdn + groupId + enable +
                getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        post(baseUrl, "/ReengBackendBiz/invite-group/setApprovals")
                .param("msisdn", msisdn)
                .param("groupId", groupId)
                .param("enable", String.valueOf(enable))
                .param("clientType", "Android")
                .param("revision", revision)
                .param("countryCode", countryCode)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }

    /**
     * Đặt quyền cho phép của một group
     */
    public void setGroupPermission(String data, String groupId, ResponseCallback callback) {
        String msisdn = getSettings().getMsisdn();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The fixed resource value takes the group id's place in the signed input, which covers
        // number, resource, device id and timestamp; data and group_id are sent but not signed.
        String resource = "reeng";
        String security = SecurityUtils.sign(app, msisdn + resource + getSettings().getDeviceId() + timestamp, getSettings().getDeviceId());
        // This endpoint names the number user and the group group_id, and sends no client type,
        // revision or country code.
        post(baseUrl, "/ReengBackendBiz/settingApp/setGroupPermission")
                .param("user", msisdn)
                .param("data", data)
                .param("group_id", groupId)
                .param("resource", resource)
                .param("timestamp", timestamp)
                .param("security", security)
                .callback(callback).execute();
    }
}
