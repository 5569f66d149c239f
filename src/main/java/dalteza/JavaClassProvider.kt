/*
 * Exposes the Java Class behind a Kotlin declaration container.
 */
package dalteza

internal interface JavaClassProvider : kotlin.reflect.KDeclarationContainer {
    fun getJavaClass(): Class<*>
}
