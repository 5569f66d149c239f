package dalteza

/**
 * Event handler for form controls, fired with the event's source.
 */
interface ControlEventHandler : EventHandler {
    fun handleControl(source: EventSource)
}
