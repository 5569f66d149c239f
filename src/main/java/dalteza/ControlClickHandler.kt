package dalteza

/** No-op callback passed for each control group entry when the form is drawn. */
object ControlClickHandler : (String?) -> Unit {
    /**
     * Click results are passed to handle, which ignores them.
     */
    override fun invoke(clickResult: String?) {
        handle(clickResult)
    }

    fun handle(clickResult: String?) {
    }
}
