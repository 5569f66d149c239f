/*
 * Gson maps a "field" value, a file URL and base64 text into this record; each defaults to null.
 */
package com.example.mediauploadlibrary.model

import com.google.gson.annotations.SerializedName

data class UrlResponse(@field:SerializedName("field")
var field: String? = null,

                       @field:SerializedName("fileUrl")
                       var fileUrl: String? = null,

                       @field:SerializedName("base64")
                       var base64: String? = null)
