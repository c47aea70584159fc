package com.sellalin.playboytvchat.camera.utils;

import android.hardware.Camera;

/**
 * One zoom step to a level of the camera's zoom index (0..getMaxZoom()). The finish runnable runs
 * once the camera has reached it, or at once when there is no camera or the zoom fails.
 */
public class ZoomTask implements Camera.OnZoomChangeListener {

    private final Camera camera;
    private final int level;
    private Runnable onFinished;

    ZoomTask(Camera camera, int level) {
        this.camera = camera;
        this.level = level;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void start() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                int target = Math.max(0, Math.min(level, parameters.getMaxZoom()));
                if (parameters.isSmoothZoomSupported()) {
                    camera.setZoomChangeListener(this);
                    camera.startSmoothZoom(target);
                    return;
                }
                parameters.setZoom(target);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
        if (stopped) {
            camera.setZoomChangeListener(null);
            finish();
        }
    }

    private void finish() {
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
