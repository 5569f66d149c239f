/*
 * Forwards a String result to the relogin view as status code 4. Any other argument type throws
 * when it is cast.
 */
package dalteza

import kotlin.jvm.internal.Lambda

class SendStatusAction(
    private val reloginView: ReloginView
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        sendStatus(p1 as String)
    }

    fun sendStatus(it: String) {
        reloginView.handleStatusCode(4, it)
    }
}
