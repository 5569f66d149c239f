/*
 * Lists four run states: none, started, paused and stopped.
 */
package dalteza

enum class RunState { NONE, START, PAUSE, STOP }
