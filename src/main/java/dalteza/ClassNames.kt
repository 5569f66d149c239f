package dalteza

/** The class and address names that the coroutine copies print, and their debug switch. */
object ClassNames {
    @JvmField
    val DEBUG: Boolean = System.getProperty("kotlinx.coroutines.debug") == "on"

    @JvmStatic
    fun classSimpleName(value: Any): String = value::class.java.simpleName

    @JvmStatic
    fun hexAddress(value: Any): String = Integer.toHexString(System.identityHashCode(value))
}
