/*
 * Holds whether JVM assertions are enabled for this object's class.
 */
package dalteza

object AssertionFlags {
    @JvmField
    val enabled: Boolean = this.javaClass.desiredAssertionStatus()
}
