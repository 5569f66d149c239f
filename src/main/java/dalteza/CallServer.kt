/*
 * Turns each tagged network reply into a command and reports the combined outcome to one callback.
 * Subclasses send the requests and fill map with one entry per tag. onCompleted removes the entry
 * for the arriving tag, and getCommand picks a command from the HTTP status and, for 400, from the
 * JSON status field. Successful results collect in responseList and are handed over only once map
 * is empty. In most branches mCallback is set to null after a result or failure is delivered, so
 * later replies find no listener, and commandMutex lets one reply be handled at a time.
 */
package dalteza

import android.content.Context
import com.dalnelix.pwc.activity.DialogActivity
import com.dalnelix.pwc.model.NetResponse
import com.dalnelix.pwc.model.Record
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import java.util.function.Consumer

abstract class CallServer(val mContext: Context, var mCallback: ResponseCallback3<ArrayList<Response2>>?) : NetworkCallback<NetResponse,String,String>{

    companion object{
        val TAG: String = CallServer::class.java.simpleName!!
    }

    /**
     * Returns the command for one reply, or null when a 400 reply on an AUTH or REGISTERAPP
     * request has only been reported as a failure. Unknown 400 statuses throw Exception with the
     * message, which may be null, and other HTTP codes throw RuntimeException; onCompleted catches
     * both and reports them. requestList is expected to be non-empty, since requests[0] decides
     * the request type.
     */
    @Throws(Exception::class)
    private fun getCommand(response: NetResponse, commandRequest: CommandRequest): Command? {
        val requests = requestList
        val command : Command? = when(response.statusCode){
            200 ->{
                SuccessCommand(commandRequest).also {
                    it.addCallback(object : Consumer<ArrayList<Response2>> {
                        override fun accept(t: ArrayList<Response2>) {
                            responseList.addAll(t)
                            // Delivery waits for every tag: with A and B pending, A's success only
                            // grows responseList because B is still in map; B's reply empties map
                            // and the whole list goes out on the main thread.
                            if(map.isEmpty()) {
                                GlobalScope.launch(Dispatchers.Main){
                                    mCallback?.onResponse(responseList)
                                    mCallback = null
                                }
                            }
                        }

                    })

                }
            }
            400 -> {
                Logger2.log(TAG,response.data)
                val obj = JSONObject(response.data)
                val status = obj.optString("status")
                // An empty message becomes null so each branch can supply its own default text.
                val message = obj.optString("message").takeIf { it.isNotEmpty() }
                when(status){
                    "622", "628", "402", "528" -> {
                        // Only the first request's type decides the branch; for AUTH the failure
                        // is reported but no command is returned, so the 400 branch yields null.
                        if(requests[0].requestType != "AUTH"){
                            GlobalScope.launch(Dispatchers.Main){
                                mCallback?.onFailure(message ?: "INVALID SESSION")
                                mCallback = null
                            }
                            return FailureCommand(commandRequest)
                        }else{
                            GlobalScope.launch(Dispatchers.Main){
                                mCallback?.onFailure(message ?: "Authentication failed")
                                mCallback = null
                            }

                        }
                    }
                    "627", "401" ->{
                        if(requests[0].requestType != "REGISTERAPP"){
                            // Allows one retry: the replacement CallServerImpl gets the same
                            // callback with autoRegisterCallOnFailure turned off, so a second 627
                            // or 401 reply fails instead of retrying again.
                            if(autoRegisterCallOnFailure){
                                val e1: () -> Unit = {
                                    CallServerImpl(mContext,mCallback).run {
                                        this.autoRegisterCallOnFailure = false
                                        callServer(requests)
                                    }

                                }
                                // The lambda is only built here and passed to RetryCommand
                                // together with the request.
                                return RetryCommand(commandRequest, e1)
                            }else {
                                GlobalScope.launch(Dispatchers.Main) {
                                    mCallback?.onFailure(message ?: "INVALID SESSION")
                                    mCallback = null
                                }
                                return FailureCommand(commandRequest)
                            }
                        }else{
                            GlobalScope.launch(Dispatchers.Main){
                                mCallback?.onFailure(message ?: "Device registration is failed")
                                mCallback = null
                            }
                        }
                    }

                    "621" -> {
                        var launcher = DialogActivity.launcher
                        // The launcher's callback is cleared before the new one is set. Unlike the
                        // other branches, this callback does not null mCallback, and it casts the
                        // dialog's result to ArrayList<Response2>.
                        launcher.setCallback(null)
                        val dialogCallback = object : DialogCallback{
                            override fun onResponse(any: Any) {
                                mCallback?.onResponse(any as ArrayList<Response2>)
                                Logger2.log("Tag", any.toString())
                            }

                            override fun onFailure(message: String) {
                                mCallback?.onFailure(message)
                                Logger2.log("Tag", message+ requests)
                            }

                        }
                        launcher.setCallback(dialogCallback)
                        val r = requests[0]
                    // Only the first request is handed to the dialog command.
                    return DialogCommand(commandRequest,r)

                }

                    "625" -> {
                        // No server data is used: a LOGOUT response with one record holding status
                        // SUCCESS is built locally and delivered as the result.
                        GlobalScope.launch(Dispatchers.Main){
                            val c1 = Response2("LOGOUT")
                            val record = Record()
                            val array = JSONArray()
                            val obj2 = JSONObject()
                            obj2.put("status","SUCCESS")
                            obj2.put("message","Logout successfully")
                            array.put(obj2)
                            record.data = array
                            c1.setRecords(arrayListOf(record))
                            mCallback?.onResponse(arrayListOf(c1))
                            mCallback = null
                        }
                        return LogoutCommand(commandRequest)
                    }
                    else ->{
                       throw Exception(message)
                    }

                }
                // Reached only after the AUTH or REGISTERAPP failure branches, which report
                // without returning a command.
                null


            }
            else -> throw RuntimeException("Unexpected response from server.")
        }
        return command
    }
    /**
     * Taken when the object is built; each handled reply logs the milliseconds elapsed since then.
     */
    val startTimeMillis : Long = System.currentTimeMillis()

