/*
 * Passes suppression straight to Throwable.addSuppressed, which rejects self-suppression and null.
 */
package util.concurrent;

final class NativeSuppressionStrategy extends SuppressionStrategy {
    @Override
    public final void addSuppressed(Throwable throwable, Throwable toAdd) {
        throwable.addSuppressed(toAdd);
    }
}
