package dalteza

/**
 * The invoke operator lets an instance be called directly, as in f().
 */
interface b54<R> : c24<R> {
    /**
     * @return The result of the call.
     */
    operator fun invoke(): R
}
