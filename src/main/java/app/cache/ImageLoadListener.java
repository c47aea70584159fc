package app.cache;

/**
 * Hears how a download of the ImageLoader ends. The loader calls every method of a family on the
 * main thread, so an implementer overrides the names it uses and leaves the others alone:
 * <ul>
 * <li>started: onImageStart</li>
 * <li>progress in percent: onProgress, onFileProgress, onImageProgress, onFileLoadProgress,
 * onDownloadProgress, onStatusChanged</li>
 * <li>cached (the URL is passed): onFileCached, onImageLoaded, onCached, onImageCached,
 * onFileObjectCached, onDownloadComplete, onSuccess, onFileReady, handleObjectCached, onResponse;
 * onImageLoaded(url, bytes) also gets the size</li>
 * <li>failed: onFileCacheError, onImageError, onError, onFileLoadError, onLoadFailed,
 * onLoadFailure, onDownloadError, onFileObjectCacheError, onErrorReported, onFailure2; an HTTP
 * error code also goes to onHttpError</li>
 * </ul>
 */
public interface ImageLoadListener {

	default void onImageStart(String url) {
	}

	default void onProgress(String url, int percent) {
	}

	default void onFileProgress(String url, int percent) {
	}

	default void onImageProgress(String url, int percent) {
	}

	default void onFileLoadProgress(String url, int percent) {
	}

	default void onDownloadProgress(String url, int percent) {
	}

	default void onStatusChanged(String url, int percent) {
	}

	default void onFileCached(String url) {
	}

	default void onImageLoaded(String url) {
	}

	default void onImageLoaded(String url, int bytes) {
	}

	default void onCached(String url) {
	}

	default void onImageCached(String url) {
	}

	default void onFileObjectCached(String url) {
	}

	default void onDownloadComplete(String url) {
	}

	default void onSuccess(String url) {
	}

	default void onFileReady(String url) {
	}

	default void handleObjectCached(String url) {
	}

	default void onResponse(String url) {
	}

	default void onFileCacheError(String url, Exception e) {
	}

	default void onImageError(String url, Exception e) {
	}

	default void onError(String url, Exception e) {
	}

	default void onFileLoadError(String url, Exception e) {
	}

	default void onLoadFailed(String url, Exception e) {
	}

	default void onLoadFailure(String url, Exception e) {
	}

	default void onDownloadError(String url, Exception e) {
	}

	default void onFileObjectCacheError(String url, Exception e) {
	}

	default void onErrorReported(String url, Exception e) {
	}

	default void onFailure2(String url, Exception e) {
	}

	default void onHttpError(String url, int httpCode) {
	}
}
