/*
 * A string callback that ignores its argument and asks the presenter to show task options for the
 * current params. It passes onSuccess along with a failure callback that does nothing.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.view.Presenter.FormViewPresenterImpl

class TaskSubmitCallback(val presenter: FormViewPresenterImpl, val params: Params, val onSuccess: ((String?) -> Unit)?) : (String) -> Unit {
    override fun invoke(it: String) {
        // mActionTaskDefinitionRow and currentControlData must be non-null, or the !! throws. A
        // null from becomes an empty string.
        val taskSeq = params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
        val controlData = params.currentControlData!!
        val from = params.from
        presenter.showOptionsWithFlag(taskSeq, controlData, onSuccess, NoOpStringCallback, from ?: "", "", params.isRecuring)
    }

    object NoOpStringCallback : (String?) -> Unit {
        override fun invoke(it: String?) {
            // Ignores the value
        }
    }
}
