package dalteza;

import com.google.android.datatransport.Encoding;

import java.nio.charset.Charset;

/** The EventData that EventData's builders build: the values as they were set. */
public final class EventDataValue extends EventData {
    private final Integer code;
    private final byte[] payload;
    private final Encoding encoding;
    private final long eventMillis;
    private final long uptimeMillis;
    private final long lastEventMillis;
    private final String transportName;

    private EventDataValue(Builder b) {
        code = b.code;
        payload = b.payload;
        encoding = b.encoding;
        eventMillis = b.eventMillis;
        uptimeMillis = b.uptimeMillis;
        lastEventMillis = b.lastEventMillis;
        transportName = b.transportName;
    }

    @Override public Integer getCode() { return code; }
    @Override public byte[] getPayload() { return payload; }
    @Override public Encoding getEncoding() { return encoding; }
    @Override public long getEventMillis() { return eventMillis; }
    @Override public long getUptimeMillis() { return uptimeMillis; }
    @Override public long getLastEventMillis() { return lastEventMillis; }
    @Override public String getTransportName() { return transportName; }

    public static final class Builder extends EventData.Builder {
        private Integer code;
        private byte[] payload;
        private Encoding encoding;
        private long eventMillis;
        private long uptimeMillis;
        private long lastEventMillis;
        private String transportName;

        public Builder setStringPayload(String payload) {
            return setPayload(payload.getBytes(Charset.forName("UTF-8")));
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        @Override public Builder setCode(Integer code) { this.code = code; return this; }
        @Override public Builder setEncoding(Encoding encoding) { this.encoding = encoding; return this; }
        @Override public Builder setEventMillis(long eventMillis) { this.eventMillis = eventMillis; return this; }
        @Override public Builder setUptimeMillis(long uptimeMillis) { this.uptimeMillis = uptimeMillis; return this; }
        @Override public Builder setLastEventMillis(long lastEventMillis) { this.lastEventMillis = lastEventMillis; return this; }

        @Override
        public EventData build() {
            if (payload == null) {
                throw new IllegalStateException("Missing required properties: payload");
            }
            return new EventDataValue(this);
        }
    }
}
