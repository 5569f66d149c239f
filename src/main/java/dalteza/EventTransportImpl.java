package dalteza;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.TransportContext;

import java.util.Set;

/**
 * A backend's transport: events in an encoding that the backend supports go to the dispatcher as
 * requests for the backend's context; any other encoding is refused.
 */
public final class EventTransportImpl implements EventTransport {
    private final Set<Encoding> supportedEncodings;
    private final TransportContext target;
    private final EventDispatcher dispatcher;

    public EventTransportImpl(Set<Encoding> supportedEncodings, TransportContext target, EventDispatcher dispatcher) {
        this.supportedEncodings = supportedEncodings;
        this.target = target;
        this.dispatcher = dispatcher;
    }

    @Override
    public void send(String transportName, Encoding encoding, Event<byte[]> event, TransportScheduleCallback callback) {
        if (!supportedEncodings.contains(encoding)) {
            throw new IllegalArgumentException(encoding + " is not supported by " + target.getBackendName()
                    + "; supported: " + supportedEncodings);
        }
        dispatcher.send(new EventRequest(target, transportName, event, encoding, event.getPayload()), callback);
    }
}
