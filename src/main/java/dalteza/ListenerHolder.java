package dalteza;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds a listener with its type and the looper its calls run on, as ListenerRegistry creates
 * it; clear drops the listener.
 */
public final class ListenerHolder<L> {
    public final Handler handler;
    public final String listenerType;
    public volatile L listener;

    public ListenerHolder(Looper looper, L listener, String listenerType) {
        this.handler = new Handler(looper);
        this.listener = listener;
        this.listenerType = listenerType;
    }

    public void clear() {
        listener = null;
    }

    /** A listener and its type, waiting for the looper that builds the holder. */
    public static final class ListenerHolderBuilder<L> {
        public final L listener;
        public final String listenerType;

        public ListenerHolderBuilder(L listener, String listenerType) {
            this.listener = listener;
            this.listenerType = listenerType;
        }
    }
}
