package dalteza

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * The main dispatcher handed out when no factory could create one: every use fails with the
 * factory's cause and hint.
 */
class MissingMainCoroutineDispatcher(private val cause: Throwable?, private val errorHint: String? = null) :
    MainCoroutineDispatcher() {
    override val immediate: MainCoroutineDispatcher get() = this

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = missing()

    override fun dispatch(context: CoroutineContext, block: Runnable) = missing()

    private fun missing(): Nothing =
        throw IllegalStateException("Module with the Main dispatcher is missing" + (errorHint?.let { ". $it" } ?: ""), cause)

    override fun toString(): String = "Dispatchers.Main[missing${if (cause != null) ", cause=$cause" else ""}]"
}
