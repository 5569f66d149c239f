/*
 * Lists three named states with no attached data or behaviour.
 */
package dalteza

enum class CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
