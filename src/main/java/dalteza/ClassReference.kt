/*
 * Wraps a Java class as a reference without Kotlin reflection: reading members always throws, and
 * equality and hashing go through ArgumentChecks.classOf, so two references are equal when their
 * classOf results match.
 */
package dalteza

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.reflect.KCallable

internal class ClassReference(jClass: Class<*>) : ValueCallback2<Any>, JavaClassProvider {
    private val javaClass: Class<*> = jClass
    override fun getJavaClass(): Class<*> = javaClass
    override val members: Collection<KCallable<*>> get() = throw KotlinReflectionNotSupportedError()
    override fun equals(other: Any?): Boolean =
        other is ClassReference && ArgumentChecks.classOf(this) == ArgumentChecks.classOf(other)

    override fun hashCode(): Int =
        ArgumentChecks.classOf(this).hashCode()

    override fun toString(): String =
        "$javaClass (Kotlin reflection is not available)"
}
