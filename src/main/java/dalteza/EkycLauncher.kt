/*
 * Starts an eKYC check through the RBLFinserveEKYC SDK using a map of launch settings, and passes
 * its outcome to LibraryRouter. startEkyc reads the activity and parameters from the map, creates
 * the SDK client and gives it a callback built by createCallback. That callback later posts the
 * success or failure to the router.
 */
package dalteza

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.rblfinserve.ekyc.RBLFinserveEKYC
import com.rblfinserve.ekyc.interfaces.EKYCInterface
import org.json.JSONObject

class EkycLauncher {

    /**
     * activity is set on every startEkyc call, but ekyc is set only when the input check passes;
     * reading either one earlier throws because both are lateinit.
     */
    lateinit var activity: AppCompatActivity
    lateinit var ekyc: RBLFinserveEKYC

    fun startEkyc(initDataMap: HashMap<String, Any>) {

        // Each cast throws if its key is missing or holds another type, so all seven keys must be
        // present even when a value is empty.
        activity = initDataMap["ACTIVITY"] as AppCompatActivity
        val aadharNo = initDataMap["AADHAR_NO"] as String
        val userId = initDataMap["CREATED_BY"] as String
        val url = initDataMap["URL"] as String
        val appId = initDataMap["CLIENT_ID"] as String
        val viewMode = initDataMap["ENVIRONMENT"] as String
        val dataDfn = initDataMap["OUTPUT"] as JSONObject


        // If any of these four values is empty, the SDK is never called and no result is ever
        // posted; CLIENT_ID is not part of this check.
        if (!(TextUtils.isEmpty(aadharNo) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(url) || TextUtils.isEmpty(
                viewMode
            ))
        ) {
            ekyc = RBLFinserveEKYC()
            ekyc.callEKYCService(
                aadharNo,
                appId,
                userId,
                url,
                viewMode,
                activity,
                createCallback(dataDfn)
            )
        }
    }

    fun createCallback(dataDfn: JSONObject): EKYCInterface {


        // The SDK's results reach the form's presenter as the result of library type 7: status 0
        // with the data and images, 2 with the reason; OUTPUT carries the task's settings back.
        return object : EKYCInterface {
            override fun onSuccess(data: String, photo: String?, documentImage: Bitmap?) {
                val result = HashMap<String, Any>()
                result["OUTPUT"] = dataDfn
                result["DATA"] = data
                // The two image keys are added only when the SDK supplies them, so a receiver must
                // allow for either key to be absent.
                photo?.let { result["PHOTO"] = it }
                documentImage?.let { result["DOCUMENT_IMAGE"] = it }
                LibraryRouter.instance.onResponse(7, 0, result)
            }

            override fun onFailure(message: String) {
                val result = HashMap<String, Any>()
                result["OUTPUT"] = dataDfn
                result["KEY_ERROR_MESSAGE"] = message
                LibraryRouter.instance.onResponse(7, 2, result)
            }
        }
    }




}
