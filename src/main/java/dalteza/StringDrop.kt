/*
 * Drops the first n characters; n past the length gives "".
 */
package dalteza

public fun String.dropChars(n: Int): String {
        require (n >= 0) { "Requested character count $n is less than zero." }
        return substring(n.coerceAtMost(length))
    }
