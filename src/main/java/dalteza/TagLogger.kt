/*
 * Logs each given string at debug level under Utils.TAG.
 */
package dalteza

import dataon.decimal.Utility.Logger

object TagLogger :(String) ->Unit
{
    override fun invoke(p1: String)
    {
        logMessage(p1)
    }

    fun logMessage(p1: String)
    {
        Logger.logDebug(Utils.TAG, p1)
    }

}
