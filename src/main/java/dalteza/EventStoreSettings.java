package dalteza;

/** The event store's limits; DEFAULT holds the defaults. */
public final class EventStoreSettings {
    public static final EventStoreSettings DEFAULT = new EventStoreSettings(10 * 1024 * 1024, 200);

    public final long maxStorageSizeInBytes;
    public final int loadBatchSize;

    public EventStoreSettings(long maxStorageSizeInBytes, int loadBatchSize) {
        this.maxStorageSizeInBytes = maxStorageSizeInBytes;
        this.loadBatchSize = loadBatchSize;
    }
}
