/*
 * Opens a cursor over one column of a table, with both names placed straight into the SQL text.
 */
package dalteza

import android.database.Cursor

import io.requery.android.database.sqlite.SQLiteDatabase

class SelectColumnQuery constructor(val column:String,val tableName:String) : (SQLiteDatabase?) -> Cursor? {
    override fun invoke(p1: SQLiteDatabase?): Cursor? {
        return p1?.rawQuery("SELECT $column from $tableName", null)
    }
}
