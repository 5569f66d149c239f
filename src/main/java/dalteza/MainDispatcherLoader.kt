/*
 * Chooses the main coroutine dispatcher once, when the companion initializes. It loads the
 * MainDispatcherFactory services and asks the one with the highest loadPriority to create the
 * dispatcher. It falls back to MissingMainDispatcher.
 */
package dalteza

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory

class MainDispatcherLoader {
    fun loadMainDispatcher(): MainCoroutineDispatcher {
        return try {
            val clz = MainDispatcherFactory::class.java
            val factories = FastServiceLoader.load(clz, clz.classLoader)
            // If no factories are found, maxBy yields null, so the fallback without a cause is
            // used.
            factories.maxBy { it.loadPriority }?.tryCreateDispatcher(factories)
                ?: MissingMainDispatcher(null)
        } catch (e: Throwable) {
            // Service loader can throw an exception as well
            MissingMainDispatcher(e)
        }
    }

    companion object {
        @JvmField
        val mainDispatcher: MainCoroutineDispatcher = MainDispatcherLoader().loadMainDispatcher()
    }
}
