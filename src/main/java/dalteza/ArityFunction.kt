package dalteza

/**
 * The library's FunctionBase: a function with its arity; R appears only as output.
 */
interface ArityFunction<out R> : kotlin.jvm.internal.FunctionBase<R> {
	override val arity: Int
}
