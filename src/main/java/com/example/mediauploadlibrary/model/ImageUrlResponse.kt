package com.example.mediauploadlibrary.model

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

/**
 * Only the "response" field carries a SerializedName here, unlike status and message.
 */
data class ImageUrlResponse(
    val status: String? = null,
    val message: String? = null,
    @field:SerializedName("response")
    val listDocumentResponse: ArrayList<String>? = null
)
