/*
 * Serializable holder for a network response's body text, headers and status code.
 */
package com.dalnelix.pwc.model

import java.io.Serializable

data class NetResponse(var data: String? = null, var header: Map<String,String>?=null, var statusCode: Int = 0):Serializable
