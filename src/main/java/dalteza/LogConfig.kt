package dalteza

/**
 * The tag that the app's logs carry: the simple name of the class that asks for it.
 */
object LogConfig {
    @JvmStatic
    fun getTag(): String =
        Throwable().stackTrace.getOrNull(1)?.className?.substringAfterLast('.') ?: "LogConfig"
}
