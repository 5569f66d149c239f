/*
 * Static accessors for the event store: the schema version from EventsDatabase, the default
 * EventStoreSettings and the events package name.
 */
package dalteza;

public abstract class EventsConstants {

    public static int getVersion() {
        return EventsDatabase.SCHEMA_VERSION;
    }

    public static EventStoreSettings getDefaultPriority() {
        return EventStoreSettings.DEFAULT;
    }

    public static String getEventsPackageName() {
        return "com.google.android.datatransport.events";
    }
}
