package com.example.mediauploadlibrary.model

import dalteza.JsonKey

/**
 * Every property defaults to null, so a no-argument constructor exists.
 */
data class UrlResponse(@field:JsonKey("field")
var field: String? = null,

                       @field:JsonKey("fileUrl")
                       var fileUrl: String? = null,

                       @field:JsonKey("base64")
                       var base64: String? = null)
