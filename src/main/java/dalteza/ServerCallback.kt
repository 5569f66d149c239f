package dalteza

/** The result callback ControlValidator hands on: called with the action's result text, or null. */
typealias ServerCallback = (String?) -> Unit
