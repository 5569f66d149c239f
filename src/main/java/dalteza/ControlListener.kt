/*
 * Listener contract with separate show and hide callbacks.
 */
package dalteza

interface ControlListener {
    fun onShow()
    fun onHide()
}
