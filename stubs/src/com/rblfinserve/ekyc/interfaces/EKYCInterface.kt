// Stand-in for the RBL Finserve eKYC SDK (com.rblfinserve.ekyc), which no registry serves: the
// callback the app hands to the service, with the results that the app's result code reads (the
// KYC data, the photo as Base64 and the document image) or the reason of a failure.
package com.rblfinserve.ekyc.interfaces

import android.graphics.Bitmap

interface EKYCInterface {
    fun onSuccess(data: String, photo: String?, documentImage: Bitmap?)
    fun onFailure(message: String)
}
