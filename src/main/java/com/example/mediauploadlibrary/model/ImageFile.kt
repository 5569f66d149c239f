package com.example.mediauploadlibrary.model

import com.google.gson.annotations.SerializedName

/**
 * Only refId lacks a SerializedName, and name maps to "fileName". Every property defaults to null.
 */
data class ImageFile(
    @field:SerializedName("id")
    var id: String? = null,

    @field:SerializedName("fileName")
    var name: String? = null,

    @field:SerializedName("type")
    var type: String? = null,

    @field:SerializedName("version")
    var version: String? = null,

    @field:SerializedName("path")
    var path: String? = null,

    @field:SerializedName("thumbnailUrl")
    var thumbnailUrl: String? = null,

    var refId: String? = null,

    @field:SerializedName("caption")
    var caption: String? = null,

    @field:SerializedName("status")
    var status: String? = null
)
