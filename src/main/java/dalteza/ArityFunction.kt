package dalteza

/**
 * Adds an arity value to Function; R appears only as output.
 */
interface ArityFunction<out R> : Function<R> {
	val arity: Int
}
