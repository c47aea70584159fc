// Stand-in for CameraKit's CameraKitView: a plain view of a device with a back (0) and a front (1) camera, whose capture yields a plain JPEG image.
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraKitView extends FrameLayout {

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    public interface ErrorListener {
    }

    private int facing;
    private int flash;
    private int focus;
    private boolean started;
    private boolean resumed;
    private ErrorListener errorListener;

    public CameraKitView(Context context) {
        super(context);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Only an open camera (started and resumed) takes a picture. */
    public void captureImage(final ImageCallback callback) {
        if (!started || !resumed) {
            return;
        }
        // A view that has not been measured gives a 640x480 image; the library returns the
        // camera's picture, while this stub returns a uniformly gray one.
        int width = getWidth() > 0 ? getWidth() : 640;
        int height = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        final byte[] jpeg = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(() -> callback.onImage(CameraKitView.this, jpeg));
    }

    public void toggleFacing() {
        facing = facing == 0 ? 1 : 0;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    /**
     * Flash and focus are only stored here and never change a capture, unlike the library, which
     * applies them to the camera.
     */
    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
