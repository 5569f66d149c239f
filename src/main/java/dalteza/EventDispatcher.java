package dalteza;

import com.google.android.datatransport.TransportScheduleCallback;

/** Sends an event request (TransportRuntimeImpl); the callback hears when it is stored. */
public interface EventDispatcher {
    void send(EventRequest request, TransportScheduleCallback callback);
}
