/*
 * Connects a live-stream launcher to LibraryRouter. initialize reads the activity, case id, auth
 * token and room URL from a map, builds the launcher and reports to the router. connectStream then
 * configures the launcher with those values and opens the socket. initialize must run first,
 * because connectStream reads lateinit fields that throw until they are set. Only results with at
 * least one image path are forwarded, with the paths under KEY_IMAGE_PATH and message type 1.
 */
package dalteza

import androidx.appcompat.app.AppCompatActivity

import io.roadzen.rzlivestreaming.LiveStreamLauncher
import io.roadzen.rzlivestreaming.LiveStreamingCallbacks

import java.util.HashMap

internal class LiveStreamManager(sdkMessenger : LibraryRouter) : LiveStreamingCallbacks {

    private val messageType = 1
    lateinit var caseId: String
    lateinit var authToken: String
    lateinit var roomURL: String
    lateinit var liveStreamLauncher : LiveStreamLauncher
    lateinit var activity: AppCompatActivity

    /**
     * Each value is cast from the map directly, so a missing key or a value of the wrong type
     * throws a cast exception.
     */
    fun initialize(initDataMap: HashMap<String, Any>){
        activity = initDataMap["ACTIVITY"] as AppCompatActivity
         caseId = initDataMap["CASE_ID"] as String
         authToken = initDataMap["KEY_AUTH_TOKEN"] as String
        roomURL = initDataMap["KEY_ROOM_URL"] as String
        liveStreamLauncher = LiveStreamLauncher.withContext(activity)
        LibraryRouter.instance.onDataTransaction(messageType, 1)
    }
    fun connectStream() {
        liveStreamLauncher
            .caseID(caseId)
            .authToken(authToken)
            .roomUrl(roomURL)
            .addCallback(this)
            .connectSocket { liveStreamResult ->
                if(liveStreamResult.imagePaths != null && liveStreamResult.imagePaths?.size!! > 0){
                    val mapData = HashMap<String, Any>()
                    mapData["KEY_IMAGE_PATH"] = liveStreamResult.imagePaths!!
                    LibraryRouter.instance.onResponse(messageType, 0, mapData)
                }


            }
    }
}
