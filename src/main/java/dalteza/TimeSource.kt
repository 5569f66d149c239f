/*
 * Abstract clock whose subclasses return a reading in nanoseconds.
 */
package dalteza

abstract class TimeSource  {
    abstract fun readNanos(): Long
}
