/*
 * Passes a result to the callback. Only when the task row's STOP_ON_BR_FAILURE is N does it go on
 * to the presenter's options for the current task sequence. Any other value, including a missing
 * key (which optString reads as an empty string), ends the flow after the callback.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import kotlin.jvm.internal.Lambda

class StopOnFailureCallback(
    private val callback: Function1<String?, Unit>?,
    private val params: Params,
    private val impl: FormViewPresenterImpl,
    private val onSuccess: Function1<String?, Unit>?
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        handleResult(p1 as String)
    }

    fun handleResult(it: String) {
        callback?.invoke(it)
        val taskDef = params.mActionTaskDefinitionRow ?: throw NullPointerException()
        if (taskDef.optString("STOP_ON_BR_FAILURE") == "N") {
            impl.showOptionsWithFlag(
                params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
                params.currentControlData!!,
                onSuccess,
                callback,
                params.from ?: "",
                "",
                params.isRecuring
            )
        }
    }
}
