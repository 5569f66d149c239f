package dalteza

/**
 * Adds an arity value to ResultFunction; R appears only as output.
 */
interface ArityFunction<out R> : ResultFunction<R> {
	val arity: Int
}
