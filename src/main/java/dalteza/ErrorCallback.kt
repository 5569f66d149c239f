package dalteza

/**
 * Routes every error string into the presenter under one fixed key.
 */
class ErrorCallback(private val mFormViewPresenter: FormViewPresenter) : Function1<String?, Unit> {
    /**
     * Stores [error] in the presenter under the "ERROR" key.
     * @param error value to store, empty when null
     */
    override fun invoke(error: String?) {
        mFormViewPresenter.putValue(error ?: "", "ERROR")
    }
}
