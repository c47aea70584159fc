package com.sellalin.playboytvchat.camera.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Live camera preview. The camera named by the host config is opened once both the config and the
 * surface are there, and released again by stopPreview or when the surface goes away. The preview
 * is drawn in portrait.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private CameraConfig config;
    private Camera camera;
    private boolean surfaceReady = false;
    private boolean previewReady = false;
    private CameraReadyCallback cameraReadyCallback;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setHost(CameraConfig config) {
        this.config = config;
        // Without a visible preview the camera still runs, the view just shows nothing.
        setAlpha(config.isShowPreview() ? 1f : 0f);
        startPreview();
    }

    /**
     * The callback is told at once when the preview already runs; otherwise the preview is
     * started again (after stopPreview) and the callback is told when it runs.
     */
    public void setCameraReadyCallback(CameraReadyCallback cameraReadyCallback) {
        this.cameraReadyCallback = cameraReadyCallback;
        if (previewReady) {
            cameraReadyCallback.onReady();
        } else {
            startPreview();
        }
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    public Camera.Parameters getCameraParameters() {
        if (camera == null) {
            return null;
        }
        return camera.getParameters();
    }

    public boolean isZoomAvailable() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null && parameters.isZoomSupported();
    }

    public ZoomTask zoomTo(int level) {
        return new ZoomTask(camera, level);
    }

    /**
     * Takes the picture at once. Taking a picture stops the preview.
     *
     * @throws IllegalStateException when the preview is not running
     */
    public void setPhotoTaker(PhotoTaker photoTaker) {
        if (!previewReady) {
            throw new IllegalStateException("camera preview is not running");
        }
        previewReady = false;
        photoTaker.takePicture(camera);
    }

    /**
     * Stops the preview and releases the camera for other apps.
     */
    public void stopPreview() {
        previewReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (config == null || !surfaceReady || previewReady) {
            return;
        }
        try {
            if (camera == null) {
                openCamera();
            }
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            stopPreview();
            return;
        }
        previewReady = true;
        if (cameraReadyCallback != null) {
            cameraReadyCallback.onReady();
        }
    }

    /**
     * Opens the first camera with the configured facing, or the default camera if there is none.
     */
    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == config.getCameraFacing()) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            camera = Camera.open();
            info.orientation = 90;
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            camera = Camera.open(cameraId);
        }

        // A front camera's preview is mirrored, so it turns the other way.
        if (config.isFrontFacing()) {
            camera.setDisplayOrientation((360 - info.orientation) % 360);
        } else {
            camera.setDisplayOrientation(info.orientation);
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(info.orientation);
        camera.setParameters(parameters);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }
}
