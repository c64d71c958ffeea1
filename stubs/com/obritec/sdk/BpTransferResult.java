// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

/** Result of a transfer: a status with a message, or a request id with its fee on success. */
public class BpTransferResult {
    public static final int STATUS_SUCCESS = 1;

    private final int status;
    private final String message;
    private final String requestId;
    private final Long fee;

    public BpTransferResult(int status, String message) {
        this.status = status;
        this.message = message;
        this.requestId = null;
        this.fee = null;
    }

    public BpTransferResult(String requestId, Long fee) {
        this.status = STATUS_SUCCESS;
        this.message = null;
        this.requestId = requestId;
        this.fee = fee;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public Long getFee() {
        return fee;
    }
}
