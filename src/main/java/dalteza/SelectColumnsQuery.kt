/*
 * Opens a cursor over column1 then column2 of a table; a null database gives null.
 */
package dalteza

import android.database.Cursor

import io.requery.android.database.sqlite.SQLiteDatabase

class SelectColumnsQuery constructor(val column1: String,val column2:String,val tableName:String) : (SQLiteDatabase?) -> Cursor? {
    override fun invoke(p1: SQLiteDatabase?): Cursor? {
        return p1?.rawQuery("SELECT $column1,$column2 from $tableName", null)
    }
}
