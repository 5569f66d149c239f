package dalteza;

/** Calls an ExecutorCompletionListener's callback, unless it was dropped meanwhile. */
public final class CompletionRunnable implements Runnable {
    public final ExecutorCompletionListener<?> owner;

    public CompletionRunnable(ExecutorCompletionListener<?> owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (ExecutorCompletionListener.getLock(owner)) {
            CompletionCallback callback = ExecutorCompletionListener.getListener(owner);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}
