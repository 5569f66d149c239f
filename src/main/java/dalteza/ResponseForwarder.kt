/*
 * Logs a fixed debug line, then passes the response list unchanged to retrofitTask.
 */
package dalteza

import dataon.decimal.Utility.Logger

class ResponseForwarder constructor(val retrofitTask : ((ArrayList<Response2>) -> Unit)) : (ArrayList<Response2>) ->Unit{
    override fun invoke(p1: ArrayList<Response2>) {
       forwardResponses(p1)
    }

    fun forwardResponses(msg:ArrayList<Response2>)
    {
        // The text is constant, so the list contents are not logged.
        Logger.logDebug("responses","responses")
        retrofitTask.invoke(msg)
    }
}
