package dalteza

/**
 * Marker type parameterized by [T].
 */
interface ValueCallback2<T> : Marker2
