/*
 * Connects a client to a set of library objects in both directions. initialize stores the client's
 * two callbacks in shared companion fields, then builds and starts one library chosen by type;
 * types 1 to 5 receive this router as their listener. Traffic from the libraries comes back
 * through onDataTransaction and onResponse. onDataTransaction handles library type 0 commands
 * itself and forwards the rest, while onResponse always forwards. The companion fields are
 * lateinit, so a library must be initialized before a command that uses it arrives.
 */
package dalteza

class LibraryRouter: DataTransactionListener,ResponseCallback2
{

    companion object {
        lateinit var clientCommonCallbacks : DataTransactionListener
        lateinit var clientRequests : ResponseCallback2


        //Libs
        internal lateinit var rzVideoStream : LiveStreamManager
        lateinit var rzCameraLib : CameraLauncher2
        lateinit var ocrLibDataon : OcrLauncher
        lateinit var techFiveLib : LivenessManager
        lateinit var fireBaseInAppMsg : InAppMessagingBridge
        lateinit var videoLib : VideoRecorderLauncher
        lateinit var ekyc : EkycLauncher
     // Singleton instance

        @JvmField
        val instance: LibraryRouter = LibraryRouter()


    }
    @Throws(NoClassDefFoundError::class, Exception::class)
     fun initialize(type : Int,clientCommonCallbacks: DataTransactionListener,clientRequests : ResponseCallback2,initDataMap: HashMap<String,Any>)
    {
        // These are companion fields, so each call to initialize replaces the callbacks for every
        // library already created.
        LibraryRouter.clientCommonCallbacks=clientCommonCallbacks
        LibraryRouter.clientRequests=clientRequests
        // A type outside 1 to 7 only stores the callbacks.
        when(type)
        {
            1 ->
            {
                rzVideoStream = LiveStreamManager(this)
                rzVideoStream.initialize(initDataMap)
            }
            2 ->
            {
                rzCameraLib = CameraLauncher2(this)
                rzCameraLib.startCamera(initDataMap)
            }
            3 ->
            {
                ocrLibDataon = OcrLauncher(this)
                ocrLibDataon.initData(initDataMap)
            }
            4 ->
            {
                techFiveLib = LivenessManager(this)
                techFiveLib.loadConfig(initDataMap)
            }
            5 ->
            {
                println("Calling Firebase Inappp Msg")
                fireBaseInAppMsg = InAppMessagingBridge(this)
                fireBaseInAppMsg.initialize(initDataMap)
            }
            6 ->
            {
                // Type 6 gets no router, so it cannot call back through it; type 7's callback
                // reports through the router's instance.
                videoLib= VideoRecorderLauncher()
                videoLib.startRecording(initDataMap)
            }
            7 ->
            {
                ekyc = EkycLauncher()
                ekyc.startEkyc(initDataMap)
            }
        }
    }

    override fun onDataTransaction(libraryType: Int, cmd: Int, dataMap: HashMap<String, Any>) {
        // library type 0 is handled here, everything else goes to the client
        if(libraryType== 0) {
            // Each command goes to a fixed library: 0 to the type 1 object, 20 to type 4, and 21
            // and 24 to type 5. Reading a lateinit field before its initialize call throws
            // UninitializedPropertyAccessException, and any other command is ignored.
            when(cmd)
            {
                0->
                {
                    rzVideoStream.connectStream()
                }
                24->
                {
                    fireBaseInAppMsg.setEnabled(dataMap)
                }
                20 ->{
                    techFiveLib.startDetection()
                }
                21->
                {
                    fireBaseInAppMsg.triggerEvent(dataMap)
                }
            }

        }
        else
        {
            clientCommonCallbacks.onDataTransaction(libraryType,cmd,dataMap)
        }
    }

    override fun onResponse(libraryType: Int, command: Int, resultDataMap: HashMap<String, Any>) {
        clientRequests.onResponse(libraryType,command,resultDataMap)
    }



}
