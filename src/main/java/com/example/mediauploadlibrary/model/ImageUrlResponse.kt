package com.example.mediauploadlibrary.model

import java.util.ArrayList

import dalteza.JsonKey

/**
 * Only the "response" field carries a JsonKey here, unlike status and message.
 */
data class ImageUrlResponse(
    val status: String? = null,
    val message: String? = null,
    @field:JsonKey("response")
    val listDocumentResponse: ArrayList<String>? = null
)
