// Stand-in for the OpenTok SDK Publisher: a camera publisher of a plain device with a back (0) and a front (1) camera.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution {
        LOW
    }

    public enum CameraCaptureFrameRate {
        FPS_15
    }

    private int cameraId = 1;

    public Publisher(Context context, String name, CameraCaptureResolution resolution, CameraCaptureFrameRate frameRate) {
        super(context);
    }

    public void swapCamera() {
        cameraId = cameraId == 0 ? 1 : 0;
    }

    public int getCameraId() {
        return cameraId;
    }
}
