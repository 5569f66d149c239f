package dalteza

import android.database.Cursor

/**
 * Always returns a list type; a null cursor is passed straight to readImageFiles.
 */
object CursorToRecordsFunction : (Cursor?) -> ArrayList<PicDetail>{
    override fun invoke(p1: Cursor?): ArrayList<PicDetail> {
        return Utils.readImageFiles(p1)
    }
}
