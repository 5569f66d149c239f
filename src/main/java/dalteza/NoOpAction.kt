/*
 * A zero-argument function that does nothing, passed where a callback is required but no follow-up
 * is wanted.
 */
package dalteza

import kotlin.jvm.internal.Lambda

object NoOpAction : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {}
}
