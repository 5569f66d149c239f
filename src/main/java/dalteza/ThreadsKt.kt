/*
 * Builds a Thread that runs block, applies the optional settings, and starts it unless start is
 * false.
 */
package dalteza

import kotlin.jvm.functions.Function0 as NoArgFunction

fun startThread(start: Boolean = true, isDaemon: Boolean = false,
                contextClassLoader: ClassLoader?= null, name: String? = null,
                priority: Int = -1, block: NoArgFunction<Unit>
): Thread {
    val threadIns = object : Thread(){
        override fun run() {
            block.invoke()
        }
    }
    threadIns.apply {
        if (isDaemon)
            this.isDaemon = true
        // Only a positive priority is applied, so the default -1 keeps the priority the new thread
        // inherits.
        if (priority > 0)
            this.priority = priority
        name?.also { this.name = it }
        contextClassLoader?.also { this.contextClassLoader = it }
        // All settings are applied before start, since the daemon flag cannot be changed on a
        // thread that has already started.
        if (start)
            threadIns.start()
    }
    return threadIns
}
