/*
 * Finds where an Int progression really ends, using a modulo that is never negative so the result
 * stays on the step grid that starts at start.
 */
package dalteza

// Last value reached when stepping from start towards end
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
  if (step > 0) {
    // Example: start 1, end 10, step 4 gives differenceModulo 1, so the result is 9.
    return if (start >= end) end else end - differenceModulo(end, start, step)
  } else if (step < 0) {
    return if (start <= end) end else end + differenceModulo(start, end, -step)
  } else {
    throw IllegalArgumentException("Step is zero.")
  }
}

fun differenceModulo(a: Int, b: Int, c: Int): Int {
  return mod(mod(a, c) - mod(b, c), c)
}

fun mod(a: Int, b: Int): Int {
  val remainder = a % b
  return if (remainder < 0) remainder + b else remainder
}
