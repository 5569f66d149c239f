/*
 * Gson parses this reply: a "response" list plus status and message strings.
 */
package com.example.mediauploadlibrary.model

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

class ImageResponse {
    @SerializedName("response")
    var listDocumentResponse: ArrayList<DocumentResponse>? = null
        /**
         * Callers can only read these; Gson fills the fields directly.
         */
        private set

    @SerializedName("status")
    var status: String? = null
        private set

    @SerializedName("message")
    var message: String? = null
        private set
}
