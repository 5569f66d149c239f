// Stand-in for the Roadzen camera SDK (io.roadzen.rzcameraandroid), which no registry serves: the
// capture resolutions CameraLauncher2 picks from.
package io.roadzen.rzcameraandroid.util

enum class Resolution { R720x480, R1280x720, R1920x1080, R2560x1440, R3840x2160, MAX, MIN }
