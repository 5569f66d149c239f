/*
 * Makes a fresh exception of the same class as a given one, either by the exception's own
 * createCopy or by a public constructor that takes a message, a cause or nothing. The mapper for
 * each class is found once and cached under a read-write lock. Classes whose instance field count
 * differs from Throwable's are marked as not copyable. Any failure along the way gives null, not a
 * thrown error.
 */
package dalteza

import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object ExceptionRecovery {
    /**
     * Counts the instance fields of Throwable and Object together, or gives -1 if counting fails,
     * so it can never match the 0 that a failed count of a subclass gives.
     */
    val throwableBaseFieldCount = countFieldsSafely(Throwable::class.java, -1)
    val cacheLock = ReentrantReadWriteLock()
    /**
     * Keys are held weakly, so an entry can go once its class is otherwise unreachable; a stored
     * mapper that returns null marks a class as not copyable.
     */
    val constructorCache = WeakHashMap<Class<out Throwable>, ((Throwable) -> Throwable?)>()


    fun <E : Throwable> unwrapException(exception: E): E? {
        if (exception is CopyableThrowable<*>) {
            return kotlin.runCatching {
                exception.createCopy() as E
            }.getOrNull()
        }

        cacheLock.read { constructorCache[exception::class.java] }?.let { cached ->
            return cached(exception) as? E
        }

        // Exception classes that declare extra instance fields are not copied
        if (throwableBaseFieldCount != countFieldsSafely(exception::class.java, 0)) {
            return null.also {
                cacheLock.write { constructorCache[exception::class.java] = NullCauseMapper }
            }
        }

        // Constructors with the most parameters come first, so (String, Throwable) wins over
        // one-argument and no-argument ones, and the first constructor that maps is used.
        val cause =
            exception.javaClass.constructors
                .sortedByDescending { it.parameterTypes.size }
                .firstNotNullOfOrNull { constructorToMapper(it) }

        cacheLock.write {
            constructorCache[exception::class.java] = cause ?: NullCauseMapperFallback
        }

        return cause?.invoke(exception) as? E
    }

    fun countFieldsSafely(c: Class<*>, i: Int): Int {
        return kotlin.runCatching {
            c.countFieldsInHierarchy()
        }.getOrDefault(i)
    }

    public fun Class<*>.countFieldsInHierarchy(counter: Int = 0): Int {
        var counter = counter
        var c: Class<*>? = this
        while (c != null) {
            // For example, a subclass adding one instance field counts Throwable's fields plus
            // one, which no longer equals the base count.
            counter += c.declaredFields.count { field ->
                !Modifier.isStatic(field.modifiers)
            }
            c = c.superclass
        }
        return counter
    }

    fun constructorToMapper(ctor: Constructor<*>): ((Throwable) -> Throwable?)? =
        when (ctor.parameterTypes.size) {
            0 -> NoArgFactory(ctor)
            1 -> when (ctor.parameterTypes[0]) {
                Throwable::class.java -> CauseFactory(ctor)
                String::class.java -> MessageFactory(ctor)
                else -> null
            }

            2 -> if (ctor.parameterTypes[0] == String::class.java &&
                ctor.parameterTypes[1] == Throwable::class.java
            ) {
                CauseAndMessageFactory(ctor)
            } else {
                null
            }

            else -> null
        }

    private object NullCauseMapper : (Throwable) -> Throwable? {
        override fun invoke(@Suppress("UNUSED_PARAMETER") it: Throwable): Throwable? = null
    }

    private object NullCauseMapperFallback : (Throwable) -> Throwable? {
        override fun invoke(@Suppress("UNUSED_PARAMETER") it: Throwable): Throwable? = null
    }

    /**
     * initCause throws if a cause is already set; runCatching then turns that into null.
     */
    private class NoArgFactory(private val ctor: Constructor<*>) : (Throwable) -> Throwable? {
        override fun invoke(e: Throwable): Throwable? = kotlin.runCatching {
            (ctor.newInstance() as Throwable).also { it.initCause(e) }
        }.getOrNull()
    }

    private class CauseFactory(private val ctor: Constructor<*>) : (Throwable) -> Throwable? {
        override fun invoke(e: Throwable): Throwable? = kotlin.runCatching {
            ctor.newInstance(e) as Throwable
        }.getOrNull()
    }

    /**
     * A null message is passed through as it is.
     */
    private class MessageFactory(private val ctor: Constructor<*>) : (Throwable) -> Throwable? {
        override fun invoke(e: Throwable): Throwable? = kotlin.runCatching {
            (ctor.newInstance(e.message) as Throwable).also { it.initCause(e) }
        }.getOrNull()
    }

    private class CauseAndMessageFactory(private val ctor: Constructor<*>) :
        (Throwable) -> Throwable? {
        override fun invoke(e: Throwable): Throwable? = kotlin.runCatching {
            ctor.newInstance(e.message, e) as Throwable
        }.getOrNull()
    }
}
