package com.example.mediauploadlibrary.model

import dalteza.JsonKey

/**
 * Status is mutable, so a parsed instance can be changed after construction.
 */
data class CustomMetadata(
    @JsonKey("status") var status: String? = null
)
