/*
 * Gson model of a document response; keys without @SerializedName use the property name, and the
 * JSON key "transId" fills transID.
 */
package com.example.mediauploadlibrary.model

import com.google.gson.annotations.SerializedName

/**
 * Private setters leave those fields writable only by Gson reflection, while serverType, metaData,
 * orgId, appId and fileName remain settable by callers.
 */
data class DocumentResponse(@SerializedName("url") val url: String? = null) {
    var docTypeId: String? = null
        private set
    var docType: String? = null
        private set
    @SerializedName("serverType")
    var serverType: String? = null
    var docId: String? = null
        private set
    var docName: String? = null
        private set
    @SerializedName("transId")
    var transID: String? = null
        private set
    @SerializedName("referenceId")
    var referenceId: String? = null
        private set
    @SerializedName("metaData")
    var metaData: Any? = null
    @SerializedName("orgId")
    var orgId: String? = null
    @SerializedName("appId")
    var appId: String? = null
    @SerializedName("fileName")
    var fileName: String? = null
    var status: String? = null
        private set
}
