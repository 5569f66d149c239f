package dalteza

import android.database.Cursor

/**
 * Always returns a list type; a null cursor is passed straight to readFileList.
 */
object CursorToRecordsFunction : (Cursor?) -> ArrayList<PicDetail>{
    override fun invoke(p1: Cursor?): ArrayList<PicDetail> {
        return Utils.readFileList(p1)
    }
}
