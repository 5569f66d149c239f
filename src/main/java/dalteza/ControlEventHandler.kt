/*
 * Extends CoroutineJob with one handleControl entry point taking a JobParent.
 */
package dalteza

interface ControlEventHandler : CoroutineJob {
    fun handleControl(source: JobParent)
}
