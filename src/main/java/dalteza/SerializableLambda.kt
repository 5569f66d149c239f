/*
 * Abstract Serializable lambda base that fixes its arity at construction and renders itself
 * through Kotlin's reflection lambda formatter.
 */
package dalteza

import kotlin.jvm.internal.Reflection as ReflectionUtils
import java.io.Serializable

public abstract class SerializableLambda<R> : ArityFunction<R>, Serializable {

    public constructor(arity: Int) : super() {
        this.arity = arity
    }

    final override val arity: Int

    override fun toString(): String {
        val reflectionClass = ReflectionUtils.renderLambdaToString(this)
        return reflectionClass
    }
}
