package app.cache;

/**
 * A file of the ImageLoader's disk cache. Its string form is the file's name inside the app's
 * files directory.
 */
public class CachedFile {
	private final String name;

	CachedFile(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
