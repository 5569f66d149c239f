package dalteza;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The RuntimeComponent that TransportRuntimeImpl.initialize builds: a runtime on the uptime and
 * wall clocks whose events are kept in this process by transport context (no upload backend is
 * reached here, so the scheduler only confirms).
 */
public final class RuntimeComponentImpl implements RuntimeComponent {
    public final Context context;
    public final Map<TransportContext, List<EventInternal>> stored = new LinkedHashMap<>();
    private final TransportRuntimeImpl runtime;

    private RuntimeComponentImpl(Context context) {
        this.context = context;
        EventStore store = (target, event, callback) -> {
            synchronized (stored) {
                List<EventInternal> events = stored.get(target);
                if (events == null) {
                    events = new ArrayList<>();
                    stored.put(target, events);
                }
                events.add(event);
            }
            callback.onSchedule(null);
        };
        runtime = new TransportRuntimeImpl(SystemClock::elapsedRealtime, System::currentTimeMillis, store,
                (target, event, callback) -> callback.onSchedule(null), () -> { });
    }

    public static Builder builder() {
        return new Builder() {
            private Context context;

            @Override
            public Builder setContext(Context context) {
                this.context = context;
                return this;
            }

            @Override
            public RuntimeComponent build() {
                if (context == null) {
                    throw new IllegalStateException("context must be set");
                }
                return new RuntimeComponentImpl(context);
            }
        };
    }

    @Override
    public TransportRuntimeImpl getRuntime() {
        return runtime;
    }
}
