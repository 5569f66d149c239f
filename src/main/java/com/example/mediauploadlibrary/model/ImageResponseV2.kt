package com.example.mediauploadlibrary.model

import dalteza.JsonKey

class ImageResponseV2 {
    /**
     * Unlike ImageResponse, "response" holds a single DocumentResponseV2, not a list.
     */
    @JsonKey("response")
    var listDocumentResponse: DocumentResponseV2? = null
        private set

    @JsonKey("status")
    var status: String? = null
        private set

    @JsonKey("message")
    var message: String? = null
        private set
}
