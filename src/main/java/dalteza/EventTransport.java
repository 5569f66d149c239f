package dalteza;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.TransportScheduleCallback;

/** Sends events to one backend (TransportRuntimeImpl.createTransport). */
public interface EventTransport {
    void send(String transportName, Encoding encoding, Event<byte[]> event, TransportScheduleCallback callback);
}
