package dalteza;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one background thread that ChainedResult's transforms run on. */
public final class TransformExecutors {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
