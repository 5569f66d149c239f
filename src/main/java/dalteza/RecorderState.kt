package dalteza

/**
 * States of the audio recorder in AudioRecorderFragment, as RunState is for its player.
 */
enum class RecorderState { NONE, START, PAUSE, STOP }
