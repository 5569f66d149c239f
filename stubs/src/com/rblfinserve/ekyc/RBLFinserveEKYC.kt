// Stand-in for the RBL Finserve eKYC SDK (com.rblfinserve.ekyc), which no registry serves; only the
// member EkycLauncher calls. The eKYC service cannot be reached here: every call fails through
// the callback's onFailure.
package com.rblfinserve.ekyc

import androidx.appcompat.app.AppCompatActivity
import com.rblfinserve.ekyc.interfaces.EKYCInterface

class RBLFinserveEKYC {
    fun callEKYCService(
        aadharNo: String, appId: String, userId: String, url: String, viewMode: String,
        activity: AppCompatActivity, callback: EKYCInterface
    ) {
        callback.onFailure("The eKYC service at $url cannot be reached")
    }
}
