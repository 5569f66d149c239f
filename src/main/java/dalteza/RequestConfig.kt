package dalteza

/**
 * Which transport RequestDispatcher uses.
 */
object RequestConfig {
    const val VOLLEY = "volley"
    val requestKey: String = VOLLEY
}
