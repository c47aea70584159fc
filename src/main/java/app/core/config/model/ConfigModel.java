package app.core.config.model;

/**
 * Upload progress callback. A screen that sends a file registers itself (AppConfigHolder.setConfig,
 * BasePhotoView.setWatermark or the request's setListener) and the request reports the percentage
 * sent so far.
 */
public interface ConfigModel {
    void onUploadProgress(int progress);
}
