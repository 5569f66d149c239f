/*
 * Singleton database callback: onCreate builds the events tables through
 * EventsDatabase.createTables, and getListener returns the shared INSTANCE.
 */
package dalteza;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseCreator implements EventsDatabase.DatabaseCallback {
    public static final DatabaseCreator INSTANCE = new DatabaseCreator();

    public static EventsDatabase.DatabaseCallback getListener() {
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EventsDatabase.createTables(db);
    }
}
