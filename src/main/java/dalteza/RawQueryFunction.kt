/*
 * Runs the fixed SQL with no bind arguments; a null database gives a null cursor.
 */
package dalteza

import android.database.Cursor

import io.requery.android.database.sqlite.SQLiteDatabase

class RawQueryFunction constructor(val sql:String): (SQLiteDatabase?) -> Cursor? {
    override fun invoke(p1: SQLiteDatabase?): Cursor? {
        return p1?.rawQuery(sql,null)
    }
}
