package dalteza;

/** The callback that a ConnectionParams is given. */
public interface ConnectionCallback {
}
