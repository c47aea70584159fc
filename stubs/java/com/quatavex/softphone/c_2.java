// Stand-in for the softphone library's call status listener: a(status, info) with 1 hung up, 2 answered, 3 ringing.
package com.quatavex.softphone;

public interface c_2 {

    void a(int status, String info);
}
