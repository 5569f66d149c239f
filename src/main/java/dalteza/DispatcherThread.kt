/*
 * Creates a named daemon thread that keeps a reference to its coroutine dispatcher.
 */
package dalteza

import kotlinx.coroutines.ExecutorCoroutineDispatcher as ThreadDispatcher

class DispatcherThread(@JvmField val dispatcher: ThreadDispatcher, target: Runnable, name: String) : Thread(target, name){
    init {
        isDaemon = true
    }
}
