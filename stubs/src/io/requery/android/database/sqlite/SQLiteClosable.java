/*
 * Stand-in for io.requery:sqlite-android's SQLiteClosable (no registry serves that library):
 * only the members the app calls.
 */
package io.requery.android.database.sqlite;

import java.io.Closeable;

public abstract class SQLiteClosable implements Closeable {

    @Override
    public abstract void close();
}
