package dalteza;

/** Supplies a value on each get, as the flag and config providers read theirs. */
public interface ValueSupplier<T> {
    T get();
}
