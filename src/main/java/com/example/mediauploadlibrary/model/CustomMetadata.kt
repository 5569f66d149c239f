/*
 * Gson model holding the status string of a document's custom metadata.
 */
package com.example.mediauploadlibrary.model

import com.google.gson.annotations.SerializedName

data class CustomMetadata(
    @SerializedName("status") var status: String? = null
)
