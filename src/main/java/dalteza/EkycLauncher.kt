package dalteza

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.rblfinserve.ekyc.RBLFinserveEKYC
import com.rblfinserve.ekyc.interfaces.EKYCInterface
import org.json.JSONObject

class EkycLauncher {

    lateinit var activity: AppCompatActivity
    lateinit var ekyc: RBLFinserveEKYC

    /**
     * A missing key or wrong value type in the map throws at these casts.
     */
    fun startEkyc(initDataMap: HashMap<String, Any>) {

        activity = initDataMap["ACTIVITY"] as AppCompatActivity
        val aadharNo = initDataMap["AADHAR_NO"] as String
        val userId = initDataMap["CREATED_BY"] as String
        val url = initDataMap["URL"] as String
        val appId = initDataMap["CLIENT_ID"] as String
        val viewMode = initDataMap["ENVIRONMENT"] as String
        val dataDfn = initDataMap["OUTPUT"] as JSONObject


        // CLIENT_ID is not checked. If any checked field is empty, the service is not called and
        // no callback fires.
        if (!(TextUtils.isEmpty(aadharNo) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(url) || TextUtils.isEmpty(
                viewMode
            ))
        ) {
            // ekyc is assigned only on this path. Reading it otherwise throws
            // UninitializedPropertyAccessException.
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


        return object : EKYCInterface {
}
}




}
