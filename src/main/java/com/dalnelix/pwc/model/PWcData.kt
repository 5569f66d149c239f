/*
 * Serializable data holder carrying a single mutable app secret string.
 */
package com.dalnelix.pwc.model

import java.io.Serializable

data class PWcData(var appSecret:String): Serializable
