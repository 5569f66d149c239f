/*
 * Wraps an exception as Result.Failure and rethrows it on check.
 */
package dalteza

public fun failure(exception: Throwable): Any = Result.Failure(exception)

public fun throwOnFailure(value: Any?) {
    if (value is Result.Failure) throw value.exception
}
