/*
 * Checked exception with the fixed message "NotLoggedInException" whose printStackTrace() override
 * prints nothing.
 */
package com.sellalin.playboytvchat.opentok;

public class NotLoggedInException extends Exception {
    private static final long serialVersionUID = -2048233878245631220L;

    @Override
    public String getMessage() {
        return "NotLoggedInException";
    }

    @Override
    public void printStackTrace() {
        return;
    }
}
