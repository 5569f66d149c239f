/*
 * Request model holding a type, the requested field names and a header map.
 */
package com.example.mediauploadlibrary.model

import java.util.ArrayList
import java.util.HashMap

data class DownloadUrlRequest(
    val type : String? = null,
    val fields : ArrayList<String>? = null,
    val headers: HashMap<String, String>? = null
)
