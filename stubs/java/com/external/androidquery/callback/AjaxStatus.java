// Stand-in for AQuery's AjaxStatus (the framework's vendored copy): the outcome of one request.
package com.external.androidquery.callback;

public class AjaxStatus {
    public static final int NETWORK_ERROR = -101;
    public static final int TRANSFORM_ERROR = -103;

    private final int code;
    private final String message;
    private final String error;

    public AjaxStatus(int code, String message, String error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }

    /** The HTTP status code, or NETWORK_ERROR / TRANSFORM_ERROR. */
    public int getCode() {
        return code;
    }

    public int code() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String message() {
        return message;
    }

    /** The failure text, null when the request succeeded. */
    public String getError() {
        return error;
    }

    public String error() {
        return error;
    }
}
