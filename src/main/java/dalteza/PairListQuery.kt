/*
 * Maps a cursor to string pairs from column1 and column2 using Utils.readLatLngPairs.
 */
package dalteza

import android.database.Cursor

import java.util.ArrayList

class PairListQuery (val column1:String , val column2:String) : (Cursor?) -> ArrayList<Pair<String,String>>? {
    override fun invoke(p1: Cursor?): ArrayList<Pair<String, String>>? {
       return Utils.readLatLngPairs(p1,column1,column2)
    }
}
