package com.example.mediauploadlibrary.model

import java.util.ArrayList
import dalteza.JsonKey

/**
 * The property is named file, but its key is "files". All five properties take part in equals and
 * copy.
 */
data class DocumentResponseV2(
    @JsonKey("documentId") val documentId: String? = null,
    @JsonKey("documentName") val documentName: String? = null,
    @JsonKey("customMetadata") val customMetadata: CustomMetadata? = null,
    @JsonKey("files") var file: ArrayList<ImageFile>? = null,
    @JsonKey("refId") var refId: String? = null,
)
