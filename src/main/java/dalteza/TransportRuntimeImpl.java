package dalteza;

import android.content.Context;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.Destination;
import com.google.android.datatransport.runtime.EncodedDestination;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.Collections;
import java.util.Set;

/**
 * Creates transports for backends and hands their events to the event store. The shared
 * {@link RuntimeComponent} only needs a Context to be created.
 */
public class TransportRuntimeImpl implements EventDispatcher {

    public final Clock uptimeClock;
    public final Clock wallClock;
    public final EventStore eventStore;
    public final Scheduler scheduler;
    /**
     * Volatile, so the unlocked first checks in initialize and getInstance see a fully built
     * component.
     */
    public static volatile RuntimeComponent component = null;

    public TransportRuntimeImpl(
            Clock uptimeClock,
            Clock wallClock,
            EventStore eventStore,
            Scheduler scheduler,
            Initializer initialization) {

        this.uptimeClock = uptimeClock;
        this.wallClock = wallClock;
        this.eventStore = eventStore;
        this.scheduler = scheduler;

        // Called last, after all fields are assigned.
        initialization.initialize();
    }

    /**
     * Creates the shared component once.
     *
     * @param applicationContext The application context.
     */
    public static void initialize(Context applicationContext) {
        // Only the first call builds the component, and contexts passed later are ignored.
        if (component == null) {
            synchronized (TransportRuntimeImpl.class) {
                if (component == null) {
                    RuntimeComponent.Builder builder = RuntimeComponentImpl.builder();
                    builder.setContext(applicationContext);
                    component = builder.build();
                }
            }
        }
    }

    /**
     * Returns a reference to the initialized transport runtime.
     *
     * @throws IllegalStateException when called but the runtime is not yet initialized.
     */
    public static TransportRuntimeImpl getInstance() {
        RuntimeComponent runtime = component;
        if (runtime == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return runtime.getRuntime();
    }

    /**
     * Helper to construct and return the set of supported encodings based on the given {@link
     * TransportBackend} instance.
     *
     * @param backend The backend to determine which encodings it supports
     * @return A set of PayloadEncodings
     */
    public static Set<Encoding> getSupportedEncodings(Destination backend) {
        if (backend instanceof EncodedDestination) {
            // A read-only view of the backend's own set.
            return Collections.unmodifiableSet(((EncodedDestination) backend).getSupportedEncodings());
        } else {
            // Backends that are not an EncodedBackend get only "proto".
            return Collections.singleton(Encoding.of("proto"));
        }
    }

    public EventTransport createTransport(Destination backend) {
        Set<Encoding> supportedEncodings = getSupportedEncodings(backend);
        TransportContext transportContext =
                TransportContext.builder().setBackendName(backend.getName()).setExtras(backend.getExtras()).build();
        return new EventTransportImpl(supportedEncodings, transportContext, this);
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void send(EventRequest data, final TransportScheduleCallback callback) {
        // The target is stored with the event's priority.
        eventStore.persist(
                data.getTarget().withPriority(data.getEvent().getPriority()),
                buildEvent(data),
                callback);
    }

    public final EventInternal buildEvent(EventRequest data) {
        // Both clocks are read here, at persist time.
        return EventInternal.builder()
                .setEventMillis(wallClock.getTime())
                .setUptimeMillis(uptimeClock.getTime())
                .setTransportName(data.getTransportName())
                .setEncodedPayload(new EncodedPayload(data.getEncoding(), data.getPayload()))
                .setCode(data.getEvent().getCode())
                .build();
    }
}
