/*
 * A Runnable that, when run, asks the presenter to show task options for the current params.
 * Unlike TaskSubmitCallback, it forwards the caller's own onFailure instead of a no-op.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.view.Presenter.FormViewPresenterImpl

class TaskSubmitRunnable : Runnable {
    val presenter: FormViewPresenterImpl
    val params: Params
    val onSuccess: ((String?) -> Unit)?
    val onFailure: ((String?) -> Unit)?

    constructor(presenter: FormViewPresenterImpl, params: Params, onSuccess: ((String?) -> Unit)?, onFailure: ((String?) -> Unit)?) {
        this.presenter = presenter
        this.params = params
        this.onSuccess = onSuccess
        this.onFailure = onFailure
    }

    override fun run() {
        // TASK_SEQ is read with optInt. mActionTaskDefinitionRow and currentControlData must be
        // non-null, or the !! throws. A null from is passed on as an empty string.
        val taskSeq = params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
        val controlData = params.currentControlData!!
        val from = params.from
        presenter.showOptionsWithFlag(taskSeq, controlData, onSuccess, onFailure, from ?: "", "", params.isRecuring)
    }
}
