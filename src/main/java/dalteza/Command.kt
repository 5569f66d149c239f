package dalteza

/**
 * What CallServer does with one server answer, run off the main thread.
 */
interface Command {
    fun execute()
}
