/*
 * Wraps DbMiddleware.readObjectRows as a function object that turns a cursor into a JSON array.
 */
package dataon.decimal.dataBase

import android.database.Cursor
import org.json.JSONArray

object CursorToJsonArrayMapper : (Cursor?) -> JSONArray {
    override fun invoke(cursor: Cursor?): JSONArray {
        return DbMiddleware.readObjectRows(cursor)
    }
}
