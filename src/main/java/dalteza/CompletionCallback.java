package dalteza;

/** What an ExecutorCompletionListener calls, on its executor, once its task succeeded. */
public interface CompletionCallback {
    void onComplete();
}
