// Stand-in for the OpenTok SDK OpentokError: the errors that the local sessions report.
package com.opentok.android;

public class OpentokError {

    public enum ErrorCode {
        AuthorizationFailure,
        SessionIllegalState,
        SubscriberStreamNotFound
    }

    private final ErrorCode errorCode;
    private final String message;

    OpentokError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
