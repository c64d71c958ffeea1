// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

/** Result of a payment; the no-argument form means success. */
public class BpPaymentResult {
    private final int status;
    private final String message;

    public BpPaymentResult() {
        this(1, null);
    }

    public BpPaymentResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
