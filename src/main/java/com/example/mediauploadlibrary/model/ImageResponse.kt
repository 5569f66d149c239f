package com.example.mediauploadlibrary.model

import java.util.ArrayList

import dalteza.JsonKey

/**
 * Setters are private, so outside code can read but never assign these.
 */
class ImageResponse {
    @JsonKey("response")
    var listDocumentResponse: ArrayList<DocumentResponse>? = null
        private set

    @JsonKey("status")
    var status: String? = null
        private set

    @JsonKey("message")
    var message: String? = null
        private set
}
