package dalteza;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TransformExecutors{
    /**
     * Threads come from NamedThreadFactory. With a core size of 0, no thread stays alive past 60
     * seconds idle.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(
            0, 4,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory("GAC_Transform"));

    public static ExecutorService getExecutor() {
        return executor;
    }
}
