/*
 * A shared lambda that takes a nullable string and does nothing.
 */
package dalteza

internal val NO_OP_STRING_CONSUMER: (String?) -> Unit = {}
