package com.example.mediauploadlibrary.model

import dalteza.JsonKey

/**
 * Only refId lacks a JsonKey, and name maps to "fileName". Every property defaults to null.
 */
data class ImageFile(
    @field:JsonKey("id")
    var id: String? = null,

    @field:JsonKey("fileName")
    var name: String? = null,

    @field:JsonKey("type")
    var type: String? = null,

    @field:JsonKey("version")
    var version: String? = null,

    @field:JsonKey("path")
    var path: String? = null,

    @field:JsonKey("thumbnailUrl")
    var thumbnailUrl: String? = null,

    var refId: String? = null,

    @field:JsonKey("caption")
    var caption: String? = null,

    @field:JsonKey("status")
    var status: String? = null
)
