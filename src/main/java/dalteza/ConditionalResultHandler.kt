/*
 * Takes the Response2 list and marks the stored PicDetail list as deleted only when
 * Utils.isDeleteSuccess accepts it.
 */
package dalteza

import android.content.Context

import java.util.ArrayList

class ConditionalResultHandler constructor(val list:ArrayList<PicDetail>,ids:String,queryName:String,tableName:String,val context: Context) : (ArrayList<Response2>)  -> Unit{
    override fun invoke(p1: ArrayList<Response2>) {
       handleResult(p1)
    }

    fun handleResult(msgs:ArrayList<Response2>)
    {
        // On any other result nothing happens and the list is left as it is.
        if(Utils.isDeleteSuccess(msgs))
        {
            Utils.markImagesDeleted(context,list)
        }
    }

}
