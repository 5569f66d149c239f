/*
 * Nests a callback interface inside a VarargFunction subtype.
 */
package dalteza

interface SuspendResult<R> : VarargFunction<R> {

    interface SuspendResultCallback : ResultCallbackBase
}
