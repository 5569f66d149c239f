package dalteza

/** Counts the countdown buttons that CountdownButtonHelper found on screen. */
object ControlTracker {
    var buttonsFound = 0
        private set

    fun onButtonFound() {
        buttonsFound++
    }
}
