/*
 * Pairs an int error code with a message; the no-argument constructor leaves code 1 and message
 * null.
 */
package com.obritec.sdk;

class ErrorInfo {
    int code = 1;
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    ErrorInfo() {
    }

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
