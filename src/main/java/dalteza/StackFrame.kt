/*
 * Models a chain of frames, each optionally linked to its caller frame.
 */
package dalteza

internal interface StackFrame {
    public val callerFrame: StackFrame?

    public fun getStackTraceElement(): StackTraceElement?
}
