/*
 * Turns login failure information into user-facing text. getErrorMessage matches known phrases in
 * an exception message, and getErrorStringRes maps a numeric status code to a string resource id.
 * Both have a generic fallback, so callers always get something displayable.
 */
package app.message;

import android.content.Context;

import com.jalrolix.mocha35.R;

import app.helper.MoneyFormatter;
import app.helper.TimeUtils;

public class ErrorMessages {
    /**
     * errorMessage must be non-null; contains lets the phrases appear anywhere, and the first
     * branch that matches wins.
     */
    public static String getErrorMessage(Context context, String errorMessage) {
        String newErrorMessage;
        if (errorMessage.contains("SASL authentication failed:")) {
            newErrorMessage = context.getString(R.string.login_fail_and_retry);
        } else if (errorMessage.contains("Client is locked:")) {
            // Skip the "Client is locked:" prefix to get the remaining lock time
            String remainTimeString = errorMessage.substring(17)
                    .trim();
            // The cut at 17 equals the prefix length, so it expects the message to start with the
            // prefix. For example, "Client is locked: 120" leaves "120", which is parsed to 120
            // and formatted by TimeUtils; text that is not a number is parsed with 0 as the
            // default.
            long remainTime = MoneyFormatter.parseLong(remainTimeString, 0L);
            newErrorMessage = TimeUtils.formatTime(remainTime, context.getResources());
        } else {
            // Any other message gets the generic connect-server text.
            newErrorMessage = context.getString(R.string.e604_error_connect_server);
        }
        return newErrorMessage;
    }
    /**
     * Returns an R.string id, not text; callers resolve it with getString.
     */
    public static int getErrorStringRes(int errorCode) {
        int messageResourceId;
        switch (errorCode) {
            case 200:
                messageResourceId = R.string.e200_ok;
                break;
            case 401:
                messageResourceId = R.string.e401_unauthorized;
                break;
            case 402:
                messageResourceId = R.string.e402_no_permission_admin;
                break;
            case 403:
                messageResourceId = R.string.e403_number_over_max;
                break;
            case 404:
                messageResourceId = R.string.e404_group_no_longer_exist;
                break;
            case 405:
                messageResourceId = R.string.e405_group_admin_exist;
                break;
            case 406:
                messageResourceId = R.string.e406_required_information_not_provided;
                break;
            case 409:
                messageResourceId = R.string.e409_resource_conflict;
                break;
            // 415 shares the message resource used for 416.
            case 415:
                messageResourceId = R.string.e416_not_allow_invite;
                break;
            case 416:
                messageResourceId = R.string.e416_not_allow_invite;
                break;
            case 423:
                messageResourceId = R.string.e423_group_name_error;
                break;
            case 490:
                messageResourceId = R.string.e490_illegal_state_exception;
                break;
            case 500:
                messageResourceId = R.string.e500_internal_server_error;
                break;
            case 503:
                messageResourceId = R.string.e503_user_unavailable;
                break;
            case 505:
                messageResourceId = R.string.e505_user_notsupport_function;
                break;
            case 550:
                messageResourceId = R.string.e550_password_over_limit;
                break;
            // 601 and 602 both map to the undefined-error message.
            case 601:
            case 602:
                messageResourceId = R.string.e601_error_but_undefined;
                break;
            case 603:
                messageResourceId = R.string.e603_error_iq_no_respone;
                break;
            case 604:
                messageResourceId = R.string.e604_error_connect_server;
                break;
            case 666:
                messageResourceId = R.string.e666_not_support_function;
                break;
            // Any unlisted code, e.g. 999, maps to the unidentified-error text.
            default:
                messageResourceId = R.string.error_unidentify;
                break;
        }

        return messageResourceId;
    }

}
