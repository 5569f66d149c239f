/*
 * Sends an uncaught coroutine exception to each CoroutineExceptionHandler found by ServiceLoader,
 * then to the current thread's uncaught-exception handler. If a handler throws, its failure is
 * combined with the original and sent to the thread handler right away. The loop then goes on, so
 * the thread handler can be called more than once.
 */
package dalteza

import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

public fun handleUncaughtCoroutineException(context: CoroutineContext, exception: Throwable) {
    // use additional extension handlers
    for (handler in exceptionHandlers) {
        try {
            handler.handleException(context, exception)
        } catch (t: Throwable) {
            // Use thread's handler if custom handler failed to handle exception
            val currentThread = Thread.currentThread()
            currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, CoroutineExceptions.combineExceptions(exception, t))
        }
    }
    // use thread's handler
    val currentThread = Thread.currentThread()
    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, exception)
}

/**
 * Loaded once, with the handler interface's own class loader. An empty list leaves only the thread
 * handler call.
 */
val exceptionHandlers: List<CoroutineExceptionHandler> =
    ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader).toList()
