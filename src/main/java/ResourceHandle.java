/**
 * Constructing one opens the Device stream numbered n; nothing is kept.
 */
public final class ResourceHandle {
    public ResourceHandle(final int n, final ResourceSource handle) {
        Device.openStream(n);
    }
}
