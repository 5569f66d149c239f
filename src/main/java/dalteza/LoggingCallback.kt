/*
 * Callback wrapper that logs each message, passes it to retrofitTask, then hides the progress
 * indicator.
 */
package dalteza

import dataon.decimal.Utility.Logger

/**
 * Forwards each message to retrofitTask, then calls AppUtils.hideProgress.
 */
class LoggingCallback constructor(val retrofitTask : ((String) -> Unit)) : (String) -> Unit
{
    override fun invoke(msg: String) {
        sendMessage(msg)
    }

    fun sendMessage(msg:String)
     {
         Logger.logInfo("aua call",msg)
         retrofitTask.invoke(msg)
         // Runs only after retrofitTask returns.
         AppUtils.hideProgress()
     }
}
