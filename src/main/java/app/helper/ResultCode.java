/*
 * Maps each outcome to the string code stored in log entries; getCode and getValue both return
 * that same string.
 */
package app.helper;

/**
 * Outcome codes written into transfer log entries.
 */
public enum ResultCode {
    SUCCESS("0"),
    ERROR_EXCEPTION("1"),
    UPLOAD_FILE_NOT_FOUND("2"),
    UPLOAD_FILE_FAIL("3");

    private final String code;

    ResultCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return code;
    }
}
