package dalteza

/** No-op callback passed with each on-create action of a form. */
object CreateActionHandler : (String?) -> Unit {
    /**
     * Results of on-create actions are passed to handle, which ignores them.
     */
    override fun invoke(actionResult: String?) {
        handle(actionResult)
    }

    fun handle(actionResult: String?) {
    }
}
