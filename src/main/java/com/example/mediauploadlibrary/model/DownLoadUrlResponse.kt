/*
 * Gson envelope of a download URL reply; its "response" array becomes listDocumentResponse.
 */
package com.example.mediauploadlibrary.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class DownLoadUrlResponse(
    val status: String? = null,
    val message: String? = null,
    @SerializedName("response") val listDocumentResponse: ArrayList<UrlResponse>? = null
)
