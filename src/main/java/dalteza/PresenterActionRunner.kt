/*
 * When invoked, hands params, the presenter itself and both callbacks to the presenter's
 * setPendingLocationTask.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import kotlin.jvm.internal.Lambda

class PresenterActionRunner(
    private val params: Params,
    private val impl: FormViewPresenterImpl,
    private val callback: Function1<String?, Unit>?,
    private val onSuccess: Function1<String?, Unit>?
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit {
        impl.setPendingLocationTask(params, impl, callback, onSuccess)
    }
}
