package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The app's one cache for remote images and files: downloads over HTTP into a disk cache inside
 * the app's files directory (each URL under the name getCacheKey gives), keeps decoded bitmaps
 * in memory, and tells the listeners of a URL on the main thread how its download went.
 * <p>
 * A load always downloads; its boolean says whether the file is kept on disk (true) or only its
 * bitmap in memory (false). The expiry forms use a disk copy younger than the given age instead.
 * Loads of a URL that is already being downloaded wait for that download. Redirects are refused
 * (ProtocolException "Redirect not supported"), a 404 fails with a FileNotFoundException.
 */
public class ImageLoader {

	private static final int WORKERS = 3;
	private static final int TIMEOUT = 60000;

	private static ImageLoader instance = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<String>();
	/** the URLs waiting or downloading, with their listeners and whether they go to disk */
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private final LruCache<String, Bitmap> bitmaps;
	private Context context = null;
	private String currentUrl = null;

	private ImageLoader() {
		int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		bitmaps = new LruCache<String, Bitmap>(kilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		for (int i = 0; i < WORKERS; i++) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "ImageLoader-" + i);
			worker.setDaemon(true);
			worker.start();
		}
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public static ImageLoader getCache() {
		return getInstance();
	}

	/**
	 * Gives the loader the app's files directory; called once at start.
	 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	// ---------------------------------------------------------------- names and files

	/**
	 * The name of the URL's file inside the app's files directory.
	 */
	public String getCacheKey(String url) {
		StringBuilder name = new StringBuilder("cache_");
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			name.append(Integer.toHexString(url.hashCode()));
		}
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		int dot = path.lastIndexOf('.');
		if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
			String extension = path.substring(dot);
			if (extension.matches("\\.[A-Za-z0-9]+")) {
				name.append(extension);
			}
		}
		return name.toString();
	}

	public String getCachedFileName(String url) {
		return getCacheKey(url);
	}

	public String getLocalFileName(String url) {
		return getCacheKey(url);
	}

	public String getCachePath(String url) {
		return getCacheKey(url);
	}

	private File fileFor(String url) {
		if (context == null) {
			throw new IllegalStateException("ImageLoader.init was not called");
		}
		return new File(context.getFilesDir(), getCacheKey(url));
	}

	/**
	 * The URL's file on disk, or null when it is not there.
	 */
	public CachedFile getCachedFile(String url) {
		if (url == null || context == null || !fileFor(url).exists()) {
			return null;
		}
		return new CachedFile(getCacheKey(url));
	}

	public FileInputStream openCachedFile(String url) throws FileNotFoundException {
		return new FileInputStream(fileFor(url));
	}

	public FileInputStream openFile(String url) throws FileNotFoundException {
		return openCachedFile(url);
	}

	/**
	 * Drops the URL's file and bitmap.
	 */
	public void deleteCachedFile(String url) {
		bitmaps.remove(url);
		if (context != null) {
			fileFor(url).delete();
		}
	}

	public void deleteFile(String url) {
		deleteCachedFile(url);
	}

	public void removeCachedFile(String url) {
		deleteCachedFile(url);
	}

	public void evict(String url) {
		deleteCachedFile(url);
	}

	public void invalidate(String url) {
		deleteCachedFile(url);
	}

	/**
	 * Drops the URL's bitmap from memory; the file stays.
	 */
	public void remove(String url) {
		if (url != null) {
			bitmaps.remove(url);
		}
	}

	// ---------------------------------------------------------------- bitmaps

	public boolean isCached(String url) {
		return isCached(url, false);
	}

	/**
	 * Whether the URL's bitmap is in memory, or, unless memoryOnly, its file is on disk.
	 */
	public boolean isCached(String url, boolean memoryOnly) {
		if (url == null) {
			return false;
		}
		if (bitmaps.get(url) != null) {
			return true;
		}
		return !memoryOnly && context != null && fileFor(url).exists();
	}

	public boolean contains(String url) {
		return isCached(url);
	}

	public boolean hasImage(String url) {
		return getBitmap(url) != null;
	}

	/**
	 * The URL's bitmap from memory, else decoded from its file; null when neither has it.
	 */
	public Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = bitmaps.get(url);
		if (bitmap == null && context != null) {
			File file = fileFor(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					bitmaps.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	public Bitmap getCachedBitmap(String url) {
		return getBitmap(url);
	}

	/**
	 * The URL's file decoded at 1/sampleSize of its width and height.
	 */
	public Bitmap getScaledBitmap(String url, int sampleSize) {
		if (url == null || context == null) {
			return null;
		}
		File file = fileFor(url);
		if (!file.exists()) {
			return getBitmap(url);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, sampleSize);
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Decodes the URL's file into memory in the background.
	 */
	public void loadIntoMemory(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getBitmap(url);
			}
		}, "ImageLoader-memory").start();
	}

	// ---------------------------------------------------------------- loading

	public void load(String url, ImageLoadListener listener, boolean toDisk) {
		request(url, listener, toDisk, -1);
	}

	public void loadImage(String url, ImageLoadListener listener, boolean toDisk) {
		load(url, listener, toDisk);
	}

	public void requestFile(String url, ImageLoadListener listener, boolean toDisk) {
		load(url, listener, toDisk);
	}

	public void download(String url, ImageLoadListener listener, boolean toDisk) {
		load(url, listener, toDisk);
	}

	/**
	 * Uses the URL's file when it is younger than maxAge milliseconds, else downloads it.
	 */
	public void loadWithExpiry(String url, ImageLoadListener listener, boolean toDisk, long maxAge) {
		request(url, listener, toDisk, maxAge);
	}

	/**
	 * Like loadWithExpiry, behind the loads already waiting.
	 */
	public void enqueue(String url, ImageLoadListener listener, boolean toDisk, long maxAge) {
		request(url, listener, toDisk, maxAge);
	}

	public void loadFiles(List<String> urls, ImageLoadListener listener, boolean toDisk) {
		for (String url : urls) {
			load(url, listener, toDisk);
		}
	}

	/**
	 * Downloads the URL to disk; the listeners of a load already waiting for it are told.
	 */
	public void download(String url) {
		load(url, null, true);
	}

	public void requestImage(String url) {
		download(url);
	}

	public void loadUrl(String url) {
		download(url);
	}

	/**
	 * Drops the URL's bitmap and file and downloads it again.
	 */
	public void reloadImage(String url) {
		deleteCachedFile(url);
		download(url);
	}

	public synchronized boolean isQueued(String url) {
		return tasks.containsKey(url);
	}

	/**
	 * Puts the URL's download before the others that wait.
	 */
	public synchronized void setCurrentUrl(String url) {
		currentUrl = url;
		if (url != null && queue.remove(url)) {
			queue.offerFirst(url);
		}
	}

	/**
	 * Makes the listener the only one of each URL's waiting download; null leaves them without.
	 */
	public synchronized void setListener(List<String> urls, ImageLoadListener listener) {
		for (String url : urls) {
			Task task = tasks.get(url);
			if (task != null) {
				task.listeners.clear();
				if (listener != null) {
					task.listeners.add(listener);
				}
			}
		}
	}

	/**
	 * The listener hears of no download any more.
	 */
	public synchronized void removeListener(ImageLoadListener listener) {
		for (Task task : tasks.values()) {
			task.listeners.remove(listener);
		}
	}

	/**
	 * The listener stops waiting for the URL; a download nobody waits for any more is dropped
	 * if it has not started.
	 */
	public synchronized void cancel(String url, ImageLoadListener listener) {
		Task task = tasks.get(url);
		if (task != null) {
			task.listeners.remove(listener);
			if (task.listeners.isEmpty() && queue.remove(url)) {
				tasks.remove(url);
			}
		}
	}

	private void request(final String url, final ImageLoadListener listener, boolean toDisk, long maxAge) {
		if (url == null) {
			return;
		}
		if (maxAge >= 0 && context != null) {
			File file = fileFor(url);
			if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
				final int size = (int) file.length();
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							notifyCached(listener, url, size);
						}
					});
				}
				return;
			}
		}
		synchronized (this) {
			Task task = tasks.get(url);
			if (task == null) {
				task = new Task();
				tasks.put(url, task);
				if (url.equals(currentUrl)) {
					queue.offerFirst(url);
				} else {
					queue.offerLast(url);
				}
			}
			task.toDisk |= toDisk;
			if (listener != null && !task.listeners.contains(listener)) {
				task.listeners.add(listener);
			}
		}
	}

	// ---------------------------------------------------------------- workers

	private void work() {
		while (true) {
			String url;
			try {
				url = queue.takeFirst();
			} catch (InterruptedException e) {
				return;
			}
			Task task;
			boolean toDisk;
			synchronized (this) {
				task = tasks.get(url);
				toDisk = task != null && task.toDisk;
			}
			if (task == null) {
				continue;
			}
			tell(url, Event.START, 0, null);
			try {
				int size = fetch(url, toDisk);
				boolean again;
				synchronized (this) {
					again = task.toDisk && !toDisk;
					if (again) {
						queue.offerFirst(url);
					} else {
						tasks.remove(url);
					}
				}
				if (again) {
					continue;
				}
				tell(task, url, Event.CACHED, size, null);
			} catch (Exception e) {
				synchronized (this) {
					tasks.remove(url);
				}
				tell(task, url, Event.FAILED, 0, e);
			}
		}
	}

	/**
	 * Downloads the URL into its file (or, when not to disk, into a memory bitmap) and returns
	 * its size in bytes.
	 */
	private int fetch(String url, boolean toDisk) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			int code = connection.getResponseCode();
			if (code >= 300 && code < 400) {
				throw new ProtocolException("Redirect not supported");
			}
			if (code != 200) {
				tell(url, Event.HTTP_ERROR, code, null);
				String message = connection.getResponseMessage() + " " + code;
				if (code == 404) {
					throw new FileNotFoundException(message);
				}
				throw new IOException(message);
			}
			long length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out;
			File file = null;
			File part = null;
			if (toDisk) {
				file = fileFor(url);
				part = new File(file.getPath() + ".part");
				out = new FileOutputStream(part);
			} else {
				out = new ByteArrayOutputStream();
			}
			int total = 0;
			int lastPercent = -1;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					total += n;
					if (length > 0) {
						int percent = (int) (total * 100L / length);
						if (percent != lastPercent) {
							lastPercent = percent;
							tell(url, Event.PROGRESS, percent, null);
						}
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (toDisk) {
				bitmaps.remove(url);
				if (!part.renameTo(file)) {
					part.delete();
					throw new IOException("Cannot store " + url);
				}
			} else {
				byte[] bytes = ((ByteArrayOutputStream) out).toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap != null) {
					bitmaps.put(url, bitmap);
				}
			}
			return total;
		} finally {
			connection.disconnect();
		}
	}

	// ---------------------------------------------------------------- listeners

	private enum Event {
		START, PROGRESS, CACHED, FAILED, HTTP_ERROR
	}

	private void tell(String url, Event event, int value, Exception error) {
		Task task;
		synchronized (this) {
			task = tasks.get(url);
		}
		if (task != null) {
			tell(task, url, event, value, error);
		}
	}

	private void tell(final Task task, final String url, final Event event, final int value, final Exception error) {
		final List<ImageLoadListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<ImageLoadListener>(task.listeners);
		}
		if (listeners.isEmpty()) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ImageLoadListener listener : listeners) {
					switch (event) {
						case START:
							listener.onImageStart(url);
							break;
						case PROGRESS:
							listener.onProgress(url, value);
							listener.onFileProgress(url, value);
							listener.onImageProgress(url, value);
							listener.onFileLoadProgress(url, value);
							listener.onDownloadProgress(url, value);
							listener.onStatusChanged(url, value);
							break;
						case CACHED:
							notifyCached(listener, url, value);
							break;
						case FAILED:
							listener.onFileCacheError(url, error);
							listener.onImageError(url, error);
							listener.onError(url, error);
							listener.onFileLoadError(url, error);
							listener.onLoadFailed(url, error);
							listener.onLoadFailure(url, error);
							listener.onDownloadError(url, error);
							listener.onFileObjectCacheError(url, error);
							listener.onErrorReported(url, error);
							listener.onFailure2(url, error);
							break;
						case HTTP_ERROR:
							listener.onHttpError(url, value);
							break;
					}
				}
			}
		});
	}

	private static void notifyCached(ImageLoadListener listener, String url, int size) {
		listener.onFileCached(url);
		listener.onImageLoaded(url);
		listener.onImageLoaded(url, size);
		listener.onCached(url);
		listener.onImageCached(url);
		listener.onFileObjectCached(url);
		listener.onDownloadComplete(url);
		listener.onSuccess(url);
		listener.onFileReady(url);
		listener.handleObjectCached(url);
		listener.onResponse(url);
	}

	private static final class Task {
		final List<ImageLoadListener> listeners = new ArrayList<ImageLoadListener>();
		boolean toDisk = false;
	}
}
