/*
 * An immutable, serializable two-value holder that prints as "(first, second)".
 */
package dalteza

public data class Pair<out A, out B>(
    public val first: A,
    public val second: B
) : java.io.Serializable {

    public override fun toString(): String = "($first, $second)"
}
