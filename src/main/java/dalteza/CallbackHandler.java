package dalteza;

/**
 * Receives the outcome of a finished call; ResultCallback is its do-nothing form.
 */
public abstract class CallbackHandler {
    public abstract void onComplete(Callback result);
}
