package dalteza

/**
 * No-op probes: each one returns or ignores the given continuation.
 */

internal fun <T> probeCreated(completion: Dispatcher<T>): Dispatcher<T> = completion

/**
 * The bodies are empty, so callers need no guard before calling these.
 */
internal fun probeResumed(frame: Dispatcher<*>) {}

internal fun probeSuspended(frame: Dispatcher<*>) {}
