// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

/**
 * Entry point of the payment SDK. The stand-in has no merchant keys and no session: every
 * session counts as timed out, so the payment, gift and transfer flows stop before any request,
 * and results handed back are dropped (nothing is ever paid).
 */
public final class BplusSdk {
    private static BpTransfer currentTransfer;
    private static String phoneNumber;
    private static BpTransferResult lastTransferResult;
    private static BpPaymentResult lastPaymentResult;

    private BplusSdk() {
    }

    /** Hash prefix that signed forms start with; none without merchant keys. */
    public static String h() {
        return "";
    }

    /** Merchant secret used for HMAC signing; none without merchant keys. */
    public static String g() {
        return "";
    }

    /** Merchant code sent with queries; none without merchant keys. */
    public static String k() {
        return "";
    }

    public static boolean isCanceledOnTouchOutside() {
        return false;
    }

    /** Without an SDK session every request is refused as timed out. */
    public static boolean isTimedOut() {
        return true;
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

    public static void deliverResult(BpTransferResult result) {
        lastTransferResult = result;
    }

    public static void deliverSuccess(BpTransferResult result) {
        lastTransferResult = result;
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
