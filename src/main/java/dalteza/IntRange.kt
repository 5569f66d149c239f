/*
 * Closed integer range with step one, built on IntProgression, in which every empty range equals
 * every other and hashes to -1.
 */
package dalteza

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

	val start: Int get() = first

	val endInclusive: Int get() = last

	/** Checks whether the range holds no values. */
	override fun isEmpty(): Boolean {
		return start > endInclusive
	}

	override fun equals(other: Any?): Boolean {
		return other is IntRange && (isEmpty() && other.isEmpty() || start == other.start && endInclusive == other.endInclusive)
	}

	public override fun hashCode(): Int {
		return if (isEmpty()) -1 else (31 * start + endInclusive)
	}

	override fun toString(): String {
		return "${start}..${endInclusive}"
	}

	companion object {
		/**
		 * A start above the end makes a range empty; 1..0 is the shared empty value.
		 */
		val empty: IntRange = IntRange(1, 0)
	}
}
