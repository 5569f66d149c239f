/*
 * Two-value switch between ENABLED and NONE, with no other states.
 */
package dalteza

enum class EnableState {
    ENABLED, NONE
}
