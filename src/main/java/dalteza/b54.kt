package dalteza

/**
 * The invoke operator lets an instance be called directly, as in f().
 */
interface b54<R> : Function<R> {
    /**
     * @return The result of the call.
     */
    operator fun invoke(): R
}
