package util.concurrent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A key of SuppressedCache: refers weakly to its throwable and equals another key only when both
 * refer to the same throwable object.
 */
final class ThrowableKey extends WeakReference<Throwable> {
	private final int hash;

	public ThrowableKey(Throwable throwable, ReferenceQueue<Throwable> queue) {
		super(throwable, queue);
		if (throwable == null) {
			throw new NullPointerException("The referent cannot be null");
		}
		hash = System.identityHashCode(throwable);
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || object.getClass() != getClass()) {
			return false;
		}
		if (this == object) {
			return true;
		}
		ThrowableKey other = (ThrowableKey) object;
		return hash == other.hash && get() == other.get();
	}
}
