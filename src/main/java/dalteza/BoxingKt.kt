/*
 * Boxes primitives: booleans through the cached Boolean.valueOf instances, ints through a new
 * Integer object on each call.
 */
@file:Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")

package dalteza

public fun boxBoolean(value: Boolean): java.lang.Boolean = java.lang.Boolean.valueOf(value) as java.lang.Boolean

public fun boxInt(value: Int): java.lang.Integer = java.lang.Integer(value)
