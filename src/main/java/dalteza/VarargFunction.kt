/*
 * Declares a callable that takes any number of arguments and returns R.
 */
package dalteza

interface VarargFunction<R> {
        operator fun invoke(vararg args: Any): R
    }
