package dalteza

/** Counts the control actions that have ended, whichever way they ended (ControlValidator2). */
object ActionCompletion {
    var completed = 0
        private set

    fun notifyCompleted() {
        completed++
    }
}
