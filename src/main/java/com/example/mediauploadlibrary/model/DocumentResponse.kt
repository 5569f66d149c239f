package com.example.mediauploadlibrary.model

import dalteza.JsonKey

/**
 * Only url is in the constructor, so equals, hashCode, toString and copy ignore every property
 * declared in the body.
 */
data class DocumentResponse(@JsonKey("url") val url: String? = null) {
    var docTypeId: String? = null
        /**
         * The private setter lets only this class assign the value, so other code can read it but
         * not set it.
         */
        private set
    var docType: String? = null
        private set
    @JsonKey("serverType")
    var serverType: String? = null
    var docId: String? = null
        private set
    var docName: String? = null
        private set
    @JsonKey("transId")
    var transID: String? = null
        private set
    @JsonKey("referenceId")
    var referenceId: String? = null
        private set
    @JsonKey("metaData")
    var metaData: Any? = null
    @JsonKey("orgId")
    var orgId: String? = null
    @JsonKey("appId")
    var appId: String? = null
    @JsonKey("fileName")
    var fileName: String? = null
    var status: String? = null
        private set
}
