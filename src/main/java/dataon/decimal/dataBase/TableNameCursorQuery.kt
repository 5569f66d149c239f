/*
 * Function object giving a cursor over every table name in sqlite_master except names matching
 * sqlite_%, or null without a database.
 */
package dataon.decimal.dataBase

import android.database.Cursor
import io.requery.android.database.sqlite.SQLiteDatabase

object TableNameCursorQuery : (SQLiteDatabase?) -> Cursor? {
    override fun invoke(query: SQLiteDatabase?): Cursor? {
        return query?.rawQuery(
            "SELECT name FROM sqlite_master WHERE type IN ('table') AND name NOT LIKE 'sqlite_%'",
            null
        )
    }
}
