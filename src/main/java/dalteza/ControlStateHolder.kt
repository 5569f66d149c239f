/*
 * Wraps a single read-only Resultable value in an immutable holder.
 */
package dalteza

class ControlStateHolder(
    val state: Resultable
)
