/*
 * Configures a face liveness check. loadConfig reads settings from a map by fixed keys, creates
 * the LivenessController for the host activity and license key, and reports to
 * LibraryRouter.instance. startDetection then passes every setting to detectLivenessFace.
 * loadConfig must run first, since startDetection dereferences the controller with !!.
 */
package dalteza

import com.face.liveness.LivenessController
import com.face.liveness.OnLivenessListener

class LivenessManager(sdkMessenger: LibraryRouter) {

    private lateinit var activity: HostActivity
    private lateinit var licenseKey : String
    private var challenge = 0
    private var challengeTimeOut = 0
    private var useBackCamera = false
    private var timeoutCount = 0
    private lateinit var languageCode : String

    private var compression = true
    private var challengeStartCount = 0
    private var showInstructions = false
    private var showSelfieCaptureButton = false

    private var livenessController : LivenessController? = null
    /**
     * Used only as an argument to LibraryRouter in loadConfig.
     */
    private val retryLimit = 4


    /**
     * Every value is cast with a plain as, so a missing key or a wrongly typed value makes
     * loadConfig throw before the controller is created.
     */
    fun loadConfig(initDataMap: HashMap<String, Any>) {
        this.activity = initDataMap["ACTIVITY"] as HostActivity
        this.licenseKey = initDataMap["KEY_LICENSE"] as String
        this.challenge =
            initDataMap["KEY_CHALLENGE"] as Int
        this.challengeTimeOut = initDataMap["KEY_CHALLENGE_TIME_OUT_IN_SEC"] as Int
        this.useBackCamera = initDataMap["KEY_USE_BACK_CAMERA"] as Boolean
        this.timeoutCount = initDataMap["KEY_TIMEOUT_COUNT_IN_SEC"] as Int
        this.languageCode = initDataMap["KEY_LANGUAGE_CODE"] as String
        this.compression = initDataMap["KEY_IS_COMPRESSION"] as Boolean
        this.challengeStartCount =
            initDataMap["KEY_CHALLENGE_START_COUNT_IN_SEC"] as Int
        this.showInstructions = (initDataMap["KEY_IS_SHOW_INSTRUCTIONS"] as Boolean)
        this.showSelfieCaptureButton =
                initDataMap["KEY_IS_SHOW_SELFIE_CAPTURE_BUTTON"] as Boolean


        livenessController = LivenessController.getInstance(activity,licenseKey)
        LibraryRouter.instance.onDataTransaction(
            retryLimit,
            19
        )
    }
    /**
     * Arguments are passed in the same order as the fields that loadConfig fills.
     */
    fun startDetection(){
        livenessController!!.detectLivenessFace(challenge, challengeTimeOut, useBackCamera, timeoutCount,
            languageCode, compression, challengeStartCount, showInstructions, showSelfieCaptureButton,
            object : OnLivenessListener {
                override fun onError(errorCode: Int, message: String, responseMap: HashMap<String, Any>) {

                }

                override fun onFaceDetected(error: String, capturedImagePath: String, responseMap: HashMap<String, Any>) {

                }
            })
    }
}
