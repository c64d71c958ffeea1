/*
 * Holds an error body that Gson reads from its "message" and "code" keys, with getters and a check
 * for code 400.
 */
package com.jalrolix.mocha.restful;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("message")
    protected String message;


    @SerializedName("code")
    protected int code;

    private final int VALID_TOKEN = 400;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only when code is exactly 400, the value held in VALID_TOKEN.
     */
    public boolean isWrongtoken() {
        return (code == VALID_TOKEN);
    }

    @Override
    public String toString() {
        return "ErrorMessage{" +
                "[message = " + message + ", code=" + code +
                '}';
    }
}
