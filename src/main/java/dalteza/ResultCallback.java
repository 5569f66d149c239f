/*
 * CallbackHandler subclass whose onComplete does nothing unless a subclass overrides it.
 */
package dalteza;

public abstract class ResultCallback extends CallbackHandler {
    public void onComplete(Callback result) {
    }
}
