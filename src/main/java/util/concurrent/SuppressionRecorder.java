/*
 * Records suppressed exceptions in its own SuppressedCache rather than on the throwable. It checks
 * self-suppression before null, so two null arguments raise IllegalArgumentException.
 */
package util.concurrent;

final class SuppressionRecorder extends SuppressionStrategy {
    private final SuppressedCache suppressedCache = new SuppressedCache();

    @Override
    public final void addSuppressed(Throwable throwable, Throwable toAdd) {
        if (toAdd == throwable) {
            throw new IllegalArgumentException("Self suppression is not allowed.", toAdd);
        }
        if (toAdd == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }
        this.suppressedCache.getSuppressedList(throwable, true).add(toAdd);
    }
}
