// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

/**
 * Entry point of the payment SDK. The stand-in signs with a key of its own, which only the
 * back-end stand-in (stubs/backend/MoneyGamesArea) knows; its session is open once the app has
 * handed it the account's phone number. Results handed back go to the listener the app set.
 */
public final class BplusSdk {
    private static BpTransfer currentTransfer;
    private static String phoneNumber;
    private static BpTransferResult lastTransferResult;
    private static BpPaymentResult lastPaymentResult;
    private static TransferListener transferListener;

    /** Hears each transfer or gift result the SDK's screens hand back. */
    public interface TransferListener {
        void onResult(BpTransferResult result);
    }

    private BplusSdk() {
    }

    /** Hash prefix that signed forms start with; none without merchant keys. */
    public static String h() {
        return "";
    }

    /** Merchant secret used for HMAC signing: the stand-in's own. */
    public static String g() {
        return "local-bankplus-stand-in";
    }

    /** Merchant code sent with queries; none without merchant keys. */
    public static String k() {
        return "";
    }

    public static boolean isCanceledOnTouchOutside() {
        return false;
    }

    /** Without an SDK session (no phone number handed over) every request is refused as timed out. */
    public static boolean isTimedOut() {
        return phoneNumber == null;
    }

    public static BpTransfer getCurrentTransfer() {
        return currentTransfer;
    }

    public static void setCurrentTransfer(BpTransfer transfer) {
        currentTransfer = transfer;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void setPhoneNumber(String phone) {
        phoneNumber = phone;
    }

    public static void setTransferListener(TransferListener listener) {
        transferListener = listener;
    }

    public static void deliverResult(BpTransferResult result) {
        lastTransferResult = result;
        if (transferListener != null) transferListener.onResult(result);
    }

    public static void deliverSuccess(BpTransferResult result) {
        deliverResult(result);
    }

    public static BpTransferResult getLastTransferResult() {
        return lastTransferResult;
    }

    /** Delivers a payment result. */
    public static void c(BpPaymentResult result) {
        lastPaymentResult = result;
    }

    public static BpPaymentResult getLastPaymentResult() {
        return lastPaymentResult;
    }
}
