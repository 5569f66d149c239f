package dalteza;

import android.content.Context;

/** Holds the one TransportRuntimeImpl of the process; its Builder makes it for a context. */
public interface RuntimeComponent {
    TransportRuntimeImpl getRuntime();

    interface Builder {
        Builder setContext(Context context);

        RuntimeComponent build();
    }
}
