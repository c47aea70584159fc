// Stand-in for the IAX2 softphone client: no network or audio; a registered client's call rings, is answered at once and ends on hang-up.
package com.quatavex.android.iax;

import com.quatavex.softphone.c_2;

import voiplib.VoipLogger;
import voiplib.codec.CodecManager;

public class a_2 {

    private String host;
    private String username;
    private String password;
    private c_2 listener;
    private CodecManager codecManager;
    private boolean registered;
    private boolean inCall;

    // server host name; kept only, never resolved or contacted
    public void b(String host) {
        this.host = host;
    }

    public void d(String username) {
        this.username = username;
    }

    public void c(String password) {
        this.password = password;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a(CodecManager codecManager) {
        this.codecManager = codecManager;
    }

    // registers with the credentials given; without them the client stays unregistered
    public void d() {
        registered = username != null && username.length() > 0 && password != null && password.length() > 0;
        VoipLogger.getInstance().log("iax register " + username + "@" + host + ": " + registered);
    }

    // dials number as callingNumber; an unregistered client's call ends at once
    public void a(String number, String callingNumber, String callingName) {
        if (!registered || codecManager == null) {
            report(1, number);
            return;
        }
        inCall = true;
        report(3, number);
        report(2, number);
    }

    public void a(String dtmf) {
        VoipLogger.getInstance().log("iax dtmf " + dtmf + (inCall ? "" : " (no call)"));
    }

    public boolean c() {
        return inCall;
    }

    // hang up
    public void b() {
        if (inCall) {
            inCall = false;
            report(1, null);
        }
    }

    // shut down: ends the call and unregisters
    public void a() {
        b();
        registered = false;
        listener = null;
    }

    private void report(int status, String info) {
        if (listener != null) {
            listener.a(status, info);
        }
    }
}
