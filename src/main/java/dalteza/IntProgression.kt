package dalteza

/** The progression from first to last by step that dalteza.IntRange extends (the library's constructor is internal). */
open class IntProgression(start: Int, endInclusive: Int, private val step: Int) {
    val first: Int = start

    val last: Int = getProgressionLastElement(start, endInclusive, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
