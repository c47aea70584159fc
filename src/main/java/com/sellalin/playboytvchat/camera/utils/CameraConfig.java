/*
 * Holds the choices that CameraView and PhotoTaker read: which camera to open, how to turn its
 * preview, whether to show it, where and how the shot is saved, and whom to tell. Callers fill it
 * through Builder, which copies an existing config and returns that copy from build. The getters
 * are package-private, so only classes in this package read the values.
 */
package com.sellalin.playboytvchat.camera.utils;

import android.content.Context;

import java.io.File;

/**
 * What CameraView opens and what PhotoTaker does with a shot: the camera facing (a
 * Camera.CameraInfo facing, 1 front and 0 back), the file the shot is written to, and who is told
 * its path.
 */
public class CameraConfig {

    private final Context context;
    /**
     * This is the only field with a public setter outside Builder, so it can still change on a
     * config that has already been built.
     */
    private FrameMessageListener frameListener;
    /**
     * Defaults to 0, and CameraView compares it with CameraInfo.facing to pick the camera.
     */
    private int cameraFacing;
    /**
     * Null means PhotoTaker writes the shot to a temporary file in the app's cache directory.
     */
    private File outputFile;
    private boolean showPreview = true;
    /**
     * Kept apart from cameraFacing: CameraView reads it only to pick the mirrored display
     * orientation, never to choose which camera opens.
     */
    private boolean frontFacing;
    private boolean saveToGallery;
    private boolean cropEnabled;

    public CameraConfig(Context context) {
        this.context = context;
    }

    public void setFrameListener(FrameMessageListener frameListener) {
        this.frameListener = frameListener;
    }

    Context getContext() {
        return context;
    }

    FrameMessageListener getFrameListener() {
        return frameListener;
    }

    int getCameraFacing() {
        return cameraFacing;
    }

    File getOutputFile() {
        return outputFile;
    }

    boolean isShowPreview() {
        return showPreview;
    }

    boolean isFrontFacing() {
        return frontFacing;
    }

    boolean isSaveToGallery() {
        return saveToGallery;
    }

    boolean isCropEnabled() {
        return cropEnabled;
    }

    /**
     * Starts from a copy of the given config, so its context and frame listener carry over.
     */
    public static class Builder {

        private final CameraConfig config;

        public Builder(CameraConfig base) {
            config = new CameraConfig(base.context);
            config.frameListener = base.frameListener;
            config.cameraFacing = base.cameraFacing;
            config.outputFile = base.outputFile;
            config.showPreview = base.showPreview;
            config.frontFacing = base.frontFacing;
            config.saveToGallery = base.saveToGallery;
            config.cropEnabled = base.cropEnabled;
        }

        public Builder setCameraFacing(int cameraFacing) {
            config.cameraFacing = cameraFacing;
            return this;
        }

        public Builder setOutputFile(File outputFile) {
            config.outputFile = outputFile;
            return this;
        }

        public Builder setShowPreview(boolean showPreview) {
            config.showPreview = showPreview;
            return this;
        }

        public Builder setFrontFacing(boolean frontFacing) {
            config.frontFacing = frontFacing;
            return this;
        }

        public Builder setSaveToGallery(boolean saveToGallery) {
            config.saveToGallery = saveToGallery;
            return this;
        }

        public Builder setCropEnabled(boolean cropEnabled) {
            config.cropEnabled = cropEnabled;
            return this;
        }

        /**
         * Returns the builder's single instance, so a setter called after build still changes the
         * config that build returned.
         */
        public CameraConfig build() {
            return config;
        }
    }
}
