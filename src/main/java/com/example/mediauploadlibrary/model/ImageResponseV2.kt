/*
 * Same reply shape as ImageResponse, but "response" holds a single DocumentResponseV2 object
 * instead of a list.
 */
package com.example.mediauploadlibrary.model

import com.google.gson.annotations.SerializedName

class ImageResponseV2 {
    @SerializedName("response")
    var listDocumentResponse: DocumentResponseV2? = null
        /**
         * Stays null when "response" is absent.
         */
        private set

    @SerializedName("status")
    var status: String? = null
        private set

    @SerializedName("message")
    var message: String? = null
        private set
}
