package dalteza;

import java.lang.ref.WeakReference;

/**
 * Byte array holder whose bytes are computed on demand and cached through a weak reference.
 */
public abstract class LazyBytes extends BaseByteArray {

    /**
     * WeakReference is used so that the garbage collector can reclaim the cached bytes,
     * which are then computed again on the next access.
     */
    public static final WeakReference<byte[]> EMPTY_REF = new WeakReference<>(null);

    public WeakReference<byte[]> cachedBytes = EMPTY_REF;

    public LazyBytes(byte[] bytes) {
        super(bytes);
    }

    /**
     * Computes the bytes to be cached.
     */
    public abstract byte[] computeBytes();

    @Override
    public final byte[] getBytes() {
        // computeBytes runs under the lock, so two threads never compute at the same time.
        synchronized (this) {
            // Holding the referent in a local keeps it reachable between the null check and the
            // return.
            byte[] ref = this.cachedBytes.get();
            if (ref == null) {
                ref = computeBytes();
                this.cachedBytes = new WeakReference<>(ref);
            }
            return ref;
        }
    }
}
