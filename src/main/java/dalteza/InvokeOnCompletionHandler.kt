/*
 * Turns a plain completion lambda into a node of the given job; invoke passes the cause, null or a
 * throwable, straight to it.
 */
package dalteza

internal class InvokeOnCompletionHandler(job: CoroutineJob, val handler: (Throwable?) -> Unit) : JobNode<CoroutineJob>(job) {

    override fun invoke(cause: Throwable?) {
        handler(cause)
    }

    override fun toString() = "InvokeOnCompletion[${ClassNames.classSimpleName(this)}@${ClassNames.hexAddress(this)}]"
}
