/*
 * Three-argument function interface whose apply returns an R.
 */
package dalteza

interface TriFunction<in P1, in P2, in P3, out R> : Function<R> {
    fun apply(param1: P1, param2: P2, param3: P3): R
}