    val mPwcUtil = AppContainer.getInstance(mContext)
    /**
     * Pending requests keyed by tag; entries are removed as replies arrive and cleared on an I/O
     * error.
     */
    val map = HashMap<String, ServiceRequest2>()
    /**
     * Turned off in the retry copy so a 627 or 401 reply is retried at most once.
     */
    var autoRegisterCallOnFailure = true

    abstract fun callServer(requests: ArrayList<RequestItem>)
    abstract val requestList: ArrayList<RequestItem>
    val responseList = ArrayList<Response2>()
    /**
     * Guards the remove-and-execute step so replies arriving together are handled one after
     * another.
     */
    private val commandMutex = Mutex()

     override fun onCompleted(netResponse: NetResponse, tag: String){
         GlobalScope.launch(Dispatchers.Main) {
             // An empty body fails the whole call without touching map.
             if(!TextUtils2.isEmpty(netResponse.data)) {
                 commandMutex.withLock {
                 val k = map.remove(tag)
                 if (k != null) {
                     // Command building and execution run on GlobalScope's default dispatcher;
                     // awaiting inside withLock keeps the lock until the command finishes.
                     val k1 = GlobalScope.async {
                         try {
                             val m1 = NetCommandRequest(mContext, netResponse, k)
                             val g1 = getCommand(netResponse,m1)
                             g1?.execute()
                             Logger2.log(TAG, "$k will be executed with command $g1")
                             Logger2.log(TAG, "async end")
                         } catch (e: Exception) {
                             Logger2.log(TAG, e.message, e)
                             // Errors from getCommand or execute, including the thrown 400 and
                             // unexpected-status exceptions, reach mCallback on the main thread,
                             // with an empty string when there is no message.
                             GlobalScope.launch(Dispatchers.Main) {
                                 mCallback?.onFailure(e.message ?: "")
                                 mCallback = null
                             }
                         }
                         Logger2.log("Time in $tag", (System.currentTimeMillis() - startTimeMillis).toString())
                     }
                     k1.await()

                 } else {
                     // A tag not in map, such as a second reply for the same tag or a reply after
                     // an I/O error cleared map, is reported as a failure.
                     mCallback?.onFailure("Something went wrong")
                     mCallback = null
                 }
                 }
             }else{
                 Logger2.log(TAG,"Response is empty for $tag")
                 mCallback?.onFailure("Response is empty for $tag")
                 mCallback = null
             }
         }
    }

     override fun onIOExceptionOccured(error: String){
         Logger2.log(TAG,error)
         // Reports only while requests are pending; clearing map sends any later reply to the
         // unknown-tag branch, where mCallback is already null.
         if(!map.isEmpty()) {
             map.clear()
             mCallback?.onFailure(error)
             mCallback = null
         }
    }
}
