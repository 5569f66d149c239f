/*
 * Abstract event record holding a code, payload bytes, an encoding, three millisecond timestamps
 * and a transport name, filled in through Builder. Builder has no payload setter, so the two
 * static factories are the only shown way to set the payload: each starts an
 * EventDataValue.Builder, stores the payload, and returns it typed as the abstract Builder.
 * Callers then set the remaining fields and call build.
 */
package dalteza;

import com.google.android.datatransport.Encoding;

public abstract class EventData {

    public abstract Integer getCode();

    public abstract byte[] getPayload();

    public abstract Encoding getEncoding();

    public abstract long getEventMillis();

    public abstract long getUptimeMillis();

    public abstract long getLastEventMillis();

    public abstract String getTransportName();

    /**
     * Creates a builder holding the given string.
     */
    public static Builder fromString(String payload) {
        EventDataValue.Builder builder = new EventDataValue.Builder();
        builder.setStringPayload(payload);
        return builder;
    }

    /**
     * Creates a builder holding the given bytes.
     */
    public static EventData.Builder fromBytes(byte[] payload) {
        EventDataValue.Builder builder = new EventDataValue.Builder();
        builder.setPayload(payload);
        return builder;
    }

    /**
     * Builder class for EventData
     */
    public abstract static class Builder {

        /**
         * The code is an Integer rather than an int, so it may be left null.
         */
        public abstract Builder setCode(Integer code);

        public abstract Builder setEncoding(Encoding encoding);

        public abstract Builder setEventMillis(long eventMillis);

        public abstract Builder setUptimeMillis(long uptimeMillis);

        public abstract Builder setLastEventMillis(long lastEventMillis);

        public abstract EventData build();
    }
}
