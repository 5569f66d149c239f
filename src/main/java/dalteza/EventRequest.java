package dalteza;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.runtime.TransportContext;

/** An event to send: where to, under which transport name, and its encoded payload. */
public final class EventRequest {
    private final TransportContext target;
    private final String transportName;
    private final Event<?> event;
    private final Encoding encoding;
    private final byte[] payload;

    public EventRequest(TransportContext target, String transportName, Event<?> event, Encoding encoding, byte[] payload) {
        this.target = target;
        this.transportName = transportName;
        this.event = event;
        this.encoding = encoding;
        this.payload = payload;
    }

    public TransportContext getTarget() { return target; }
    public String getTransportName() { return transportName; }
    public Event<?> getEvent() { return event; }
    public Encoding getEncoding() { return encoding; }
    public byte[] getPayload() { return payload; }
}
