// Stand-in for the softphone library's AudioException: the failure of an audio resource (e.g. releasing the codecs).
package com.quatavex.softphone;

public class AudioException extends Exception {

    public AudioException(String message) {
        super(message);
    }
}
