/*
 * Gson model of a document in the newer shape; the JSON array "files" fills the property file with
 * ImageFile items.
 */
package com.example.mediauploadlibrary.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class DocumentResponseV2(
    @SerializedName("documentId") val documentId: String? = null,
    @SerializedName("documentName") val documentName: String? = null,
    @SerializedName("customMetadata") val customMetadata: CustomMetadata? = null,
    @SerializedName("files") var file: ArrayList<ImageFile>? = null,
    @SerializedName("refId") var refId: String? = null,
)
