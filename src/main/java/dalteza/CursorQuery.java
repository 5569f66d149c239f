/*
 * Builds a function object that, given a database, runs SELECT * on the stored table with the
 * stored condition inserted into the SQL text as given, and returns the resulting cursor.
 */
package dalteza;

import android.database.Cursor;

import io.requery.android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Lambda;

public final class CursorQuery extends Lambda<Cursor> implements Transformer<SQLiteDatabase,Cursor> {
    public final String tableName;
    public final String whereClause;

    public CursorQuery(String tableName, String whereClause) {
        super(1);
        this.tableName = tableName;
        this.whereClause = whereClause;
    }

    @Override
    @Nullable
    public final Cursor transform(@Nullable SQLiteDatabase sqLiteDatabase) {
        // Returns null without querying when no database is passed in.
        return (sqLiteDatabase != null) ? sqLiteDatabase.rawQuery("SELECT * FROM " + this.tableName + " WHERE " + this.whereClause, null) : null;
    }
}
