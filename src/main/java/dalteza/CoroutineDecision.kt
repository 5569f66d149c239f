package dalteza

/**
 * Holds the marker a decision slot starts with until it is decided.
 */
internal object CoroutineDecision {
    /**
     * Initial state, operation is not decided yet.
     */
    val noDecision: Any = Symbol("NO_DECISION")
}
