package dalteza

/**
 * Within dalteza this declaration takes precedence over the default-imported kotlin.to.
 */
public infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
