/*
 * Single-method interface, usable as a lambda, that maps a P1 input to an R result.
 */
package dalteza

fun interface Transformer<in P1, out R> : Function<R> {
    fun transform(input: P1): R
}
