// Stand-in for the Roadzen live streaming SDK (io.roadzen.rzlivestreaming), which no registry
// serves; only the members LiveStreamManager calls. No streaming service can be reached here: the
// session ends at once and hands back the snapshots taken in it, which the SDK keeps in a folder
// of the case (files/rzlivestreaming/<case id>, where the device's camera writes them).
package io.roadzen.rzlivestreaming

import android.content.Context
import java.io.File

/** Events of a live stream session; the app handles none of them. */
interface LiveStreamingCallbacks

/** What a session hands back: the paths of the images taken during it, if any. */
class LiveStreamResult(val imagePaths: List<String>?)

class LiveStreamLauncher private constructor(private val context: Context) {
    private var caseId: String? = null
    private var authToken: String? = null
    private var roomUrl: String? = null
    private var callbacks: LiveStreamingCallbacks? = null

    fun caseID(caseId: String): LiveStreamLauncher = apply { this.caseId = caseId }

    fun authToken(authToken: String): LiveStreamLauncher = apply { this.authToken = authToken }

    fun roomUrl(roomUrl: String): LiveStreamLauncher = apply { this.roomUrl = roomUrl }

    fun addCallback(callbacks: LiveStreamingCallbacks): LiveStreamLauncher = apply { this.callbacks = callbacks }

    fun connectSocket(onResult: (LiveStreamResult) -> Unit) {
        val snapshots = File(context.filesDir, "rzlivestreaming/$caseId").listFiles()?.map { it.path }?.sorted()
        onResult(LiveStreamResult(snapshots?.ifEmpty { null }))
    }

    companion object {
        @JvmStatic
        fun withContext(context: Context): LiveStreamLauncher = LiveStreamLauncher(context)
    }
}
