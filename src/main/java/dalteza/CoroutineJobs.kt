/*
 * Throws the job's cancellation exception when the context holds an inactive job.
 */
package dalteza

import kotlin.coroutines.CoroutineContext

public fun CoroutineContext.checkCompletion(): Unit {
    val job = get(CoroutineJob.Key)
    if (job != null && !job.isActive) throw job.getCancellationException()
}
