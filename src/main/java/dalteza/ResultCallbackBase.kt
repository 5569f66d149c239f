package dalteza

/**
 * The callback type that SuspendResult nests; it declares no members.
 */
interface ResultCallbackBase
