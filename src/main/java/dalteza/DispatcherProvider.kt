/*
 * Holds a replaceable EventLoop, DefaultParker unless reassigned, which getOrCreate returns.
 */
package dalteza

object DispatcherProvider {
    var dispatcher: EventLoop = DefaultParker

    fun getOrCreate(): EventLoop {
        return dispatcher
    }
}
