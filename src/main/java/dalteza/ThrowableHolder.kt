/*
 * A CoroutineJob that also exposes a Throwable it carries.
 */
package dalteza

interface ThrowableHolder : CoroutineJob {
    val throwable: Throwable
}
