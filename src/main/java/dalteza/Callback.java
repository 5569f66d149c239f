package dalteza;

/**
 * The outcome of a finished call, as a CallbackHandler receives it.
 */
public interface Callback {
}
