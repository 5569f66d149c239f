package dalteza;

/** Run once when a TransportRuntimeImpl is made. */
public interface Initializer {
    void initialize();
}
