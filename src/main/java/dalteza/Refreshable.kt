/*
 * Declares one operation, refresh, for types that can be refreshed.
 */
package dalteza

interface Refreshable {
    fun refresh()
}
