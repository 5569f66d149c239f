package dalteza;

import android.database.sqlite.SQLiteDatabase;

/**
 * The transport events' database schema: its version and its tables, created on the
 * DatabaseCallback that DatabaseCreator is.
 */
public final class EventsDatabase {
    public static final int SCHEMA_VERSION = 1;

    public interface DatabaseCallback {
        void onCreate(SQLiteDatabase db);
    }

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL,"
                + " transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL,"
                + " payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL,"
                + " FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)");
    }
}
