/*
 * Keeps a list of suppressed exceptions for each throwable in a concurrent map keyed by
 * ThrowableKey. Every lookup first drains the reference queue and removes each polled reference
 * from the map. Keys stored in the map are built with that queue.
 */
package util.concurrent;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressedCache {

    private final ConcurrentHashMap<ThrowableKey, List<Throwable>> cache = new ConcurrentHashMap(16, 0.75F, 10);

    private final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue();

    public final List<Throwable> getSuppressedList(Throwable throwable, boolean createNew) {
        // drop entries whose throwables have been garbage collected
        for (Reference garbageCollected = this.referenceQueue.poll(); garbageCollected != null; garbageCollected = this.referenceQueue.poll()) {
            this.cache.remove(garbageCollected);
        }

        // This probe key is built without the queue; only the key actually inserted is given the
        // queue.
        ThrowableKey key = new ThrowableKey(throwable, null);

        List list = (List) this.cache.get(key);
        if (list != null) {
            return list;
        }

        List vector = new Vector(2);
        // putIfAbsent settles races: if another thread stored a list first, that list is returned
        // and this Vector is discarded.
        list = (List) this.cache.putIfAbsent(new ThrowableKey(throwable, this.referenceQueue), vector);

        return list == null ? vector : list;
    }
}
