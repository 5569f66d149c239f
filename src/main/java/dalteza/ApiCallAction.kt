/*
 * Refreshes object data and images through APIV2, passes null to the callback, then asks the
 * presenter to show the options for the current task sequence.
 */
package dalteza

import dataon.decimal.Api.APIV2
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import kotlin.jvm.internal.Lambda

class ApiCallAction(
    private val params: Params,
    private val callback: Function1<String?, Unit>?,
    private val impl: FormViewPresenterImpl,
    private val onSuccess: Function1<String?, Unit>?
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit {
        // NoOpAction is passed so nothing follows the fetch. The !! calls below throw if the task
        // row or the control data is null.
        APIV2.fetchAofObjectData(params.activity ?: throw NullPointerException(), NoOpAction)
        APIV2.reloadImages(params.activity ?: throw NullPointerException())
        callback?.invoke(null)
        impl.showOptionsWithFlag(
            params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
            params.currentControlData!!,
            callback,
            onSuccess,
            params.from ?: "",
            "",
            params.isRecuring
        )
    }
}
