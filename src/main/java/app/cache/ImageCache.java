package app.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bitmaps of one screen's list, loaded through the ImageLoader and held until release.
 */
public class ImageCache implements ImageLoadListener {
	private final boolean toDisk;
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private final Map<String, List<ImageLoadListener>> waiting = new HashMap<String, List<ImageLoadListener>>();

	/**
	 * @param toDisk whether the loaded files are kept in the disk cache
	 */
	public ImageCache(boolean toDisk) {
		this.toDisk = toDisk;
	}

	/**
	 * Loads the URLs; null entries are skipped.
	 */
	public void load(List<String> urls) {
		for (String url : urls) {
			load(url, null);
		}
	}

	/**
	 * Loads the URL; the listener, when not null, hears when it is cached.
	 */
	public synchronized void load(String url, ImageLoadListener listener) {
		if (url == null) {
			return;
		}
		if (bitmaps.containsKey(url)) {
			if (listener != null) {
				listener.onFileCached(url);
			}
			return;
		}
		if (ImageLoader.getInstance().isCached(url)) {
			Bitmap bitmap = ImageLoader.getInstance().getBitmap(url);
			if (bitmap != null) {
				bitmaps.put(url, bitmap);
				if (listener != null) {
					listener.onFileCached(url);
				}
				return;
			}
		}
		List<ImageLoadListener> list = waiting.get(url);
		if (list == null) {
			list = new ArrayList<ImageLoadListener>();
			waiting.put(url, list);
		}
		if (listener != null) {
			list.add(listener);
		}
		ImageLoader.getInstance().load(url, this, toDisk);
	}

	/**
	 * The URL's bitmap, or null while it is not loaded.
	 */
	public synchronized Bitmap getBitmap(String url) {
		return url != null ? bitmaps.get(url) : null;
	}

	/**
	 * Drops the bitmaps and stops waiting for the loads.
	 */
	public synchronized void release() {
		ImageLoader.getInstance().removeListener(this);
		bitmaps.clear();
		waiting.clear();
	}

	@Override
	public void onFileCached(String url) {
		List<ImageLoadListener> list;
		synchronized (this) {
			Bitmap bitmap = ImageLoader.getInstance().getBitmap(url);
			if (bitmap != null) {
				bitmaps.put(url, bitmap);
			}
			list = waiting.remove(url);
		}
		if (list != null) {
			for (ImageLoadListener listener : list) {
				listener.onFileCached(url);
			}
		}
	}

	@Override
	public void onFileCacheError(String url, Exception e) {
		List<ImageLoadListener> list;
		synchronized (this) {
			list = waiting.remove(url);
		}
		if (list != null) {
			for (ImageLoadListener listener : list) {
				listener.onFileCacheError(url, e);
			}
		}
	}
}
