package dalteza

import android.app.Activity
import dataon.decimal.Model.Pojo.Device_Info_Details
import dataon.decimal.dataBase.DbMiddleware
import org.json.JSONObject

/**
 * Stores the Aadhaar data a form control obtained: the KYC details that the server returns for a
 * fingerprint scan (PID data from the RD service app, request 10), or the data read from an
 * Aadhaar QR code (request 20001). Both are kept as JSON at the control's attribute path.
 */
object AadhaarDataHandler {

    /**
     * Sends the scan with the device IMEI and the Aadhaar number (GETKYCDATA, as the Aadhaar login
     * does) and stores the first record's data at the control's attribute, then goes on with the
     * control's tasks ([onStored]); a failure, an error record or a failed check is shown in a dialog.
     */
    fun processPidData(activity: Activity, pidData: JSONObject, attributeId: String?, aadhaarNumber: String, onStored: () -> Unit) {
        pidData.put("IMEI_NO", Device_Info_Details.getImei(activity))
        pidData.put("AADHAAR_ID", aadhaarNumber)
        Utils.fetchAadhaarDetails(pidData, activity, { error ->
            AppUtils.hideProgress()
            NotifyUtils.showDialog(activity, error, {}, true)
        }, { responses ->
            AppUtils.hideProgress()
            val response = responses?.firstOrNull()
            val record = response?.getRecords()?.firstOrNull()
            val data = record?.data?.optJSONObject(0)
            // A failed check answers its reason in the row (response_type E), as the Aadhaar login reads it.
            val error = response?.getError()?.message ?: record?.error?.message
                ?: data?.takeIf { it.optString("response_type").equals("E", true) }?.optString("response_message")
            if (error != null || data == null) {
                NotifyUtils.showDialog(activity, error ?: "Something went wrong", {}, true)
            } else {
                DbMiddleware.updateObjectPath(attributeId, data, true, activity)
                onStored()
            }
        })
    }

    /** Stores the data read from an Aadhaar QR code; blank data is not stored. */
    fun saveAadhaarData(data: String?, attributeId: String, activity: Activity) {
        if (data.isBlankValue()) return
        DbMiddleware.updateObjectPath(attributeId, data, Utils.isJsonString(data), activity)
    }
}
