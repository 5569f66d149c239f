/*
 * Maps a cursor to a list of the named column's values using Utils.readColumnValues.
 */
package dalteza

import android.database.Cursor

import java.util.ArrayList

class StringListQuery constructor(val column:String) : (Cursor?) -> ArrayList<String>? {
    override fun invoke(p1: Cursor?): ArrayList<String>? {
       return Utils.readColumnValues(p1,column)
    }

}
