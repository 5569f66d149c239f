package com.example.mediauploadlibrary.model

import java.util.ArrayList
import java.util.HashMap

/**
 * url is a var and can be reassigned after construction. Headers and params default to null, not
 * empty.
 */
data class ImageRequest(
    // Upload url
    var url: String,
    // Paths of the files to upload
    val listFilePaths: ArrayList<String>,
    // Optional request headers
    val headers: HashMap<String, String>? = null,
    // Optional request params
    val params: HashMap<String, String>? = null,
    // Captions for the images
    val captionList: ArrayList<String>
)
