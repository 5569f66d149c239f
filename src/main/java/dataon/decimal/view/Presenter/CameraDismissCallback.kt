/*
 * Refreshes the presenter's form view each time it is invoked.
 */
package dataon.decimal.view.Presenter

class CameraDismissCallback(private val presenter: FormViewPresenterImpl) : () -> Unit {
    override fun invoke() {
        this.presenter.formView.refreshForm()
    }
}
