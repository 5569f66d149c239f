package dalteza;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/** Keeps events for their transport context until they are uploaded. */
public interface EventStore {
    void persist(TransportContext target, EventInternal event, TransportScheduleCallback callback);
}
