// Stand-in for XUpdate (com.xuexiang.xupdate): an update error with its code.
package com.xuexiang.xupdate.entity;

/**
 * Not a Throwable, unlike XUpdate's UpdateError.
 */
public class UpdateError {

    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + message + "}";
    }
}
