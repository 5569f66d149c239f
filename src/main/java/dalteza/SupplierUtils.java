package dalteza;

/**
 * The providers' suppliers: wrap of a supplier asks it once and keeps the value; wrap of a value
 * supplies that value.
 */
public final class SupplierUtils {
    public static <T> ValueSupplier<T> wrap(final ValueSupplier<T> supplier) {
        return new ValueSupplier<T>() {
            private boolean done;
            private T value;

            @Override
            public synchronized T get() {
                if (!done) {
                    value = supplier.get();
                    done = true;
                }
                return value;
            }
        };
    }

    public static <T> ValueSupplier<T> wrap(final T value) {
        return new ValueSupplier<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }
}
